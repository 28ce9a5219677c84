package com.alveno.websdk.beacon;

import org.altbeacon.beacon.Beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Prepares one ranging cycle's beacons for the map page and the location request.
 * AlveNoLocationService has already kept only the beacons whose UUID belongs to the map; this adds:
 * - a beacon without a signal reading (rssi 0 or above; a received signal is always negative dBm)
 *   is dropped;
 * - the rest are ordered strongest first, so the 50-beacon cap of the location request keeps the
 *   nearest ones.
 * The result is a new list, empty when nothing is left, never null.
 */
public class BeaconAnalysis {

    public ArrayList<Beacon> updateBeacon(Collection<Beacon> beacons) {
        ArrayList<Beacon> result = new ArrayList<>();
        for (Beacon beacon : beacons) {
            if (beacon.getRssi() < 0) {
                result.add(beacon);
            }
        }
        Collections.sort(result, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon a, Beacon b) {
                return Integer.compare(b.getRssi(), a.getRssi());
            }
        });
        return result;
    }
}
