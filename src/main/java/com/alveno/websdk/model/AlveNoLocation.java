package com.alveno.websdk.model;

import android.location.Location;

import org.json.JSONObject;

/**
 * A position reported by the web map (provider "jsBridge") or a beacon fix.
 */
public class AlveNoLocation extends Location {

    public AlveNoLocation(String provider) {
        super(provider);
    }

    /**
     * Takes the page's location object: latitude, longitude, and optionally bearing (degrees),
     * accuracy (metres) and time (epoch ms). Without a time the fix counts as taken now, since
     * AlveNoDataShare ages fixes by getTime().
     */
    public void setJSONObject(JSONObject json) {
        setLatitude(json.optDouble("latitude", 0));
        setLongitude(json.optDouble("longitude", 0));
        if (json.has("bearing")) {
            setBearing((float) json.optDouble("bearing"));
        }
        if (json.has("accuracy")) {
            setAccuracy((float) json.optDouble("accuracy"));
        }
        setTime(json.optLong("time", System.currentTimeMillis()));
    }
}
