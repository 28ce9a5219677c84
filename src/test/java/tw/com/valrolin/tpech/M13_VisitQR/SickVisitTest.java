/*
 * Exercises the visit-pass screens against the StandIn server. The wallet M13_I01 starts the
 * sick-visit form M13_I03 for a result, the form registers the visit on the server, and the wallet
 * shows the new pass and later removes it. Passes are kept as a serialized HashMap of CVisitRQSick
 * in the myVisitQRFile shared preferences, which the tests seed and read back through
 * ObjectSerializer. The questionnaire test reads the answers the server received from
 * StandIn.state. The last test seeds an expired pass to see it dropped when the wallet opens.
 */
package tw.com.valrolin.tpech.M13_VisitQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CVisitRQSick;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/**
 * A sick visit registered through its questionnaire, shown as a pass with the server's QR
 * and removed on the server; then the questionnaire answers TryAppointment sends and the removal
 * of expired passes.
 */
@RunWith(RobolectricTestRunner.class)
public class SickVisitTest {

    /**
     * The installed app, also used to reach the shared preferences that hold the passes.
     */
    private Context app;

    @Before
    public void install() {
        // Each test starts with the app installed, the server running and the screenshot question
        // answered in advance.
        app = Host.install();
        StandIn.ensureStarted();
        app.getSharedPreferences(Constant.SCREENSHOT_SETTING, Context.MODE_PRIVATE).edit().putInt("isEnabled", 1).commit();
    }

