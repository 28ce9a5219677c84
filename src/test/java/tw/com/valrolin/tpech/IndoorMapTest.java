/*
 * Opens the indoor map from the traffic guide's second row and checks what the map page receives.
 * Permissions are requested first; granting them starts AlveNoWebMapActivity with the map id, the
 * campus address as poi and an app key. The map loads its page URL with those values. Once the
 * page has called ready(), ranged beacons reach it through updateBeacons, filtered and ordered by
 * signal strength. Ranging stops while the map is paused, and a denied request shows a toast and
 * never starts the map.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alveno.websdk.AlveNoWebMapActivity;
import com.alveno.websdk.AlveNoWebSDK;
import com.alveno.websdk.data.AlveNoDataShare;
import com.alveno.websdk.utils.AlveNoWebAppInterface;
import com.alveno.websdk.utils.Constants;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.utility.AppHelper;

/** The traffic guide's 室內導航 row opens the indoor map, which ranges beacons while in front. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapTest {

    /** A UUID the SDK is configured with by default. */
    private static final String UUID = Constants.IBEACON_UUIDS[0];

    private Application app;
    private ActivityController<AlveNoWebMapActivity> map;

    @Before
    public void install() {
        app = Host.install();
    }

    @After
    public void closeMap() {
        // The null check covers tests that never open the map.
        if (map != null) {
            map.pause().stop().destroy();
        }
    }

    @Test
    public void indoorNavigationRowOpensTheMapThatShowsRangedBeacons() throws Exception {
        CommonListActivity list = trafficGuide();
        ListView rows = list.findViewById(R.id.lv_m16i01_func_list);
        // Row 1 of the guide is 室內導航.
        assertEquals("室內導航", ((TextView) rows.getChildAt(1)).getText().toString());
        shadowOf(rows).performItemClick(1);

        // Tapping the row requests permissions including BLUETOOTH_SCAN. The test grants all of
        // them and then delivers the result as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.BLUETOOTH_SCAN));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        Intent opened = mapIntent(list);
        assertEquals(app.getString(R.string.map_g), opened.getStringExtra("id"));
        assertEquals("臺北市鄭州路145號", opened.getStringExtra("poi"));
        assertEquals("standin-map-key", opened.getStringExtra("appKey"));

        map = Robolectric.buildActivity(AlveNoWebMapActivity.class, opened).setup();
        ShadowWebView page = shadowOf((WebView) map.get().findViewById(com.alveno.websdk.R.id.webview));
        Uri url = Uri.parse(page.getLastLoadedUrl());
        // The page URL is expected to carry forapp=1 together with the same map id and address
        // that the intent carried.
        assertEquals("maps.example", url.getHost());
        assertEquals("1", url.getQueryParameter("forapp"));
        assertEquals(app.getString(R.string.map_g), url.getQueryParameter("id"));
        assertEquals("臺北市鄭州路145號", url.getQueryParameter("poi"));

        // Until the page has called ready() it is not handed beacons.
        deliver(new Beacon(UUID, "10001", "1", -70));
        // No beacon script runs before ready().
        assertNull(page.getLastEvaluatedJavascript());

        ((AlveNoWebAppInterface) page.getJavascriptInterface("AlveNoWebApp")).ready();
        deliver(new Beacon(UUID, "10001", "1", -70), new Beacon(UUID, "10001", "2", -55));
        // Beacons are sorted strongest first, so -55 comes before -70. Ids join the second and
        // third beacon fields with an underscore, so 10001 and 2 give 10001_2.
        assertEquals("[\"10001_2\",-55,\"10001_1\",-70]", beaconsOnPage(page));
        // The page's fix from those beacons becomes the SDK's best location.
        ((AlveNoWebAppInterface) page.getJavascriptInterface("AlveNoWebApp")).updateLocation("{\"latitude\":25.05,\"longitude\":121.51}");
        assertEquals(121.51, AlveNoDataShare.getInstance().getBestLocation().getLongitude(), 0);

        // Ranging stops when the map leaves the front.
        map.pause();
        // Delivered while paused, beacon 3 changes nothing, so the page keeps the last list.
        deliver(new Beacon(UUID, "10001", "3", -60));
        assertEquals("[\"10001_2\",-55,\"10001_1\",-70]", beaconsOnPage(page));
        // Resumes the map so the @After teardown starts from a resumed map.
        map.resume();
    }

    @Test
    public void deniedPermissionsLeaveTheMapClosed() {
        CommonListActivity list = trafficGuide();
        shadowOf((ListView) list.findViewById(R.id.lv_m16i01_func_list)).performItemClick(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        // Denial is expected to show 請授權權限 and start no map.
        assertEquals("請授權權限", ShadowToast.getTextOfLatestToast());
        assertNull(mapIntent(list));
    }

    /**
     * The map gets only the beacons of the configured UUIDs (a device reports them in lower case),
     * with a signal reading (rssi below 0), strongest first.
     */
    @Test
    public void mapGetsConfiguredBeaconsWithASignalStrongestFirst() throws Exception {
        String configured = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
        // Replaces the default UUID list, so beacon 2 with the default UUID is dropped below.
        AlveNoWebSDK.setUUIDs(new String[] {configured});
        map = Robolectric.buildActivity(AlveNoWebMapActivity.class).setup();
        ShadowWebView page = shadowOf((WebView) map.get().findViewById(com.alveno.websdk.R.id.webview));
        // Calls ready() on the activity directly, because this map is opened without the traffic
        // guide.
        map.get().ready();

        deliver(new Beacon(configured.toLowerCase(), "10001", "1", -80),
                new Beacon(UUID, "10001", "2", -40),
                new Beacon(configured, "10001", "3", 0),
                new Beacon(configured, "10001", "4", 3),
                new Beacon(configured, "10001", "5", -50),
                new Beacon(configured, "10001", "6", -65));

        // Beacons 3 (rssi 0) and 4 (rssi 3) are dropped and the lower-case UUID of beacon 1 still
        // matches. The remaining -50, -65 and -80 are sent in that order.
        assertEquals("[\"10001_5\",-50,\"10001_6\",-65,\"10001_1\",-80]", beaconsOnPage(page));
    }

    /** The traffic guide as MainMenuActivity opens it for campus G. */
    private CommonListActivity trafficGuide() {
        // Sets the same extras that the main menu passes for campus G.
        Intent intent = new Intent(app, CommonListActivity.class);
        intent.putExtra("HospitalID", "G");
        intent.putExtra("hospitalName", "中興院區");
        intent.putExtra("title", "交通指引");
        intent.putExtra("address", "臺北市鄭州路145號");
        intent.putExtra("map", app.getString(R.string.map_g));
        intent.putParcelableArrayListExtra("data", AppHelper.Companion.getTraffic());
        return Robolectric.buildActivity(CommonListActivity.class, intent).setup().get();
    }

    /** The map intent among those the list started (also the permission request and the row's own class). */
    private static Intent mapIntent(CommonListActivity list) {
        ComponentName mapScreen = new ComponentName(list, AlveNoWebMapActivity.class);
        // Drains the started intents in order and returns the first one aimed at the map screen,
        // or null if there is none. Earlier intents, such as the permission screen, are consumed
        // along the way.
        for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null; ) {
            if (mapScreen.equals(i.getComponent())) {
                return i;
            }
        }
        return null;
    }

    private void deliver(Beacon... beacons) {
        BeaconManager.getInstanceForApplication(app).deliverForTest(Arrays.asList(beacons));
        // Idling the main looper runs the work that delivery posted, so the page script has been
        // evaluated before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids and rssi values of the page's last updateBeacons([...]) call, in order. */
    private static String beaconsOnPage(ShadowWebView page) throws Exception {
        String script = page.getLastEvaluatedJavascript();
        // Fails with the script itself as the message if the last call was not updateBeacons(...).
        assertTrue(script, script.startsWith("updateBeacons(") && script.endsWith(")"));
        JSONArray list = new JSONArray(script.substring("updateBeacons(".length(), script.length() - 1));
        JSONArray flat = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            // Flattens each {id, rssi} object into two entries, so the expected strings read as
            // id, rssi pairs.
            flat.put(list.getJSONObject(i).getString("id")).put(list.getJSONObject(i).getInt("rssi"));
        }
        return flat.toString();
    }
}
