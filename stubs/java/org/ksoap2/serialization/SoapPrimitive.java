/*
 * Stand-in for the ksoap2 library, written from this app's callers: a reply element that holds
 * only text. toString() gives that text; its name sits in the parent's property, and no type
 * conversion is done.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
