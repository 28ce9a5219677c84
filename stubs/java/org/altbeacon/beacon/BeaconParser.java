/*
 * Stand-in for AltBeacon's BeaconParser (a device library), written from the app's caller
 * com.alveno.websdk.AlveNoLocationService. With no radio there are no advertisement bytes to
 * parse, so it only keeps the layout it is given.
 */
package org.altbeacon.beacon;

public class BeaconParser {
    private String layout;

    public BeaconParser setBeaconLayout(String beaconLayout) {
        this.layout = beaconLayout;
        return this;
    }
}
