/*
 * Stand-in for AltBeacon's RangeNotifier (a device library), written from the app's caller
 * com.alveno.websdk.AlveNoLocationService. BeaconManager calls it on the main thread.
 */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
