/*
 * Opens MainMenuActivity through MainMenuActivityTest's helpers and clicks its tiles, checking the
 * class each tile starts and the extras it sends. Some of the started intents are then used to
 * build CommonListActivity or RegListActivity, whose rows are clicked in turn. tap() and row()
 * both take the next started intent from the shadow activity. The traffic guide must end its map
 * intent with the encoded hospital address. The virtual-hospital tile must go to the store unless
 * a launcher activity for its package exists.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/** The main-menu tiles open their screens and menu lists with the extras the code sends. */
@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    @Before
    public void install() {
        Host.install();
        StandIn.ensureStarted();
        MainMenuActivityTest.screenshotChoice(0);
    }

    /**
     * Clicks a tile, asserts the started class by its full name and returns the intent for further
     * checks.
     */
    private static Intent tap(MainMenuActivity menu, int tile, String target) {
        menu.findViewById(tile).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(target, intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The rows of both list screens are in a ListView with this id; the click passes the position
     * and an id of 0.
     */
    private static Intent row(CommonListActivity list, int position) {
        ListView rows = list.findViewById(R.id.lv_m16i01_func_list);
        rows.performItemClick(null, position, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAndRegistrationMenuShowsTheNotice() {
        MainMenuActivity menu = MainMenuActivityTest.open(MainMenuActivityTest.info(0));
        Intent reg = tap(menu, R.id.function_1, RegListActivity.class.getName());
        // The default of 9 differs from every expected value, so a missing WHICH extra fails the
        // check.
        assertEquals(0, reg.getByteExtra("WHICH", (byte) 9));
        assertEquals("G", reg.getStringExtra("HOSP_ID"));
        assertEquals(1, tap(menu, R.id.function_2, "tw.com.valrolin.tpech.department.ProgressListActivity").getByteExtra("WHICH", (byte) 9));
        Intent pay = tap(menu, R.id.function_3, CommonListActivity.class.getName());
        assertEquals("TPG", pay.getStringExtra("HOSP_ID"));
        Intent refill = tap(menu, R.id.function_4, CommonListActivity.class.getName());
        assertEquals("G", refill.getStringExtra("HospitalID"));
        assertEquals(4, refill.getParcelableArrayListExtra("data").size());
        assertEquals("TPG", tap(menu, R.id.function_7, "tw.com.valrolin.tpech.paymentActive.M11_I01_My_Setting").getStringExtra("HOSP_ID"));
        assertEquals("G", tap(menu, R.id.function_8, "tw.com.valrolin.tpech.consent.ConsentPrivate").getStringExtra("HospitalID"));
        Bundle todo = tap(menu, R.id.function_9, "tw.com.valrolin.tpech.todo_list.ToDoListQuery").getExtras();
        assertEquals("G", todo.getString("hospitalID"));
        // The default of 9 again makes a missing isFrom extra fail.
        assertEquals(0, todo.getInt("isFrom", 9));
        tap(menu, R.id.function_10, EOutpatientActivity.class.getName());

        // The payment intent is replayed into CommonListActivity; its row 0 must pass on HOSP_ID
        // and the title.
        CommonListActivity payMenu = Robolectric.buildActivity(CommonListActivity.class, pay).setup().get();
        assertEquals("行動繳費", ((TextView) payMenu.findViewById(R.id.textView_title)).getText().toString());
        Intent idEntry = row(payMenu, 0);
        assertEquals("tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter", idEntry.getComponent().getClassName());
        assertEquals("TPG", idEntry.getStringExtra("HOSP_ID"));
        assertEquals("行動繳費", idEntry.getStringExtra("mTitle"));

        RegListActivity regMenu = Robolectric.buildActivity(RegListActivity.class, reg).setup().get();
        TextView notice = regMenu.findViewById(R.id.hospital_msg);
        // The notice text arrives after setup, so the test waits for it before comparing.
        Host.waitUntil(() -> notice.getText().length() > 0);
        assertEquals("網路掛號可預約未來四週的門診。\n初診病人請攜帶健保卡。", notice.getText().toString());
        Intent departments = row(regMenu, 0);
        assertEquals("tw.com.valrolin.tpech.department.DepartmentListActivity", departments.getComponent().getClassName());
        assertEquals("G", departments.getStringExtra("HOSP_ID"));
    }

    @Test
    public void trafficGuideOpensTheMapForTheHospitalAddress() {
        MainMenuActivity menu = MainMenuActivityTest.open(MainMenuActivityTest.info(0));
        Intent guide = tap(menu, R.id.function_6, CommonListActivity.class.getName());
        assertEquals(menu.getString(R.string.map_g), guide.getStringExtra("map"));
        CommonListActivity list = Robolectric.buildActivity(CommonListActivity.class, guide).setup().get();
        // The address is element 2 of the hospital array, URI-encoded as the map intent carries
        // it.
        String address = Uri.encode(MainMenuActivityTest.info(0)[2]);
        Intent map = row(list, 0);
        // the row then also starts its own class, the plain Activity, which no app declares
        while (map.getData() == null) {
            map = shadowOf(list).getNextStartedActivity();
        }
        assertTrue(map.getDataString().endsWith("destination=" + address));

        // For the second hospital, the guide tile starts the map intent directly, without a list
        // in between.
        MainMenuActivity other = MainMenuActivityTest.open(MainMenuActivityTest.info(1));
        other.findViewById(R.id.function_6).performClick();
        assertTrue(shadowOf(other).getNextStartedActivity().getDataString().endsWith("destination=" + Uri.encode(MainMenuActivityTest.info(1)[2])));
    }

    @Test
    public void virtualHospitalStartsTheAppOrOpensTheStore() {
        MainMenuActivity menu = MainMenuActivityTest.open(MainMenuActivityTest.info(0));
        // With no app installed for the package, the tile asks to go to the store, and the
        // positive button opens the store page.
        String pkg = menu.getString(R.string.APP_Virtual_Hospital_PackageName);
        menu.findViewById(R.id.function_5).performClick();
        assertEquals(menu.getString(R.string.ALERT_GO_GOOGLE_PLAY, menu.getString(R.string.APP_Virtual_Hospital)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + pkg, shadowOf(menu).getNextStartedActivity().getDataString());

        // Once a MAIN/LAUNCHER activity is registered for the package, the same tile and button
        // start that activity instead.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        menu.findViewById(R.id.function_5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(launcher, shadowOf(menu).getNextStartedActivity().getComponent());
    }
}
