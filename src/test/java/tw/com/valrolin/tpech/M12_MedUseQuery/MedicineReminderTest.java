/*
 * Follows one reminder through its whole life. The bag's edit button opens the detail screen
 * M12_I03, which schedules the alarms. CMedNotiReceiver posts the notification, and the
 * notification opens the dialog M12_I05 with its ten-minute snooze. Today's list in M12_I04 shows
 * the reminder and is where every reminder is deleted. Alarms are read through Robolectric's
 * shadow AlarmManager and delivered by calling the receiver by hand. The second test fills the
 * reminder table in Hospital.db directly, then opens today's list from the menu to see which time
 * is checked when none is given.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiReceiver;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** Reminder times set in M12_I03 become alarms, notifications, a snooze and today's list in M12_I04. */
@RunWith(RobolectricTestRunner.class)
public class MedicineReminderTest {

    /**
     * The app from Screens.setUp, kept to reach its system services and its database.
     */
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = Screens.setUp();
        // Shadow of the app's AlarmManager; it records scheduled alarms without firing them, so
        // the test reads and delivers them itself.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void remindersRingSnoozeAndAreListedUntilAllAreDeleted() {
        M12_I02_Bag_Med_List bag = Screens.scanBag("G00123456-1130001");
        ListView list = bag.findViewById(R.id.elst_m12i02_beg_med_list);
        Screens.waitForRows(list, 3);
        // Row 1 is the medicine whose name later appears in the notification text; its edit button
        // opens the detail screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_m12i02_item_edit).performClick();

        // Switching reminders on offers the times of the bag's dose list: 08:00 and 18:00.
        M12_I03_Bag_Med_Detail detail = Host.next(bag, M12_I03_Bag_Med_Detail.class);
        ListView times = detail.findViewById(R.id.lst_m12_i03_medicine_alerttime);
        ((android.view.View) times.getAdapter().getView(0, null, times).findViewById(R.id.tb_m12i03_is_notify_me)).performClick();
        // Four rows: the switch, 08:00, 18:00 and a last row.
        assertEquals(4, times.getAdapter().getCount());
        assertEquals("08:00", ((TextView) times.getAdapter().getView(1, null, times).findViewById(R.id.txt_12i03_remind_time)).getText().toString());
        // Clicking the last row finishes the detail screen, after which the alarms are in place.
        times.getAdapter().getView(3, null, times).performClick();
        Host.waitUntil(detail::isFinishing);

        // The next alarm posts the notification, which opens the reminder dialog.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Switching on the two times schedules more than 40 alarms, so getNextScheduledAlarm picks
        // the earliest of many.
        assertTrue(alarms.getScheduledAlarms().size() > 40);
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's saved intent is handed to the receiver directly, as the system would do when
        // the alarm fires.
        new CMedNotiReceiver().onReceive(app, ring);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("北市聯醫用藥提醒", shown.extras.getString(Notification.EXTRA_TITLE));
        // The message ends with the medicine's name and dose; its first five characters are the
        // time, which is used further down.
        assertTrue(ring.getStringExtra("msg").endsWith("該吃藥囉~\n庫魯化錠500毫克 劑量：1粒"));
        // The dialog is built from the notification's content intent, so its message must equal
        // the alarm's.
        M12_I05_MedUseNotiDlg dialog = Robolectric.buildActivity(M12_I05_MedUseNotiDlg.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertEquals(ring.getStringExtra("msg"), ((TextView) dialog.findViewById(R.id.txt_m12i05_message)).getText().toString());

        // Snoozing rings again ten minutes from now, on the minute.
        long before = System.currentTimeMillis();
        // Alarms before the snooze; removing them from the list taken afterwards leaves only what
        // the snooze added.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        dialog.findViewById(R.id.btn_m12i05_noti10).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> added = alarms.getScheduledAlarms();
        added.removeAll(set);
        assertEquals(1, added.size());
        long snooze = added.get(0).triggerAtTime;
        // The snooze lies more than nine and at most ten minutes ahead and falls on a whole
        // minute, which fits now + 10 minutes with the seconds dropped.
        assertTrue(snooze > before + 9 * 60000 && snooze <= System.currentTimeMillis() + 10 * 60000 && snooze % 60000 == 0);

        // The dialog's query opens today's list at the reminder's time; its rows carry the dose list.
        M12_I05_MedUseNotiDlg again = Robolectric.buildActivity(M12_I05_MedUseNotiDlg.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        again.findViewById(R.id.btn_m12i05_query).performClick();
        M12_I04_Med_Remind_List today = Host.next(again, M12_I04_Med_Remind_List.class);
        RadioGroup hours = today.findViewById(R.id.rdg_m11i08_medUse);
        // Two radio buttons, one for each reminder time of the day.
        assertEquals(2, hours.getChildCount());
        String time = ring.getStringExtra("msg").substring(0, 5);
        // Opened from the dialog, the list checks the hour of that reminder.
        assertEquals(time, ((RadioButton) today.findViewById(hours.getCheckedRadioButtonId())).getText().toString());
        ListView due = today.findViewById(R.id.lst_m12i04_notices);
        // Only the one medicine has a reminder at that time.
        assertEquals(1, due.getAdapter().getCount());
        due.performItemClick(null, 0, 0);
        // Clicking the row starts a screen that receives the reminder row as the MedicineInfo
        // extra; its dose list has '1' at indices 8 and 18, the two times.
        CMedNotiH row = (CMedNotiH) shadowOf(today).getNextStartedActivity().getSerializableExtra("MedicineInfo");
        assertEquals("000000001000000000100000", row.dosList);

        today.findViewById(R.id.btn_m12i04_delete_all).performClick();
        // Delete-all acts only after its confirmation, and the main looper must run before the
        // list and the alarms update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hours.getChildCount());
        // Deleting every reminder also cancels every alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** The medicine-service menu opens today's list with no time given: the first time is shown. */
    @Test
    public void listWithoutATimeShowsTheFirstTime() {
        SQLiteDatabase db = app.openOrCreateDatabase("Hospital.db", Context.MODE_PRIVATE, null);
        // The table is created first so the rows can go in before any screen opens.
        CMedNotiH.CreateAndAlterNotiHTable(db);
        String from = Screens.rocToday();
        // 12:00 is inserted before 07:30, yet the list checks 07:30, so the time shown first is
        // the earliest, not the first inserted.
        for (String time : new String[] {"1200", "0730"}) {
            // The bag number carries the time so the two rows differ; the start and end dates are
            // both today.
            new CMedNotiH().doDBInsert(db, "0012345" + time, "AMLO05", "Amlodipine", "脈優錠5毫克", time, from, from,
                    "1粒", "QD", "", "Amlodipine 5mg Tab", "每日一次", "N", "", "1", "", "1", "", "N", "", "");
        }
        M12_I04_Med_Remind_List today = Screens.fromRefillMenu("用藥提醒", M12_I04_Med_Remind_List.class);
        RadioGroup hours = today.findViewById(R.id.rdg_m11i08_medUse);
        assertEquals("07:30", ((RadioButton) today.findViewById(hours.getCheckedRadioButtonId())).getText().toString());
        // Only the row at the checked 07:30 is listed.
        assertEquals(1, ((ListView) today.findViewById(R.id.lst_m12i04_notices)).getAdapter().getCount());
    }
}
