/*
 * Stand-in for AltBeacon's BeaconManager (a device library: Bluetooth LE beacon ranging), written
 * from the app's caller com.alveno.websdk.AlveNoLocationService. There is no radio here, so
 * ranging finds no beacons: it keeps the ranged regions, range notifiers, parsers, scan periods
 * and foreground-service notification it is given, and scans nothing.
 *
 * Test hook: deliverForTest(beacons) hands beacons to every range notifier, once per ranged
 * region (only the beacons that region matches), on the main looper, as a ranging cycle would.
 */
package org.altbeacon.beacon;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    private static BeaconManager instance;

    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final List<RangeNotifier> rangeNotifiers = new CopyOnWriteArrayList<>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Notification foregroundServiceNotification;
    private long foregroundScanPeriod;
    private long foregroundBetweenScanPeriod;
    private long backgroundScanPeriod;
    private long backgroundBetweenScanPeriod;

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        if (notifier != null && !rangeNotifiers.contains(notifier)) {
            rangeNotifiers.add(notifier);
        }
    }

    public void removeAllRangeNotifiers() {
        rangeNotifiers.clear();
    }

    public void startRangingBeacons(Region region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
    }

    public void stopRangingBeacons(Region region) {
        rangedRegions.remove(region);
    }

    /** For tests only: one ranging cycle that sees these beacons. */
    public void deliverForTest(final Collection<Beacon> beacons) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Region region : rangedRegions) {
                    List<Beacon> inRegion = new ArrayList<>();
                    for (Beacon beacon : beacons) {
                        if (region.matches(beacon)) {
                            inRegion.add(beacon);
                        }
                    }
                    for (RangeNotifier notifier : rangeNotifiers) {
                        notifier.didRangeBeaconsInRegion(inRegion, region);
                    }
                }
            }
        });
    }

    public void enableForegroundServiceScanning(Notification notification, int notificationId) {
        foregroundServiceNotification = notification;
    }

    public void disableForegroundServiceScanning() {
        foregroundServiceNotification = null;
    }

    public Notification getForegroundServiceNotification() {
        return foregroundServiceNotification;
    }

    public long getForegroundScanPeriod() {
        return foregroundScanPeriod;
    }

    public void setForegroundScanPeriod(long period) {
        foregroundScanPeriod = period;
    }

    public long getForegroundBetweenScanPeriod() {
        return foregroundBetweenScanPeriod;
    }

    public void setForegroundBetweenScanPeriod(long period) {
        foregroundBetweenScanPeriod = period;
    }

    public long getBackgroundScanPeriod() {
        return backgroundScanPeriod;
    }

    public void setBackgroundScanPeriod(long period) {
        backgroundScanPeriod = period;
    }

    public long getBackgroundBetweenScanPeriod() {
        return backgroundBetweenScanPeriod;
    }

    public void setBackgroundBetweenScanPeriod(long period) {
        backgroundBetweenScanPeriod = period;
    }

    /** Nothing is scanning, so the stored periods need not be pushed anywhere. */
    public void updateScanPeriods() throws RemoteException {
    }
}
