/*
 * Turns on the reminder of the bag's first next-visit period and checks the single alarm it
 * schedules, along with that alarm's message. It then finds the reminder in M12_I10, reached
 * through today's list in M12_I04, and moves it to 20:30 in edit mode. The Calendar named start
 * holds the expected time throughout: first the period's first day at 09:00, then 20:30 on the
 * same day for the last checks.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** A next-visit period of the bag gets a reminder, listed and re-timed in M12_I10. */
@RunWith(RobolectricTestRunner.class)
public class NextVisitReminderTest {

    @Test
    public void nextVisitReminderIsSetListedAndMoved() {
        // Screens.setUp returns the app, whose AlarmManager is shadowed so its alarms can be read.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Screens.setUp().getSystemService(Context.ALARM_SERVICE));
        M12_I02_Bag_Med_List bag = Screens.scanBag("G00123456-1130001");
        Screens.waitForRows((ListView) bag.findViewById(R.id.elst_m12i02_beg_med_list), 3);
        ListView periods = bag.findViewById(R.id.lst_m12i02_nextsee);
        // The toggle on period row 0 turns that period's reminder on.
        periods.getAdapter().getView(0, null, periods).findViewById(R.id.tb_m12i02_nextsee_item_isremind).performClick();

        // By default the reminder rings at 09:00 on the period's first day, 21 days after the visit.
        Calendar start = Calendar.getInstance();
        // Today's visit plus 21 days is the period's first day.
        start.add(Calendar.DAY_OF_MONTH, 21);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Only one alarm exists, so getNextScheduledAlarm returns this reminder.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start.getTimeInMillis(), alarm.triggerAtTime);
        // Month is 0-based, hence the +1; a first day of 26 March reads "03/26" before the fixed
        // text.
        assertEquals(String.format("%02d/%02d 慢箋領藥提醒~", start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH)),
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"));

        M12_I04_Med_Remind_List today = Screens.fromRefillMenu("用藥提醒", M12_I04_Med_Remind_List.class);
        // This button on today's list opens the next-visit reminder list M12_I10.
        today.findViewById(R.id.btn_m12i04_to_nextsee_remind).performClick();
        M12_I10_NextSee_Remind_List reminders = Host.next(today, M12_I10_NextSee_Remind_List.class);
        ListView list = reminders.findViewById(R.id.lst_m12i10_notices);
        View row = list.getAdapter().getView(0, null, list);
        // The alert time is the ROC date, then the time, then a trailing space.
        assertEquals(MedicineBagTest.roc(21) + " 09:00 ", text(row, R.id.txt_m12i10_notices_list_item_alert_time));
        // The period is shown in the bagNumber field as roc(21) ~ roc(28).
        assertEquals(MedicineBagTest.roc(21) + " ~ " + MedicineBagTest.roc(28), text(row, R.id.txt_m12i10_notices_list_item_bagNumber));

        // In edit mode the time moves to 20:30; saving sets the alarm again.
        reminders.findViewById(R.id.btn_m12i10_edit).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_m12i10_changetime).performClick();
        // The time picker appears, as a dialog fragment, only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) reminders.getSupportFragmentManager()
                .findFragmentByTag("AlertDialogFragment2")).getDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(20);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
        // Confirming the picker sets 20:30 on the row.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second edit click saves, which schedules the alarm again.
        reminders.findViewById(R.id.btn_m12i10_edit).performClick();
        start.set(Calendar.HOUR_OF_DAY, 20);
        start.set(Calendar.MINUTE, 30);
        // Still one alarm, so the old one was replaced rather than joined by a second; it now
        // rings at 20:30 on the same day.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(MedicineBagTest.roc(21) + " 20:30 ", text(list.getAdapter().getView(0, null, list),
                R.id.txt_m12i10_notices_list_item_alert_time));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
