/*
 * Drives the refill screens end to end and checks the rules behind them. One path books a refill:
 * the menu's notices dialog, the ID and birthday query, the list, the detail and the finish
 * screen. Another path queries a booking, sets its reminder and cancels it. A third checks each
 * certificate type's ID check, and a fourth checks how the reminder time is chosen. Screens are
 * chained by building each next activity from the intent the previous one started. Bookings are
 * checked in the chronic bookings array of StandIn.state(), and reminders in the shadowed
 * AlarmManager's scheduled alarms.
 */
package tw.com.valrolin.tpech.M16_Refill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.valrolin.tpech.todo_list.Screens.click;
import static tw.com.valrolin.tpech.todo_list.Screens.dialog;
import static tw.com.valrolin.tpech.todo_list.Screens.message;
import static tw.com.valrolin.tpech.todo_list.Screens.open;
import static tw.com.valrolin.tpech.todo_list.Screens.tapRow;
import static tw.com.valrolin.tpech.todo_list.Screens.text;
import static tw.com.valrolin.tpech.todo_list.Screens.type;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronic;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfo;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfoNoti;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicOrder;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicOrderDetail;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CExeChronic;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.todo_list.Screens;
import tw.com.valrolin.tpech.utility.notify.AlarmReceiver;

/** Refill booking with its reminder, booking query and cancel, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RefillTest {

    /**
     * The application from Screens.install(), used in every test for system services and the
     * notice database.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Screens.install();
    }

    /**
     * The refill menu is given the prefix "Hospital" and the screens opened directly are given
     * "hospital", so each screen receives its extras under the key case it reads.
     */
    private static Intent hospital(String key) {
        return new Intent().putExtra(key + "ID", "G").putExtra(key + "Name", "中興院區");
    }

    /**
     * The scheduled list of this shadow shows whether a reminder alarm is currently set or was
     * cancelled.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns true only when some booking's SHEET_PRINT_NO equals the given number exactly; with
     * an empty bookings array it returns false.
     */
    private static boolean booked(String sheetPrintNo) {
        for (JsonElement b : StandIn.state().getAsJsonObject("chronic").getAsJsonArray("bookings")) {
            if (sheetPrintNo.equals(b.getAsJsonObject().get("SHEET_PRINT_NO").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row 0 of the menu shows the notices dialog first, and only its positive button leads on to
     * CM16I02.
     */
    @Test
    public void bookingAfterTheNoticesSetsAReminderThatOpensTheRefillMenu() {
        CM16I01_Refill_Main menu = open(CM16I01_Refill_Main.class, hospital("Hospital"));
        tapRow(menu, R.id.lv_m16i01_func_list, 0);
        AlertDialog notices = dialog();
        assertEquals("慢箋預約須於領藥日前一天完成。\n領藥時請攜帶健保卡及慢性病連續處方箋。", message(notices));
        notices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CM16I02_AskRefill ask = Host.next(menu, CM16I02_AskRefill.class);
        type(ask, R.id.editText_certificate_0, "A123456789");
        // The birthday is handed over in ROC y/M/d form through the date-fragment callback, so the
        // picker itself is not driven.
        ask.onDialogFragmentClick(1, 0, "69/2/15");
        click(ask, R.id.button_query);

        CM16I03_RefillList list = Host.next(ask, CM16I03_RefillList.class);
        tapRow(list, R.id.lv_m16i03_chronic, 0);
        CM16I04_RefillDetail detail = Host.next(list, CM16I04_RefillDetail.class);
        assertEquals("02", text(detail, R.id.txt_m16i04_sheet_no));
        type(detail, R.id.edt_m16i04_cellphone, "0912345678");
        click(detail, R.id.btn_m16i04_confirm);

        CM16I08_ChronicRegFinish finish = Host.next(detail, CM16I08_ChronicRegFinish.class);
        // The booking has reached the shared state, and the pickup number shown is R followed by
        // exactly three digits.
        assertTrue(booked("G1140100001"));
        assertTrue(text(finish, R.id.txt_m16i08_pha_num).matches("R\\d{3}"));
        ((ToggleButton) finish.findViewById(R.id.tb_m16i08_remind)).setChecked(true);
        // Confirming with the reminder toggle on schedules the alarm and returns to the query
        // screen.
        click(finish, R.id.btn_m16i08_confirm);
        Host.next(finish, CM16I02_AskRefill.class);

        // Exactly one alarm must exist; it is not delivered by itself here, so its saved intent is
        // passed to AlarmReceiver directly.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        Intent fired = shadowOf(set.get(0).operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is what a tap would start; opening the menu with it
        // must show the same notices again.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        CM16I01_Refill_Main fromReminder = open(CM16I01_Refill_Main.class, tap);
        tapRow(fromReminder, R.id.lv_m16i01_func_list, 0);
        assertTrue(message(dialog()).contains("領藥時請攜帶健保卡"));

        ((ToggleButton) finish.findViewById(R.id.tb_m16i08_remind)).setChecked(false);
        // Confirming the still-open finish screen with the toggle off must cancel the alarm and
        // leave none scheduled.
        click(finish, R.id.btn_m16i08_confirm);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * The reminder set on a queried booking must still show as on when the screen is reopened, and
     * cancelling the booking must remove both the booking and its alarm.
     */
    @Test
    public void aCancelledBookingLeavesTheOrderQueryAndItsReminder() {
        CM16I01_Refill_Main menu = open(CM16I01_Refill_Main.class, hospital("Hospital"));
        tapRow(menu, R.id.lv_m16i01_func_list, 1);
        CM16I05_ChronicRegQry query = Host.next(menu, CM16I05_ChronicRegQry.class);
        type(query, R.id.edt_m16i05_certificate_0, "B223456782");
        query.onDialogFragmentClick(1, 0, "72/7/8");
        click(query, R.id.btn_m16i05_qry);

        // The detail intent is kept so the detail screen can be rebuilt from it twice.
        Intent toDetail = Host.started(query);
        CM16I07_ChronicOrderDetail detail = open(CM16I07_ChronicOrderDetail.class, toDetail);
        assertEquals("R007", text(detail, R.id.txt_m16i07_pha_num));
        ((ToggleButton) detail.findViewById(R.id.tb_m16i07_remind)).setChecked(true);
        click(detail, R.id.btn_m16i07_confirm);
        assertEquals(1, alarms().getScheduledAlarms().size());

        // The same intent is opened again; the toggle comes up on, reflecting the reminder saved
        // by the previous confirm.
        detail = open(CM16I07_ChronicOrderDetail.class, toDetail);
        assertTrue(((ToggleButton) detail.findViewById(R.id.tb_m16i07_remind)).isChecked());
        click(detail, R.id.btn_m16i07_cancel);
        AlertDialog done = dialog();
        assertEquals("您的慢箋預約已取消", message(done));
        assertFalse(booked("G1140100003"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the cancel message returns to the query screen, and querying again then finds
        // no booking.
        Host.next(detail, CM16I05_ChronicRegQry.class);

        click(query, R.id.btn_m16i05_qry);
        Host.waitUntil(() -> message(dialog()).contains("查無慢箋預約資料"));
    }

    /**
     * Each case is {spinner position, typed ID, text expected in the dialog}. Every case must stop
     * at a dialog, and no case may start an activity.
     */
    @Test
    public void theIdOfEachCertificateTypeIsCheckedBeforeTheQuery() {
        CM16I02_AskRefill ask = open(CM16I02_AskRefill.class, hospital("hospital"));
        Spinner types = ask.findViewById(R.id.spinner_certificate);
        String[][] cases = {
                {"0", "", "欠缺資料"},
                {"0", "A123456788", ask.getString(R.string.certificate_error)},
                {"2", "30891234", ask.getString(R.string.certificate_error)},
                {"3", "1A23456789", ask.getString(R.string.certificate_error)},
                {"3", "AB12345678", ask.getString(R.string.input_birthday)},
                {"1", "", "欠缺資料"}};
        int[] fields = {R.id.editText_certificate_0, R.id.editText_certificate_1, R.id.editText_certificate_2, R.id.editText_certificate_3};
        for (String[] c : cases) {
            int position = Integer.parseInt(c[0]);
            types.setSelection(position);
            // Selecting a type shows that type's own ID field; the test waits for it before typing
            // into it.
            Host.waitUntil(() -> ask.findViewById(fields[position]).getVisibility() == View.VISIBLE);
            type(ask, fields[position], c[1]);
            click(ask, R.id.button_query);
            AlertDialog shown = dialog();
            // The expected text may be in the title or in the message, so both are joined and
            // searched; the typed ID labels a failure.
            assertTrue(c[1], (shadowOf(shown).getTitle() + message(shown)).contains(c[2]));
            // Dismissing the dialog makes the next case's dialog the newest one that dialog()
            // finds.
            shown.dismiss();
        }
        // No case, including the one that only asks for a birthday, starts the next screen.
        assertTrue(shadowOf(ask).peekNextStartedActivity() == null);
    }

    /**
     * With no saved reminder row, CM16I07 shows the booking date at 09:00 and hides the saved-time
     * row. After a row is inserted, it shows that row's time and the row itself. CM16I08 starts
     * from its BOOK_DATE at 08:00.
     */
    @Test
    public void theReminderStartsFromTheBookingDateOrTheSavedTime() {
        SQLiteDatabase db = app.openOrCreateDatabase(CChronicInfoNoti.DB_NAME, Context.MODE_PRIVATE, null);
        // The notice table must exist before CM16I07 reads it when it opens.
        CChronicInfoNoti.CreateChronicNotiTable(db);
        CChronicOrder order = new CChronicOrder();
        CChronicOrderDetail booking = new CChronicOrderDetail();
        booking.SHEET_PRINT_NO = "X1";
        booking.SHEET_NO = "01";
        booking.BOOK_DATE = "1150310";
        order.ChronicDetailList = new CChronicOrderDetail[] {booking};
        // The whole order travels as one extra, together with the index of the booking to show.
        Intent toDetail = hospital("hospital").putExtra("ChronicOrder", order).putExtra("position", 0);
        CM16I07_ChronicOrderDetail detail = open(CM16I07_ChronicOrderDetail.class, toDetail);
        // The shown year is the ROC year of BOOK_DATE plus 1911, followed by its month and day and
        // 09:00.
        assertEquals("2026/03/10 09:00", text(detail, R.id.txt_m16i07_remind_time));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_m16i07_dt_noti).getVisibility());

        // The row matches the booking by SHEET_PRINT_NO and SHEET_NO; its time is written as
        // yyyyMMddHHmm and shown as yyyy/MM/dd HH:mm.
        CChronicInfoNoti.doDBInsert(db, "X1", "01", "202603091830");
        // The screen is opened anew so that it reads the row just inserted.
        detail = open(CM16I07_ChronicOrderDetail.class, toDetail);
        assertEquals("2026/03/09 18:30", text(detail, R.id.txt_m16i07_remind_time));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_m16i07_dt_noti).getVisibility());

        CChronicInfo info = new CChronicInfo();
        CChronic rx = new CChronic();
        info.ChronicDetailList = new CChronic[] {rx};
        CExeChronic done = new CExeChronic();
        done.REG_DATE = "1150301";
        done.BOOK_DATE = "1150310";
        // Besides the executed booking, the finish screen needs a prescription list with an entry
        // at the given position.
        CM16I08_ChronicRegFinish finish = open(CM16I08_ChronicRegFinish.class, hospital("hospital")
                .putExtra("ExeChromicInfo", done).putExtra("ChronicInfo", info).putExtra("position", 0));
        assertEquals("2026/03/10 08:00", text(finish, R.id.txt_m16i08_remind_time));
        // The booking date line keeps the ROC year and puts 民國 in front of it.
        assertEquals("民國115/03/10", text(finish, R.id.txt_m16i08_book_date));
    }
}
