/*
 * Stand-in for AltBeacon's Identifier (a device library), written from the app's caller
 * com.alveno.websdk.AlveNoLocationService: one beacon identifier, printed as its text.
 */
package org.altbeacon.beacon;

public final class Identifier {
    private final String value;

    Identifier(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
