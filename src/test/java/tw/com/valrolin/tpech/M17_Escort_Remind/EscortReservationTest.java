/*
 * Covers the escort flow started from M17_Main. A reservation entered on M17_Ask is submitted,
 * then found on M17_Qry by visitor ID and phone, listed on M17_QryList and shown with the same
 * values on M17_QryListDetail. A second test checks that, for each county, the county/district
 * picker lists that county's districts from the resource arrays without the county name. Screens
 * are reached by clicking a menu row and building the started activity. Picker dialogs are driven
 * through their NumberPicker wheels, whose change listener is called by hand after each value is
 * set.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.M12_MedUseQuery.Screens;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** An escort reservation (addRS), found again by visitor ID and phone (getRS), listed and shown. */
@RunWith(RobolectricTestRunner.class)
public class EscortReservationTest {

    /**
     * The escort menu is rebuilt before each test; open() clicks its rows.
     */
    private M17_Main menu;

    @Before
    public void setUp() {
        // Runs the setup shared with the medication-query screens before the menu is built.
        Screens.setUp();
        // As the main menu's escort button starts it.
        Intent intent = new Intent(Host.install(), M17_Main.class).putExtra("HospitalID", "G")
                .putExtra("hospitalName", "中興院區");
        menu = Robolectric.buildActivity(M17_Main.class, intent).setup().get();
    }

    @Test
    public void reservationIsStoredThenFoundListedAndShown() {
        M17_Ask ask = open(0, M17_Ask.class);
        // Waits until the later views of the form are in the layout before filling any field.
        Host.waitUntil(() -> ask.findViewById(R.id.vaccine_date) != null && ask.findViewById(R.id.rdg_visit_result) != null);
        ((EditText) ask.findViewById(R.id.et_visitor_id)).setText("F123456789");
        ((EditText) ask.findViewById(R.id.et_visitor_phone)).setText("0912345678");
        ((EditText) ask.findViewById(R.id.et_visitor_name)).setText("林小華");
        // The relation picker is set to entry 2, which the detail screen later shows as 子女.
        ask.findViewById(R.id.tv_visitor_position).performClick();
        pick(2);
        ask.findViewById(R.id.result_r1).performClick();
        ask.findViewById(R.id.tv_visit_time).performClick();
        // The date picker is submitted as it opens, so the visit time is today in yyyy-MM-dd.
        pick(-1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((TextView) ask.findViewById(R.id.tv_visit_time)).getText().toString());
        ask.findViewById(R.id.button_ask).performClick();
        // Success is reported in a dialog whose neutral button closes the form.
        Host.waitUntil(() -> "預約成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.isFinishing());

        M17_Qry query = open(1, M17_Qry.class);
        EditText id = query.findViewById(R.id.et_visitor_id);
        assertEquals("請輸入訪客身分證字號", id.getHint().toString());
        id.setText("F123456789");
        ((EditText) query.findViewById(R.id.et_visitor_phone)).setText("0912345678");
        query.findViewById(R.id.button_qry).performClick();
        // The list screen starts only after the query answers, so the test waits for it.
        Host.waitUntil(() -> shadowOf(query).peekNextStartedActivity() != null);
        M17_QryList list = Host.next(query, M17_QryList.class);
        ListView rows = list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // Each row shows a visit date; the single row found holds today's.
        assertEquals(today, ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        rows.performItemClick(null, 0, 0);

        M17_QryListDetail detail = Host.next(list, M17_QryListDetail.class);
        Host.waitUntil(() -> detail.findViewById(R.id.vaccine_date) != null && detail.findViewById(R.id.rdg_visit_result) != null);
        assertEquals("子女", ((TextView) detail.findViewById(R.id.tv_visitor_position)).getText().toString());
        assertEquals("林小華", ((TextView) detail.findViewById(R.id.et_visitor_name)).getText().toString());
        assertEquals(today, ((TextView) detail.findViewById(R.id.tv_visit_time)).getText().toString());
        assertTrue(((RadioButton) detail.findViewById(R.id.result_r1)).isChecked());
    }

    /**
     * The county/district picker M17_Ask builds from tw_area_name and tw_sub_area_name/_id offers
     * every district of each county, without the county's name, and shows the chosen one in full.
     */
    @Test
    public void districtPickerOffersEveryDistrictOfEachCounty() {
        M17_Ask ask = open(0, M17_Ask.class);
        Host.waitUntil(() -> ask.findViewById(R.id.button_ask) != null);
        ask.findViewById(R.id.tv_visitor_area).performClick();
        Resources res = ask.getResources();
        String[] counties = res.getStringArray(R.array.tw_area_name);
        String[] districts = res.getStringArray(R.array.tw_sub_area_name);
        // The name and id arrays must be the same length so that every district has an id.
        assertEquals(districts.length, res.getStringArray(R.array.tw_sub_area_id).length);
        List<NumberPicker> wheels = wheels();
        // For each county, the second wheel must list, in resource order, every district whose
        // name contains the county name but is not equal to it, with the county name removed.
        for (int c = 0; c < counties.length; c++) {
            turn(wheels.get(0), c);
            List<String> expected = new ArrayList<>();
            for (String d : districts) {
                if (d.contains(counties[c]) && !d.equals(counties[c])) {
                    expected.add(d.replace(counties[c], ""));
                }
            }
            assertEquals(counties[c], expected, Arrays.asList(wheels.get(1).getDisplayedValues()));
        }
        // The last county is still selected, so picking its last district fills the field with the
        // county and district joined.
        String[] last = wheels.get(1).getDisplayedValues();
        turn(wheels.get(1), last.length - 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(counties[counties.length - 1] + last[last.length - 1],
                ((TextView) ask.findViewById(R.id.tv_visitor_area)).getText().toString());
    }

    /**
     * The row index is passed as both position and id; the method returns the activity that the
     * click started.
     */
    private <T extends android.app.Activity> T open(int row, Class<T> type) {
        ((ListView) menu.findViewById(R.id.lv_func_list)).performItemClick(null, row, row);
        return Host.next(menu, type);
    }

    /** The wheels of the picker dialog shown last. */
    private static List<NumberPicker> wheels() {
        // The dialog's custom view is a row whose children are all cast to NumberPicker: the
        // county wheel first, then the district wheel.
        ViewGroup row = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        List<NumberPicker> wheels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            wheels.add((NumberPicker) row.getChildAt(i));
        }
        return wheels;
    }

    /** Turns the first wheel of the picker shown last to {@code entry} (-1: leave it) and submits. */
    private static void pick(int entry) {
        // An entry of -1 submits the wheel unturned.
        if (entry >= 0) {
            turn(wheels().get(0), entry);
        }
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * NumberPicker.setValue does not notify the listener, so the listener is called with the old
     * and new values to let the dialog react, as when a new county refills the district wheel.
     */
    private static void turn(NumberPicker wheel, int entry) {
        int old = wheel.getValue();
        wheel.setValue(entry);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, entry);
    }
}
