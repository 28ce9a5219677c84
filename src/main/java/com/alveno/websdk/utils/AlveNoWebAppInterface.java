/*
 * Exposes methods that JavaScript in the web map page can call, and routes each call onward. Some
 * calls go to the host activity, some to the VoiceManager singleton and some to a
 * LocalBroadcastManager broadcast. Location calls parse a JSON string into an AlveNoLocation
 * tagged "jsBridge", then either store it in the AlveNoDataShare singleton or pass it to the
 * activity.
 */
package com.alveno.websdk.utils;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alveno.websdk.AlveNoWebMapActivity;
import com.alveno.websdk.data.AlveNoDataShare;
import com.alveno.websdk.model.AlveNoLocation;
import com.alveno.websdk.speech.VoiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge exposed to the web map page
 */
public class AlveNoWebAppInterface {
    private static final String TAG = "AlveNoWebAppInterface";
    /**
     * Set once in the constructor and read by every bridge method except updateLocation, so it
     * must not be null for those calls to work.
     */
    private AlveNoWebMapActivity _activity;

    /** Instantiate the interface and set the activity */
    public AlveNoWebAppInterface(AlveNoWebMapActivity activity) {
        _activity = activity;
    }

    /** Speak text from the web page */
    @JavascriptInterface
    public void speek(String in, boolean isFallback) {
        // The singleton is fetched with the application context rather than the activity itself,
        // and the text is always queued with true as the second argument.
        VoiceManager manager = VoiceManager.getInstance(_activity.getApplicationContext());
        manager.textToVoice(in, true);
    }

    @JavascriptInterface
    public void speechRecognizer() {
        _activity.trySpeechRecognizer();
    }

    @JavascriptInterface
    public void ready() {
        _activity.ready();
    }

    @JavascriptInterface
    public void sendLocalBroadcast(String action, String data) {
        // The page chooses the action string, and the broadcast goes through
        // LocalBroadcastManager, so only receivers registered with it inside this app see it.
        Intent intent = new Intent();
        intent.setAction(action);
        // The "data" extra is added only for a non-null string, so receivers must cope with it
        // being absent.
        if (data != null) {
            intent.putExtra("data", data);
        }
        LocalBroadcastManager.getInstance(_activity).sendBroadcast(intent);
    }

    @JavascriptInterface
    public void updateLocation(String locationData) {
        try {
            JSONObject jsonObject = new JSONObject(locationData);
            // setJSONObject fills the location from the parsed fields, and the "jsBridge" tag
            // marks where it came from.
            AlveNoLocation location = new AlveNoLocation("jsBridge");
            location.setJSONObject(jsonObject);
            // The page works the fix out from the beacons that updateBeacons hands it.
            AlveNoDataShare.getInstance().setBeaconLocation(location);
        } catch (JSONException e) {
            // Malformed JSON from the page is rethrown unchecked out of the bridge call instead of
            // being ignored.
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public void didFinishNavigation(String locationData) {
        try {
            JSONObject jsonObject = new JSONObject(locationData);
            AlveNoLocation location = new AlveNoLocation("jsBridge");
            location.setJSONObject(jsonObject);
            // Parses the JSON the same way as updateLocation, but the result goes to the activity
            // instead of the shared data store.
            _activity.didFinishNavigation(location);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public void openBluetooth() {
        _activity.verifyBluetooth();
    }
}
