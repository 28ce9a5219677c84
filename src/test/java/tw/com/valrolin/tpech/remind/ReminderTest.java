/*
 * Checks reminders end to end: rows go straight into the local "register" table through Database,
 * alarms are read back from Robolectric's AlarmManager shadow through Screens.alarm, and
 * notifications from the NotificationManager shadow. The first test sets up RegisterDetailActivity
 * with registration extras and then calls AlarmReceiver by hand. The second broadcasts
 * BOOT_COMPLETED and expects an alarm only for the future row. The third uses
 * RemindSettingActivity to move one reminder and delete another. The category helper must build
 * the same key as the app, or every alarm lookup returns null.
 */
package tw.com.valrolin.tpech.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.check.RegisterDetailActivity;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.utility.database.Database;
import tw.com.valrolin.tpech.utility.database.Table;
import tw.com.valrolin.tpech.utility.notify.AlarmController;
import tw.com.valrolin.tpech.utility.notify.AlarmReceiver;

/**
 * A reminder kept in the local database fires as a notification whose tap opens the detail;
 * the reminder settings edit and delete reminders; after a reboot future reminders are set again.
 * Each alarm's category is hospital + department + section + session + date + number.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One day in milliseconds; the L on the last factor makes 86400 * 1000 a long product.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Application app;

    @Before
    public void install() {
        // Starts the server, grants install-time permissions and stores the screenshot answer, so
        // no screen stops to ask.
        app = Screens.install();
    }

    /** A stored reminder of G's section 101 on the day offset days ahead, number seq, certificate type 2. */
    private String[] store(int offset, String seq, long remind) {
        // Columns follow Table.REGISTER_COLUMNS: index 0 hospital, 1 department, 2 section, 3
        // session, 5 date, 9 number, 10 certificate type, and index 13 the remind time in
        // milliseconds.
        String[] row = {"G", "0100", "101", "1", "中興院區", Screens.roc(offset), "上午診", "家庭醫學科", "王大明", seq, "2",
                "A12345678", "0740312", String.valueOf(remind), ""};
        // Only the row is written; no alarm is set here, so each test sets one itself or lets a
        // reboot set it.
        new Database(app).insert("register", Table.REGISTER_COLUMNS, row);
        return row;
    }

    /**
     * For example G, 0100, 101, 1, roc(3) and 8 give "G01001011" + roc(3) + "8", the literal the
     * first test looks up.
     */
    private static String category(String[] row) {
        return row[0] + row[1] + row[2] + row[3] + row[5] + row[9];
    }

    private Intent alarmIntent(String category) {
        // A missing alarm fails with the category as the message; otherwise the saved Intent
        // carries the extras the receiver reads.
        ShadowAlarmManager.ScheduledAlarm alarm = Screens.alarm(app, category);
        assertNotNull(category, alarm);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void theReminderNotificationOpensTheDetail() {
        // The extras of a finished registration; setting up the detail with them schedules the
        // alarm that is looked up below.
        Intent registered = new Intent().putExtra("FROM", 1).putExtra("HOSP_ID", "G").putExtra("HOSP_NAME", "中興院區")
                .putExtra("HDEPT_CODE", "0100").putExtra("HDEPT_NAME", "家庭醫學科").putExtra("DR_ID", "D1001")
                .putExtra("DR_TEXT", "王大明").putExtra("REG_DATE", Screens.roc(3)).putExtra("NOON_CODE", "1")
                .putExtra("SECT_NO", "101").putExtra("NOTICE", "").putExtra("REG_SEQ", "8").putExtra("IS_FIRST", false)
                .putExtra("PATID_Type", 2).putExtra("PAT_IDNO", "A12345678").putExtra("PAT_BIRTH", "0740312")
                .putExtra("IS_SHOW_REG_DIALOG", false);
        Robolectric.buildActivity(RegisterDetailActivity.class, registered).setup();

        // Delivers the alarm's own Intent to the receiver, as if it had gone off.
        new AlarmReceiver().onReceive(app, alarmIntent("G01001011" + Screens.roc(3) + "8"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().endsWith("上午診\n家庭醫學科"));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        RegisterDetailActivity detail = Robolectric.buildActivity(RegisterDetailActivity.class, tap).setup().get();
        // The tap opens the detail with FROM 0, not the 1 of the registration, and the detail then
        // hides button_back.
        assertEquals(0, tap.getIntExtra("FROM", -1));
        assertEquals(View.GONE, detail.findViewById(R.id.button_back).getVisibility());
        assertEquals("8", ((TextView) detail.findViewById(R.id.textView_number)).getText().toString());
        // Certificate type 2 passes unchanged through alarm, notification and tap Intent.
        assertEquals(2, tap.getIntExtra("PATID_Type", 0));
    }

    @Test
    public void aRestartSetsTheFutureRemindersAgain() {
        // One reminder due a day from now and one due a day ago.
        String[] future = store(5, "3", System.currentTimeMillis() + DAY);
        String[] past = store(0, "1", System.currentTimeMillis() - DAY);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, alarmIntent(category(future)).getExtras().getInt("PATID_Type"));
        // A remind time that has already passed gets no alarm.
        assertNull(Screens.alarm(app, category(past)));
    }

    @Test
    public void theSettingsEditOneReminderAndDeleteAnother() {
        String[] edited = store(4, "5", System.currentTimeMillis() + DAY);
        String[] deleted = store(6, "9", System.currentTimeMillis() + 2 * DAY);
        // Both alarms are set first, so the settings screen has alarms to move and cancel.
        AlarmController.setAlarm(app, null, category(edited), Long.parseLong(edited[13]));
        AlarmController.setAlarm(app, null, category(deleted), Long.parseLong(deleted[13]));

        RemindSettingActivity settings = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        // getChildAt is used below, so both rows must be laid out as children and not only counted
        // by the adapter.
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        // Edit mode shows each row's change and delete buttons; the later second click leaves it.
        settings.findViewById(R.id.button_edit).performClick();

        // Two days ahead; Calendar.MONTH counts from 0, as the date picker does.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        list.getChildAt(0).findViewById(R.id.button_change).performClick();
        AlertDialog when = Screens.dialog(settings, "AlertDialogFragment");
        ((net.simonvt.datepicker.DatePicker) when.findViewById(R.id.datePicker)).init(later.get(Calendar.YEAR),
                later.get(Calendar.MONTH), later.get(Calendar.DATE), null);
        ((TimePicker) when.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) when.findViewById(R.id.timePicker)).setMinute(45);
        Screens.press(when, AlertDialog.BUTTON_POSITIVE);

        list.getChildAt(1).findViewById(R.id.button_delete).performClick();
        Screens.press(Screens.dialog(settings, "AlertDialogFragment"), AlertDialog.BUTTON_POSITIVE);
        settings.findViewById(R.id.button_edit).performClick();

        // Only the edited row is left after the delete.
        String[][] left = new Database(app).search("register");
        assertEquals(1, left.length);
        // Seconds are set to 0 but milliseconds are not, so the times are compared in whole
        // seconds.
        later.set(Calendar.HOUR_OF_DAY, 7);
        later.set(Calendar.MINUTE, 45);
        later.set(Calendar.SECOND, 0);
        long remind = Long.parseLong(left[0][14]);
        assertEquals(later.getTimeInMillis() / 1000, remind / 1000);
        // The alarm under the same category fires at the new stored time, so the edit rescheduled
        // it.
        assertEquals(remind, Screens.alarm(app, category(edited)).getTriggerAtMs());
        assertEquals(2, alarmIntent(category(edited)).getExtras().getInt("PATID_Type"));
        // Deleting the reminder also cancelled its alarm.
        assertNull(Screens.alarm(app, category(deleted)));
    }
}
