/*
 * Holds one process-wide set of session values: server and upload addresses, user, map, location
 * mode, beacon mode and the started flag, plus the latest beacon and GPS fixes, compass bearing
 * and battery level. setContext must come before syncFromLocal, which reloads the persisted fields
 * and does nothing without a context. The best location is chosen from the two fixes and stamped
 * with the current bearing. Bearing, battery and locations live only in memory.
 */
package com.alveno.websdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alveno.websdk.model.AlveNoLocation;

/**
 * Process-wide shared state. Setters update memory and, once a context is set, also persist their
 * field to the "AlveNoDataShare" preferences. Without a context they only log and keep the value
 * in memory.
 */
public class AlveNoDataShare {
    protected static final String TAG = "AlveNoDataShare";

    protected static volatile AlveNoDataShare sInstance;

    private Context context;

    public String baseUri;

    public String uploadApi;

    public String userName;

    public String userId;

    public String mapId;

    public String locationMode;

    public Integer beaconMode;

    private AlveNoLocation bestLocation;

    public AlveNoLocation beaconLocation;

    public AlveNoLocation gpsLocation;

    /**
     * Stays 0 until Compass delivers its first heading.
     */
    private float bearing;

    /**
     * -1 means no battery reading has arrived yet.
     */
    private int batteryLevel=-1;

    public Boolean isStartLocation;

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static AlveNoDataShare getInstance() {
        if (sInstance == null) {
            sInstance = new AlveNoDataShare();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void syncFromLocal() {
        if(context == null)
            return;

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);

        baseUri = shared.getString("baseUri", null);
        mapId = shared.getString("mapId", null);
        userName = shared.getString("userName", null);
        userId = shared.getString("userId", null);
        uploadApi = shared.getString("uploadApi", null);
        // When nothing is saved, the string fields become null, locationMode becomes "auto",
        // beaconMode becomes the iBeacon constant and isStartLocation becomes false.
        locationMode = shared.getString("locationMode", "auto");
        beaconMode = shared.getInt("beaconMode", AlveNoConstants.BEACON_MODE_IBEACON);
        isStartLocation = shared.getBoolean("isStartLocation", false);
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;

        if (context == null) {
            Log.e(TAG, "setMapId but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("mapId", mapId);
        // commit writes synchronously on the calling thread before returning.
        edit.commit();
    }

    public void setUserInfo(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;

        if (context == null) {
            Log.e(TAG, "setUserInfo but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("userName", userName);
        edit.putString("userId", userId);
        edit.commit();
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;

        if (context == null) {
            Log.e(TAG, "setBaseUri but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("baseUri", baseUri);
        edit.commit();
    }

    public void setUploadApi(String uploadApi) {
        this.uploadApi = uploadApi;

        if (context == null) {
            Log.e(TAG, "setUploadApi but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("uploadApi", uploadApi);
        edit.commit();
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getBearing() {
        return bearing;
    }

    public AlveNoLocation getBeaconLocation() {
        return beaconLocation;
    }

    public void setBeaconLocation(AlveNoLocation beaconLocation) {
        this.beaconLocation = beaconLocation;

        // A beacon fix always replaces the best location, whatever its age.
        setBestLocation(beaconLocation);
    }

    public AlveNoLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(AlveNoLocation gpsLocation) {
        this.gpsLocation = gpsLocation;

        long currentTime = System.currentTimeMillis();
        // getTime() is compared with System.currentTimeMillis(). With a beacon fix at 10,000, a
        // GPS fix at 11,500 (1,500 ms later) leaves the beacon fix as best. A GPS fix at 12,500
        // (2,500 ms later) takes over.
        if (this.beaconLocation == null || (currentTime - this.beaconLocation.getTime()) > 2000) {
            setBestLocation(gpsLocation);
        }

    }

    public AlveNoLocation getBestLocation() {
        return bestLocation;
    }

    private void setBestLocation(AlveNoLocation location) {
        // The passed object itself gets the latest compass bearing, so it must be non-null; the
        // caller's instance is changed.
        location.setBearing(bearing);

        this.bestLocation = location;
    }

    public int getBatteryLevel(){
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel){
        this.batteryLevel=batteryLevel;
    }

    public void start(String locationMode) {
        this.locationMode = locationMode;
        // The in-memory values change even when the context is missing and nothing is persisted.
        isStartLocation = true;

        if (context == null) {
            Log.e(TAG, "start but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("locationMode", locationMode);
        edit.putBoolean("isStartLocation", true);
        edit.commit();
    }

    public void stop(String locationMode) {
        // Only the started flag is cleared; the stored locationMode stays as it was.
        isStartLocation = false;

        if (context == null) {
            Log.e(TAG, "stop but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean("isStartLocation", false);
        edit.commit();
    }

    public void setBeaconMode(Integer beaconMode) {
        this.beaconMode = beaconMode;

        if (context == null) {
            Log.e(TAG, "setBeaconMode but context is null");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("AlveNoDataShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        // beaconMode is unboxed here, so a null value throws NullPointerException after the field
        // has already been set.
        edit.putInt("beaconMode", beaconMode);
        edit.commit();
    }
}