    @Test
    public void sickVisitIsRegisteredShownOnItsPageAndRemoved() throws Exception {
        // a pass kept from before, whose key comes first in the store's HashMap, so the new pass is page 1
        String first = "A";
        // A HashMap with 16 buckets puts a key in bucket (h ^ (h >>> 16)) & 15. "A" has hash 65,
        // which gives bucket 1, so the loop tries A0, A1 and so on until a key lands in bucket 0
        // and is iterated first.
        for (int i = 0; ((first.hashCode() ^ (first.hashCode() >>> 16)) & 15) != 0; i++) {
            first = "A" + i;
        }
        HashMap<String, CVisitRQSick> passes = new HashMap<>();
        passes.put(first, pass(0));
        passes.get(first).qrCode = first;
        // The wallet reads the seeded pass from this key when it opens.
        app.getSharedPreferences("myVisitQRFile", Context.MODE_PRIVATE).edit()
                .putString("myVisitQRVisitSick", ObjectSerializer.serialize(passes)).commit();
        M13_I01_VisitQR wallet = Robolectric.buildActivity(M13_I01_VisitQR.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        ((Spinner) wallet.findViewById(R.id.sp_m13i01_reason)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        wallet.findViewById(R.id.button_right_1).performClick();
        // The right button starts the form for a result, and that started intent is reused both to
        // open the form and to return its result.
        ShadowActivity.IntentForResult register = shadowOf(wallet).getNextStartedActivityForResult();

        M13_I03_Visitors_Sick form = openForm(register.intent, "陳大同", "0701A");
        fillVisitor(form, "C100200300", "林訪客");
        form.findViewById(R.id.btn_query).performClick();
        Host.waitUntil(form::isFinishing);
        // The form's result code and intent are handed back to the wallet, which then adds the new
        // pass.
        shadowOf(wallet).receiveResult(register.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        ViewPager pager = wallet.findViewById(R.id.vp_m13i01_qr);
        shadowOf(Looper.getMainLooper()).idle();
        // The kept pass is page 0, so the new one is page 1, tagged sick1.
        assertEquals(1, pager.getCurrentItem());
        View page = pager.findViewWithTag("sick1");
        assertEquals("陳大同", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("COOOOOOOO0", ((TextView) page.findViewById(R.id.btn_p_m13i01_name)).getText().toString());
        ImageView qr = page.findViewById(R.id.img_p_m13i01_qr);
        // The QR is drawn later from the server's answer, so the test waits for a bitmap.
        Host.waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The server holds exactly one visit for this visitor.
        assertEquals(1, visits("C100200300"));

        page.findViewById(R.id.btn_p_m13i01_remove).performClick();
        // Removal asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal completes asynchronously; afterwards the store holds only the kept pass and the
        // server has no visit for this visitor.
        Host.waitUntil(() -> sickPasses().size() == 1);
        assertTrue(sickPasses().containsKey(first));
        assertEquals(0, visits("C100200300"));
    }

    @Test
    public void tryAppointmentSendsTheQuestionnaireAnswers() {
        // The form is opened directly, without the wallet.
        M13_I03_Visitors_Sick form = openForm(new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), "李小美", "0702B");
        fillVisitor(form, "D200300400", "周訪客");
        // Answering no on the symptom block opens its rows, and the second of them is then
        // answered yes.
        answerNo(form, R.string.question_symptom);
        form.findViewById(R.id.str_Symptom2).findViewById(R.id.rb_yes).performClick();
        answerNo(form, R.string.question_travel_history);
        form.findViewById(R.id.str_travel1).performClick();
        // The travel row shows a progress dialog before its choice dialog, so the test waits for a
        // showing dialog that is not the progress one; confirming it gives Str_Travel1 the value
        // checked below.
        Host.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answerNo(form, R.string.question_occupation);
        // Answering yes on the other-occupation row enables the text sent as Str_Occupation6.
        form.findViewById(R.id.rg_occupation_other).findViewById(R.id.rb_yes).performClick();
        ((EditText) form.findViewById(R.id.str_occupation6)).setText("清潔人員");
        answerNo(form, R.string.question_cluster);
        form.findViewById(R.id.str_cluster3).findViewById(R.id.rb_yes).performClick();
        // The cluster date row opens a date dialog; confirming it as shown sends today as
        // Str_Cluster3D.
        form.findViewById(R.id.str_cluster3D).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        form.findViewById(R.id.btn_query).performClick();
        Host.waitUntil(form::isFinishing);

        JsonObject answers = null;
        // The server state lists every visit; the questionnaire of the last visit with this
        // visitor ID is the one taken.
        for (JsonElement v : StandIn.state().getAsJsonArray("visits")) {
            if (v.getAsJsonObject().get("visitorId").getAsString().equals("D200300400")) {
                answers = v.getAsJsonObject().getAsJsonObject("questionnaire");
            }
        }
        Calendar today = Calendar.getInstance();
        // ROC year without padding followed by MMdd, so 2024-03-05 gives 1130305.
        String rocToday = (today.get(Calendar.YEAR) - 1911) + new SimpleDateFormat("MMdd").format(today.getTime());
        // The contact block was never answered, so Str_ContactN stays Y and Str_Contact6 empty;
        // opened rows left alone, such as Str_Symptom1, go as N.
        String[][] expected = {{"Str_SymptomN", "N"}, {"Str_Symptom1", "N"}, {"Str_Symptom2", "Y"}, {"Str_TravelN", "N"},
                {"Str_Travel1", "JP"}, {"Str_OccupationN", "N"}, {"Str_Occupation1", "N"}, {"Str_Occupation6", "清潔人員"},
                {"Str_ContactN", "Y"}, {"Str_Contact6", ""}, {"Str_ClusterN", "N"}, {"Str_Cluster3", "Y"},
                {"Str_Cluster3D", rocToday}, {"Str_Cluster4", "N"}};
        for (String[] e : expected) {
            // The key serves as the assertion message, so a failure names the answer that differs.
            assertEquals(e[0], e[1], answers.get(e[0]).getAsString());
        }
        // The questionnaire holds 32 keys in all, more than the 14 checked.
        assertEquals(32, answers.size());
    }

    @Test
    public void expiredSickPassesAreRemovedOnOpening() throws Exception {
        HashMap<String, CVisitRQSick> passes = new HashMap<>();
        // One pass dated yesterday and one dated today, each keyed by which it is.
        passes.put("expired", pass(-1));
        passes.put("today", pass(0));
        app.getSharedPreferences("myVisitQRFile", Context.MODE_PRIVATE).edit()
                .putString("myVisitQRVisitSick", ObjectSerializer.serialize(passes)).commit();

        // Nothing but opening the wallet touches the store here.
        Robolectric.buildActivity(M13_I01_VisitQR.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();

        // Yesterday's pass is gone, while today's still counts as valid.
        assertEquals(1, sickPasses().size());
        assertTrue(sickPasses().containsKey("today"));
        assertNull(sickPasses().get("expired"));
    }

    /** The registration form as I01 opens it, with the patient, today's date and its first period. */
    private static M13_I03_Visitors_Sick openForm(Intent intent, String patient, String bed) {
        // The question blocks appear asynchronously, so the form is used only once all five are
        // in.
        M13_I03_Visitors_Sick form = Robolectric.buildActivity(M13_I03_Visitors_Sick.class, intent).setup().get();
        LinearLayout questions = form.findViewById(R.id.l_question);
        Host.waitUntil(() -> questions.getChildCount() == 5);
        ((EditText) form.findViewById(R.id.edt_name)).setText(patient);
        ((EditText) form.findViewById(R.id.edt_bed)).setText(bed);
        form.findViewById(R.id.tv_visit_date).performClick();
        // Confirming the date dialog as shown keeps today's date, after which the period spinner
        // fills with two periods.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Spinner period = form.findViewById(R.id.spinner_period);
        Host.waitUntil(() -> period.getAdapter() != null && period.getAdapter().getCount() == 2);
        // Runs pending main-looper work before the form is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Fills the visitor ID and name with the given values and the phone and address with fixed
     * ones.
     */
    private static void fillVisitor(M13_I03_Visitors_Sick form, String id, String name) {
        ((EditText) form.findViewById(R.id.et_visitor_id)).setText(id);
        ((EditText) form.findViewById(R.id.et_visitor_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_visitor_phone)).setText("0911222333");
        ((EditText) form.findViewById(R.id.et_visitor_address)).setText("臺北市中正區公園路1號");
    }

    /** Answers "no" to a block's "none of these", which opens its detail rows. */
    private static void answerNo(M13_I03_Visitors_Sick form, int title) {
        // Every block whose title matches the string has its no answer clicked; a title that
        // matches none clicks nothing.
        LinearLayout questions = form.findViewById(R.id.l_question);
        for (int i = 0; i < questions.getChildCount(); i++) {
            View block = questions.getChildAt(i);
            if (form.getString(title).equals(((TextView) block.findViewById(R.id.tv_title)).getText().toString())) {
                block.findViewById(R.id.q_layout).findViewById(R.id.rb_no).performClick();
            }
        }
    }

    /**
     * Counts the server's visits for this visitor ID, giving 0 when there are none.
     */
    private static int visits(String visitorId) {
        int n = 0;
        for (JsonElement v : StandIn.state().getAsJsonArray("visits")) {
            n += v.getAsJsonObject().get("visitorId").getAsString().equals(visitorId) ? 1 : 0;
        }
        return n;
    }

    /**
     * A pass whose only field set is the visit date, days from today in yyyy/MM/dd; -1 gives
     * yesterday.
     */
    private static CVisitRQSick pass(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        CVisitRQSick p = new CVisitRQSick();
        p.dateAppAD = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
        return p;
    }

    /**
     * Reads the stored passes back; any failure to read or cast becomes an AssertionError, so the
     * test fails with the cause attached.
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, CVisitRQSick> sickPasses() {
        try {
            return (HashMap<String, CVisitRQSick>) ObjectSerializer.deserialize(
                    app.getSharedPreferences("myVisitQRFile", Context.MODE_PRIVATE).getString("myVisitQRVisitSick", ""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
