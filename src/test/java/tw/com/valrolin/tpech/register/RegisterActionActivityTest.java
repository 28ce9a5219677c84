/*
 * Drives the registration form from its session extras through submit to the detail screen, and
 * checks the booking through Screens.registration. The helpers build a form with an ID already
 * typed in, submit by clicking and idling the main looper, and wait for a started activity before
 * taking the detail screen. Other tests cover the phone prompt on a first visit, the contact
 * fields that PHONE_FLAG Y requires, a refused booking, the ID check for each certificate type,
 * and a birthday taken from the family list.
 */
package tw.com.valrolin.tpech.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valrolin.tpech.MainMenuActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.check.RegisterDetailActivity;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.utility.database.Database;
import tw.com.valrolin.tpech.utility.database.Table;

/**
 * The registration form. WS20 "E" gives the number; the detail then keeps the reminder (local
 * database and alarm); a first visit is asked for a phone (WS15). Then the form's rules: the ID
 * checks per certificate type and the ROC birthday sent to WS20.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActionActivityTest {

    /**
     * Holds the application from Screens.install, which the tests use to open the local database
     * and look up alarms.
     */
    private Application app;

    @Before
    public void install() {
        app = Screens.install();
    }

    /** The extras RegisterTimeDayFragment sends for a session of G's family medicine. */
    static Intent session(int offset, String sect, String noon, String doctor) {
        // offset counts days from today and becomes REG_DATE through Screens.roc. With PHONE_FLAG
        // N the form asks for no contact details; the test that sets it to Y shows the difference.
        return new Intent().putExtra("HOSP_ID", "G").putExtra("HOSP_NAME", "中興院區").putExtra("HDEPT_CODE", "0100")
                .putExtra("HDEPT_NAME", "家庭醫學科").putExtra("DR_CODE", doctor).putExtra("DR_NAME", "王大明")
                .putExtra("SUBDR_CODE", "").putExtra("SUBDR_NAME", "").putExtra("REG_DATE", Screens.roc(offset))
                .putExtra("NOON_CODE", noon).putExtra("SECT_NO", sect).putExtra("NOTICE", "請攜帶健保卡").putExtra("PHONE_FLAG", "N");
    }

    /**
     * Sets the activity up completely, then types the ID into the certificate field used by type
     * 0.
     */
    private static RegisterActionActivity form(Intent session, String id) {
        RegisterActionActivity form = Robolectric.buildActivity(RegisterActionActivity.class, session).setup().get();
        ((EditText) form.findViewById(R.id.editText_certificate_0)).setText(id);
        return form;
    }

    private static void submit(RegisterActionActivity form) {
        form.findViewById(R.id.button_register).performClick();
        // Idling lets the posted work and any dialog run before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RegisterDetailActivity detail(RegisterActionActivity form) {
        // The booking answer arrives later, so the helper waits until the form has started an
        // activity before Host.next takes it.
        Host.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return Host.next(form, RegisterDetailActivity.class);
    }

    @Test
    public void registersAndKeepsAReminderBeforeTheSession() {
        RegisterActionActivity form = form(session(5, "101", "1", "D1001"), "A123456789");
        // The month is zero-based, so 2 means March. The label shows ROC year 69, which is 1980
        // minus 1911.
        Screens.pickBirthday(form, 1980, 2, 15);
        assertEquals("民國69/03/15", ((TextView) form.findViewById(R.id.textView_birth)).getText().toString());
        submit(form);
        RegisterDetailActivity detail = detail(form);
        assertNull(form.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment3"));

        JsonObject booked = Screens.registration("00123456", Screens.roc(5), "101");
        // WS20 receives the birthday as a three-digit ROC year followed by month and day, so
        // 1980-03-15 becomes 0690315.
        assertEquals("0690315", booked.get("PAT_BIRTH").getAsString());
        String seq = booked.get("REG_SEQ").getAsString();
        assertEquals(seq, ((TextView) detail.findViewById(R.id.textView_number)).getText().toString());
        assertEquals(detail.getString(R.string.register_done), ((TextView) detail.findViewById(R.id.textView_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.textView_remindTime)).getText().toString().endsWith(" 07:30"));

        // The reminder row is keyed by hospital, department, section, noon, date and the issued
        // number. The alarm key joins these same six strings with no separator between them.
        String[] key = {"G", "0100", "101", "1", Screens.roc(5), seq};
        assertNotNull(new Database(app).search("register", Table.QUERY_COLUMNS, key));
        assertNotNull(Screens.alarm(app, String.join("", key)));

        detail.findViewById(R.id.button_confirm).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstVisitIsAskedForAMobilePhone() {
        RegisterActionActivity form = form(session(6, "101", "1", "D1001"), "B224466880");
        Screens.pickBirthday(form, 1990, 6, 1);
        submit(form);
        RegisterDetailActivity detail = detail(form);
        // This ID is handled as a first visit: the detail screen gets IS_FIRST true and asks for a
        // mobile phone.
        assertTrue(detail.getIntent().getBooleanExtra("IS_FIRST", false));

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The phone field is the first child of the frame that holds the dialog's custom view.
        EditText phone = (EditText) ((FrameLayout) shadowOf(ask).getView()).getChildAt(0);
        // A number starting with 02 is refused with PhoneFormatWrong, and after that message the
        // prompt appears again, so the test fetches the latest dialog once more.
        phone.setText("0212345678");
        Screens.press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(detail.getString(R.string.PhoneFormatWrong), Screens.alertMessage());
        Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) shadowOf(ask).getView()).getChildAt(0)).setText("0912345678");
        Screens.press(ask, AlertDialog.BUTTON_POSITIVE);
        String chartNo = Screens.chartNo("B224466880");
        // The test looks up the chart number for the new ID, then waits until the booked record
        // holds the mobile number.
        Host.waitUntil(() -> "0912345678".equals(Screens.registration(chartNo, Screens.roc(6), "101").get("CELLPHONE").getAsString()));
    }

    @Test
    public void aSessionAskingForContactDetailsGetsThem() {
        int offset = 1;
        // Day values 6 and 7 are Saturday and Sunday, so the loop moves the date forward until it
        // falls on a weekday.
        while (LocalDate.now().plusDays(offset).getDayOfWeek().getValue() > 5) {
            offset++;
        }
        // PHONE_FLAG Y makes the form require a visitor name, phone, area and address before it
        // will book.
        Intent eyes = session(offset, "501", "1", "D1007").putExtra("HDEPT_CODE", "0500").putExtra("PHONE_FLAG", "Y");
        RegisterActionActivity form = form(eyes, "E120433117");
        Screens.pickBirthday(form, 1980, 8, 30);
        ((EditText) form.findViewById(R.id.et_visitor_name)).setText("吳建宏");
        ((EditText) form.findViewById(R.id.et_visitor_phone)).setText("0922333444");
        submit(form);
        // The first submit has no area chosen, so it is stopped with a toast that shows the area
        // field's hint.
        assertEquals(((TextView) form.findViewById(R.id.tv_visitor_area)).getHint(), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_visitor_area).performClick();
        // Accepting the area dialog without changing its choice fills the field with the district
        // that was already selected.
        Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("臺北市中正區", ((TextView) form.findViewById(R.id.tv_visitor_area)).getText().toString());
        ((EditText) form.findViewById(R.id.et_visitor_address)).setText("仁愛路一段1號");
        submit(form);

        RegisterDetailActivity detail = detail(form);
        // The default passed here is true, so a false result proves the detail screen was told not
        // to show its dialog.
        assertFalse(detail.getIntent().getBooleanExtra("IS_SHOW_REG_DIALOG", true));
        JsonObject booked = Screens.registration("00901234", Screens.roc(offset), "501");
        // The address that is sent is the area text followed directly by the street address.
        assertEquals("臺北市中正區仁愛路一段1號", booked.get("ADDRESS").getAsString());
        assertEquals("0922333444", booked.get("CELLPHONE").getAsString());
    }

    @Test
    public void aRefusedRegistrationShowsTheReasonAndFreesTheScreen() {
        RegisterActionActivity form = form(session(2, "102", "2", "D1002"), "A123456789");
        Screens.pickBirthday(form, 1980, 2, 15);
        submit(form);
        // The booking for section 102 at noon 2 is refused, and the reason from the answer is
        // shown in the dialog tagged AlertDialogFragment0.
        AlertDialog reason = Screens.dialog(form, "AlertDialogFragment0");
        assertEquals("本診次停診，無法掛號。", ((TextView) reason.findViewById(android.R.id.message)).getText().toString());
        Host.waitUntil(() -> form.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment3") == null);
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void eachCertificateTypeHasItsCheck() {
        RegisterActionActivity form = form(session(5, "101", "1", "D1001"), "");
        Spinner type = form.findViewById(R.id.spinner_certificate);
        String[][] badAndGood = {{"A123456788", "a123456789"}, {"1234567", "12345678"}, {"A1234567", "A12345678"},
                {"A12345678B", "AB12345678"}};
        int[] fields = {R.id.editText_certificate_0, R.id.editText_certificate_1, R.id.editText_certificate_2, R.id.editText_certificate_3};
        for (int i = 0; i < fields.length; i++) {
            // Selecting a type switches which certificate field is used, and idling lets the
            // selection listener run before the field is looked up.
            type.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            EditText field = form.findViewById(fields[i]);
            field.setText(badAndGood[i][0]);
            form.findViewById(R.id.button_register).performClick();
            assertEquals("type " + i, form.getString(R.string.certificate_error), ShadowToast.getTextOfLatestToast());
            field.setText(badAndGood[i][1]);
            form.findViewById(R.id.button_register).performClick();
            // The good ID passes the check, and because no birthday was picked, the next check
            // fails with input_birthday. Each pair contrasts a bad and a good ID: for type 0 a
            // wrong last digit against a lowercase first letter; for types 1 and 2 one digit too
            // few; for type 3 a trailing letter against two leading letters.
            assertEquals("type " + i, form.getString(R.string.input_birthday), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aBirthdayFromTheFamilyListIsSentAsARocDate() {
        RegisterActionActivity form = form(session(7, "101", "1", "D1001"), "");
        form.findViewById(R.id.btn_family).performClick();
        Intent family = shadowOf(form).getNextStartedActivity();
        // Replays the family list's result under request code 223, with the birthday given as
        // yyyyMMdd.
        shadowOf(form).receiveResult(family, 223, new Intent().putExtra("idNumber", "A123456789")
                .putExtra("birthday", "19800315").putExtra("idType", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A123456789", ((EditText) form.findViewById(R.id.editText_certificate_0)).getText().toString());
        submit(form);
        detail(form);
        // The family birthday 19800315 is sent in the same ROC form as a picked date, 0690315.
        assertEquals("0690315", Screens.registration("00123456", Screens.roc(7), "101").get("PAT_BIRTH").getAsString());
    }
}
