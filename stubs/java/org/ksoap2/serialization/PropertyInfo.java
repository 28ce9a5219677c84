/*
 * Stand-in for the ksoap2 library, written from this app's callers: the name and value of one
 * SoapObject property, filled in by SoapObject.getPropertyInfo. No type information is kept.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
