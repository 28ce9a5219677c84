/*
 * Stand-in for AltBeacon's Beacon (a device library), written from the app's caller
 * com.alveno.websdk.AlveNoLocationService: three identifiers and a signal strength. There is no
 * Bluetooth radio here; beacons exist only when a test builds them with the public constructor
 * and hands them to BeaconManager.deliverForTest.
 */
package org.altbeacon.beacon;

public class Beacon {
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;
    private final int rssi;

    /** For tests: id1 is the proximity UUID, id2 and id3 the major and minor, rssi in dBm. */
    public Beacon(String id1, String id2, String id3, int rssi) {
        this.id1 = new Identifier(id1);
        this.id2 = new Identifier(id2);
        this.id3 = new Identifier(id3);
        this.rssi = rssi;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    public int getRssi() {
        return rssi;
    }
}
