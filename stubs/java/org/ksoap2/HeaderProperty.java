/*
 * Stand-in for the ksoap2 library, written from this app's callers: one HTTP header as a
 * key/value pair (the request headers handed to call(...) and the response headers it returns).
 */
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
