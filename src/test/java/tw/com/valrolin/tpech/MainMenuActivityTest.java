/*
 * Tests MainMenuActivity and provides the helpers that other tests use to open it. open() passes a
 * hospital string array as the HOSPITAL extra and waits until the WS02 list has filled the
 * hospital ViewPager. The tests cover switching hospitals through pager pages and the bottom
 * sheet, with the choice saved under SelectedHosp/hospitalId. They also cover which tiles show for
 * a hospital kind, the update prompt and the one-time screenshot prompt. setUp marks that prompt
 * as answered so that it stays out of the other tests.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/** The main menu fills its hospital pager from WS02, switches hospitals and shows the tiles of each kind. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Before
    public void install() {
        Host.install();
        StandIn.ensureStarted();
        screenshotChoice(0);
    }

    /** The screenshot prompt is answered, as a user who has used the app has done. */
    static void screenshotChoice(int choice) {
        // setUp passes 0; the prompt test passes -1, with which private_activity asks.
        Host.install().getSharedPreferences("SCREENSHOT_SETTING", Context.MODE_PRIVATE).edit()
                .putInt("isEnabled", choice).commit();
    }

    /** MainMenuActivity as the hospital choice starts it, once its WS02 hospital list has arrived. */
    static MainMenuActivity open(String... hospital) {
        // The given strings go in as the HOSPITAL array extra.
        return open(new Intent(Host.install(), MainMenuActivity.class).putExtra("HOSPITAL", hospital));
    }

    static MainMenuActivity open(Intent intent) {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        ViewPager pager = menu.findViewById(R.id.hospital_view_pager);
        // Pages are found by tag, the index serving as the tag; once page 0 exists, the adapter
        // has built its pages.
        Host.waitUntil(() -> pager.getAdapter() != null && pager.findViewWithTag(0) != null);
        return menu;
    }

    /**
     * The hospital_info_<index> array is looked up by name; if no such array exists, getIdentifier
     * yields 0 and getStringArray throws.
     */
    static String[] info(int index) {
        Context c = Host.install();
        return c.getResources().getStringArray(c.getResources().getIdentifier("hospital_info_" + index, "array", c.getPackageName()));
    }

    /**
     * Returns the tile's label, or null when the tile is not VISIBLE.
     */
    static String tile(Activity menu, int id) {
        View tile = menu.findViewById(id);
        return tile.getVisibility() == View.VISIBLE ? ((TextView) tile.findViewById(R.id.function_name)).getText().toString() : null;
    }

    private static String chosen(Activity menu) {
        return menu.getSharedPreferences("SelectedHosp", Context.MODE_PRIVATE).getString("hospitalId", null);
    }

    /**
     * Tag 1 switches hospital and saves its id. The other-hospital row moves the pager to page 1,
     * where tag 6 opens a bottom sheet. Picking row 1 in that sheet closes it, then selects and
     * saves that hospital.
     */
    @Test
    public void pagerFilledFromWs02SwitchesHospitalAndRemembersIt() {
        MainMenuActivity menu = open(info(0));
        ViewPager pager = menu.findViewById(R.id.hospital_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        View first = pager.findViewWithTag(0);
        assertEquals("中興院區", ((TextView) first.findViewById(R.id.tv_hospital_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_underline).getVisibility());
        assertEquals("中興院區", ((TextView) menu.findViewById(R.id.select_hosp)).getText().toString());
        assertEquals("雲端醫院", tile(menu, R.id.function_5));
        assertEquals("電子門診表", tile(menu, R.id.function_10));

        pager.findViewWithTag(1).performClick();
        assertEquals("仁愛院區", ((TextView) menu.findViewById(R.id.select_hosp)).getText().toString());
        assertEquals("F", chosen(menu));

        menu.findViewById(R.id.layout_other_hosp).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.findViewWithTag(6).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("和平院區", ((TextView) menu.findViewById(R.id.select_hosp)).getText().toString());
        RecyclerView rows = sheet.findViewById(R.id.rvHospitalList);
        // The RecyclerView is measured and laid out by hand so that its view holders exist and can
        // be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(!sheet.isShowing());
        assertEquals("婦幼院區", ((TextView) menu.findViewById(R.id.select_hosp)).getText().toString());
        assertEquals("J", chosen(menu));
    }

    @Test
    public void tilesFollowTheHospitalKind() {
        // Passed in place of a hospital_info array, with only the id, name and address filled in.
        MainMenuActivity menu = open("C", "市府醫務室", "臺北市信義區市府路1號1樓東區", "", "", "", "", "");
        assertEquals("行動掛號", tile(menu, R.id.function_1));
        assertEquals("交通指引", tile(menu, R.id.function_2));
        assertEquals("用藥服務", tile(menu, R.id.function_3));
        assertNull(tile(menu, R.id.function_4));
        assertNull(tile(menu, R.id.function_5));
        assertNull(tile(menu, R.id.function_6));
        assertEquals("待辦事項", tile(menu, R.id.function_9));
        assertEquals("電子門診表", tile(menu, R.id.function_10));
        menu.findViewById(R.id.function_3).performClick();
        Intent refill = shadowOf(menu).getNextStartedActivity();
        assertEquals(CommonListActivity.class.getName(), refill.getComponent().getClassName());
        // For this hospital the medicine tile opens a list with a single entry.
        assertEquals(1, refill.getParcelableArrayListExtra("data").size());

        ViewPager pager = menu.findViewById(R.id.hospital_view_pager);
        // Tag 7 opens the hospital sheet; choosing its first row hides tiles 3 and 9, while the
        // guide tile remains.
        pager.findViewWithTag(7).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rvHospitalList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("大同門診部", ((TextView) menu.findViewById(R.id.select_hosp)).getText().toString());
        assertNull(tile(menu, R.id.function_3));
        assertNull(tile(menu, R.id.function_9));
        assertEquals("交通指引", tile(menu, R.id.function_2));
    }

    @Test
    public void ws23AskingForAnUpdateShowsThePrompt() throws Exception {
        Context app = Host.install();
        // With an installed version code of 0, the WS23 check asks for an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainMenuActivity menu = open(info(0));
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "發現新版本，請更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is hidden, so the prompt cannot be declined; its positive button
        // opens this package's store page.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenshotPromptIsAskedOnceAndRemembered() {
        // Answering the prompt once with the positive button must keep it from showing again: the
        // second private_activity adds no dialog and leaves FLAG_SECURE off.
        screenshotChoice(-1);
        Activity first = Robolectric.buildActivity(private_activity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.getString(R.string.enable_screenshot_msg), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Activity next = Robolectric.buildActivity(private_activity.class).setup().get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, next.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE);
    }
}
