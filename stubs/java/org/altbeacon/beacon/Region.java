/*
 * Stand-in for AltBeacon's Region (a device library), written from the app's caller
 * com.alveno.websdk.AlveNoLocationService: a named filter on the three identifiers, where a
 * null identifier matches any beacon.
 */
package org.altbeacon.beacon;

public class Region {
    private final String uniqueId;
    private final Identifier[] ids;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.ids = new Identifier[]{id1, id2, id3};
    }

    boolean matches(Beacon beacon) {
        Identifier[] beaconIds = {beacon.getId1(), beacon.getId2(), beacon.getId3()};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != null && !ids[i].equals(beaconIds[i])) {
                return false;
            }
        }
        return true;
    }
}
