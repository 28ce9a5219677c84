package com.alveno.websdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alveno.websdk.model.AlveNoLocation;
import com.alveno.websdk.utils.AlveNoWebAppInterface;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The indoor map: a WebView on the SDK's server URL with the openMap extras as query parameters.
 * The page calls back through AlveNoWebAppInterface, bound as window.AlveNoWebApp. While the
 * activity is in front it receives the ranged beacons; once the page has called ready() they are
 * handed to the page's updateBeacons([{"id":"major_minor","rssi":-60}, ...]).
 */
public class AlveNoWebMapActivity extends BaseActivity {
    private static final int REQUEST_SPEECH = 1;

    /**
     * Set by the page through ready(). Until then AlveNoLocationService sends the beacons to the
     * location server instead.
     */
    public volatile boolean isReady;

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_map);
        AlveNoWebSDK.setMapActivity(this);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new AlveNoWebAppInterface(this), "AlveNoWebApp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getMapUrl());
    }

    /**
     * The server URL with each openMap extra that is present appended as a query parameter: id,
     * appKey, userId, poi or parmas, Fullscreen, debug.
     */
    private String getMapUrl() {
        Uri.Builder builder = Uri.parse(AlveNoWebSDK.getServerUrl()).buildUpon();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new String[]{"id", "appKey", "userId", "poi", "parmas", "Fullscreen", "debug"}) {
                Object value = extras.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        return builder.build().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlveNoLocationService.getInstanceForApplication(this).startReceiveBeacon(this);
    }

    @Override
    protected void onPause() {
        AlveNoLocationService.getInstanceForApplication(this).stopReceiveBeacon();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (AlveNoWebSDK.getMapActivity() == this) {
            AlveNoWebSDK.setMapActivity(null);
        }
        webView.destroy();
        super.onDestroy();
    }

    /** Called by the page when it can take beacons. */
    public void ready() {
        isReady = true;
    }

    public void updateBeacons(ArrayList<Beacon> beacons) {
        JSONArray list = new JSONArray();
        for (Beacon beacon : beacons) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", beacon.getId2() + "_" + beacon.getId3());
            item.put("rssi", beacon.getRssi());
            list.put(new JSONObject(item));
        }
        final String script = "updateBeacons(" + list + ")";
        runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    /** Asks the system recogniser for one utterance; the text goes to the page's speechResult(text). */
    public void trySpeechRecognizer() {
        runOnUiThread(() -> {
            if (!SpeechRecognizer.isRecognitionAvailable(this)) {
                Toast.makeText(this, R.string.alveno_speech_service_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.alveno_speech_start));
            startActivityForResult(intent, REQUEST_SPEECH);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                webView.evaluateJavascript("speechResult(" + JSONObject.quote(results.get(0)) + ")", null);
            }
        }
    }

    public void didFinishNavigation(AlveNoLocation location) {
        AlveNoNavigationListener listener = AlveNoWebSDK.getNaviNavigationListener();
        if (listener != null) {
            listener.didFinishNavigation(location);
        }
    }

    /** Asked by the page before it relies on beacons: offers to switch Bluetooth on. */
    public void verifyBluetooth() {
        runOnUiThread(() -> {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                Toast.makeText(this, R.string.device_not_support_bluetooth, Toast.LENGTH_SHORT).show();
            } else if (!AlveNoLocationService.isBluetoothEnabled(this)) {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        });
    }
}
