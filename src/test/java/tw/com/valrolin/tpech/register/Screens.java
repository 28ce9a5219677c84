// Test support for the registration screens: the install and the stand-in server, the
// screenshot question answered, the next screen built from the Intent the last one fired, ROC dates.
package tw.com.valrolin.tpech.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import net.simonvt.datepicker.DatePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.department.ProgressListActivity;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

public final class Screens {

    private Screens() {
    }

    /** Installs the app, starts the server and answers the screenshot question asked on every screen. */
    public static Application install() {
        StandIn.ensureStarted();
        Application app = Host.install();
        app.getSharedPreferences(Constant.SCREENSHOT_SETTING, 0).edit().putInt("isEnabled", 1).commit();
        return app;
    }

    /** ROC yyyMMdd of the day offset days from today, as the timetable gives it. */
    public static String roc(int offset) {
        LocalDate d = LocalDate.now().plusDays(offset);
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    /** The message of the latest platform alert dialog, once one is showing. */
    public static String alertMessage() {
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The dialog an AlertDialogFragment shows under the tag, once it is attached. */
    public static AlertDialog dialog(FragmentActivity screen, String tag) {
        Host.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Picks a birthday (month from 0) in the screen's date picker, opened from textView_birth. */
    public static void pickBirthday(FragmentActivity screen, int year, int month, int day) {
        screen.findViewById(R.id.textView_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog(screen, "AlertDialogFragment1");
        picker.getDatePicker().init(year, month, day, null);
        press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a dialog button and lets the click reach its listener. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm set under the category (AlarmController keeps one per category), or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Context context, String category) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().hasCategory(category)) {
                return a;
            }
        }
        return null;
    }

    /** The stand-in's registration of a chart number in a session of campus G, or null. */
    public static JsonObject registration(String chartNo, String regDate, String sect) {
        for (JsonElement e : StandIn.state().getAsJsonObject("registration").getAsJsonArray("registrations")) {
            JsonObject r = e.getAsJsonObject();
            if (chartNo.equals(r.get("PAT_NO").getAsString()) && regDate.equals(r.get("REG_DATE").getAsString())
                    && sect.equals(r.get("SECT_NO").getAsString())) {
                return r;
            }
        }
        return null;
    }

    /** The chart number the stand-in keeps for a patient's ID (a first visit gets a new one). */
    public static String chartNo(String patientId) {
        for (JsonElement e : StandIn.state().getAsJsonArray("patients")) {
            if (patientId.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject().get("chartNo").getAsString();
            }
        }
        return null;
    }

    /** Campus G's progress menu (as the main menu opens it), with one of its rows pressed. */
    public static ProgressListActivity progressMenu(int row) {
        Intent menu = new Intent().putExtra("WHICH", (byte) 1).putExtra("HOSP_ID", "G").putExtra("HOSP_NAME", "中興院區");
        ProgressListActivity progress = Robolectric.buildActivity(
                ProgressListActivity.class, menu).setup().get();
        shadowOf((ListView) progress.findViewById(R.id.lv_m16i01_func_list)).performItemClick(row);
        return progress;
    }

    /** Waits for the department list, then taps a department as a user does. */
    public static void tapDepartment(ExpandableListView list, int group, int child) {
        Host.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(group);
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }
}
