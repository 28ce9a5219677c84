/*
 * Walks the start of the app: privacy consent, then choosing a campus, sub-campus or outside
 * clinic, ending with a MainMenuActivity intent whose HOSPITAL extra carries the chosen hospital's
 * fields. Two tests cover how consent and a remembered hospital id, both kept in
 * SharedPreferences, let the screens skip straight ahead. The last test feeds WS02 records to
 * AppHelper and checks how their ids, names and addresses are merged into the hospital tree and
 * the outside clinic list. Setup runs before each test, so each one starts from a freshly
 * installed application.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.model.CWS02;
import tw.com.valrolin.tpech.utility.model.HospitalData;

/** Privacy consent, then the hospital choice (campus, sub-campus, outside clinics, remembered) to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class HospitalChoiceTest {

    private Application app;

    @Before
    public void install() {
        app = Host.install();
        StandIn.ensureStarted();
        MainMenuActivityTest.screenshotChoice(0);
    }

    /**
     * Takes the next started intent, checks that it opens the main menu and returns its HOSPITAL
     * array. Because the intent is consumed, each call sees a later start.
     */
    private static String[] hospitalSent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringArrayExtra("HOSPITAL");
    }

    @Test
    public void consentThenCampusGroupLeadsToTheMainMenu() {
        private_activity privacy = Robolectric.buildActivity(private_activity.class).setup().get();
        privacy.findViewById(R.id.privacy_y).performClick();
        ShadowLooper.idleMainLooper();
        // With the box unticked, the screen is expected to show a toast and start nothing.
        assertEquals("請先同意隱私保護政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(privacy).getNextStartedActivity());

        ((CheckBox) privacy.findViewById(R.id.check)).setChecked(true);
        privacy.findViewById(R.id.privacy_y).performClick();
        ShadowLooper.idleMainLooper();
        // Consent is stored as "Y" under the key privateargee in preferences of the same name.
        // consentIsRememberedAndDeclineCloses writes exactly this value to skip the screen.
        assertEquals("Y", app.getSharedPreferences("privateargee", 0).getString("privateargee", ""));
        SelectHospitalActivity choice = Host.next(privacy, SelectHospitalActivity.class);
        // Right after consent, the choice screen is expected to offer no back button.
        assertEquals(View.GONE, choice.findViewById(R.id.button_back).getVisibility());

        choice.findViewById(R.id.button_main_5).performClick();
        SelectHospitalSubActivity sub = Host.next(choice, SelectHospitalSubActivity.class);
        // The sub-campus screen hides its first row here.
        assertEquals(View.GONE, sub.findViewById(R.id.linearLayout_sub_1).getVisibility());
        sub.findViewById(R.id.button_sub_4).performClick();
        // Picking a sub-campus is expected to finish the sub screen and send the whole
        // hospital_info_9 string array as the HOSPITAL extra.
        assertTrue(sub.isFinishing());
        Intent toMenu = shadowOf(sub).getNextStartedActivity();
        assertArrayEquals(app.getResources().getStringArray(R.array.hospital_info_9), toMenu.getStringArrayExtra("HOSPITAL"));

        MainMenuActivity menu = MainMenuActivityTest.open(toMenu);
        assertEquals("昆明院區", ((TextView) menu.findViewById(R.id.select_hosp)).getText().toString());
        ViewPager pager = menu.findViewById(R.id.hospital_view_pager);
        // The menu is expected to open the pager on its second page, where the view tagged 5 shows
        // the check mark for the chosen campus.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.findViewWithTag(5).findViewById(R.id.iv_checkmark).getVisibility());
    }

    @Test
    public void consentIsRememberedAndDeclineCloses() {
        private_activity first = Robolectric.buildActivity(private_activity.class).setup().get();
        // Declining is expected to close the screen without starting another.
        first.findViewById(R.id.privacy_n).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // With consent already stored, the screen is expected to finish at once and start the
        // hospital choice.
        app.getSharedPreferences("privateargee", 0).edit().putString("privateargee", "Y").commit();
        private_activity again = Robolectric.buildActivity(private_activity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SelectHospitalActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberedHospitalIsLookedUpInTheHospitalTree() {
        // With id C remembered and notifications allowed, the choice screen is expected to send
        // the clinic's eight fields at once: id, name and address, with the other five empty.
        remember(app, "C");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SelectHospitalActivity granted = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        assertArrayEquals(new String[] {"C", "市府醫務室", "臺北市信義區市府路1號1樓東區", "", "", "", "", ""}, hospitalSent(granted));

        // An id not found in the hospital tree is expected to start nothing, even though the
        // permission is still granted from above.
        remember(app, "Z");
        SelectHospitalActivity unknown = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // With the permission denied, the remembered hospital is sent only after the permission
        // result arrives, and a denial still leads to the menu with G.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        remember(app, "G");
        SelectHospitalActivity denied = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        denied.onRequestPermissionsResult(denied.getREQUEST_CODE_NOTIFICATION_PERMISSIONS(),
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("G", hospitalSent(denied)[0]);
    }

    @Test
    public void secondCampusGroupAndOutsideClinicGridFromWs02() {
        // SUB 1 is expected to show only the middle row of sub-campuses, whose button_sub_3 sends
        // hospital J.
        Intent toSub = new Intent(app, SelectHospitalSubActivity.class).putExtra("SUB", 1);
        SelectHospitalSubActivity sub = Robolectric.buildActivity(SelectHospitalSubActivity.class, toSub).setup().get();
        assertEquals(View.GONE, sub.findViewById(R.id.linearLayout_sub_0).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.linearLayout_sub_2).getVisibility());
        sub.findViewById(R.id.button_sub_3).performClick();
        assertEquals("J", hospitalSent(sub)[0]);

        SelectHospitalOutsideActivity outside = Robolectric.buildActivity(SelectHospitalOutsideActivity.class).setup().get();
        GridView grid = outside.findViewById(R.id.gridView);
        // The grid is filled after the screen loads its clinics. The test expects 13 clinics, with
        // the one at index 12 sending the same fields as a remembered C.
        Host.waitUntil(() -> grid.getAdapter() != null);
        assertEquals(13, grid.getAdapter().getCount());
        Button clinic = (Button) grid.getAdapter().getView(12, null, grid);
        assertEquals("市府醫務室", clinic.getText().toString());
        clinic.performClick();
        assertArrayEquals(new String[] {"C", "市府醫務室", "臺北市信義區市府路1號1樓東區", "", "", "", "", ""}, hospitalSent(outside));
    }

    @Test
    public void ws02NamesFillTheHospitalTreeAndTheClinicList() throws Exception {
        // Z has an empty name, so it is expected to match no campus or clinic.
        List<CWS02.HospitalData> ws02 = Arrays.asList(ws("G", "臺北市立聯合醫院中興院區", "中興新址"),
                ws("W", "昆明院區", "昆明新址"), ws("C", "市府醫務室", "市府新址"), ws("Z", "", "無名"));
        List<HospitalData> tree = AppHelper.Companion.getWSHospital(ws02);
        // G's WS02 address replaces the one in the tree. The tree entries at 1 and 5 are groups
        // with an empty id, and W is found as child 2 of group 5. A sub-campus that is missing
        // from WS02, such as child 1, keeps an empty id.
        assertEquals("G", tree.get(0).getHospId());
        assertEquals("中興新址", tree.get(0).getHospAddress());
        assertEquals("", tree.get(1).getHospId());
        assertEquals("", tree.get(5).getHospId());
        assertEquals("W", tree.get(5).getSubHosp().get(2).getHospId());
        assertEquals("", tree.get(5).getSubHosp().get(1).getHospId());

        // Only G, W and C are passed. Clinic 12 takes C's new address, while clinic 0 keeps the
        // address from the hospital_outside resource.
        JSONArray clinics = AppHelper.Companion.updateJsonWithHospitalList(ws02.subList(0, 3), new JSONArray(app.getString(R.string.hospital_outside)));
        assertEquals("市府新址", clinics.getJSONObject(12).getString("HOSP_ADDRESS"));
        assertEquals("臺北市大同區昌吉街52號1樓", clinics.getJSONObject(0).getString("HOSP_ADDRESS"));
    }

    /**
     * Builds a WS02 record with only its id, name and address set.
     */
    private static CWS02.HospitalData ws(String id, String name, String address) {
        CWS02.HospitalData h = new CWS02.HospitalData();
        h.setHOSP_ID(id);
        h.setHOSP_NAME(name);
        h.setHOSP_ADDRESS(address);
        return h;
    }

    /** The hospital id as MainMenuActivity stores it when the user switches. */
    private static void remember(Context c, String id) {
        // Writes the same preference the choice screen reads, in the file SelectedHosp under the
        // key hospitalId.
        c.getSharedPreferences("SelectedHosp", Context.MODE_PRIVATE).edit().putString("hospitalId", id).commit();
    }
}
