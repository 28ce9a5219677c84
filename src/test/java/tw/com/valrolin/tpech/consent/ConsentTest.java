package tw.com.valrolin.tpech.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.valrolin.tpech.todo_list.Screens.click;
import static tw.com.valrolin.tpech.todo_list.Screens.dialog;
import static tw.com.valrolin.tpech.todo_list.Screens.launch;
import static tw.com.valrolin.tpech.todo_list.Screens.message;
import static tw.com.valrolin.tpech.todo_list.Screens.open;
import static tw.com.valrolin.tpech.todo_list.Screens.tapRow;
import static tw.com.valrolin.tpech.todo_list.Screens.text;
import static tw.com.valrolin.tpech.todo_list.Screens.type;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.SchemeActivity;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.todo_list.Screens;
import tw.com.valrolin.tpech.utility.AppHelper;

/** Consent forms from the privacy note to the sign link and back, the signed query, signer status. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Application from Screens.install; the return link is resolved through its package manager
     * and the adapter view is built on it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Screens.install();
    }

    /**
     * Waits until the adapter holds exactly count jobs; a different count keeps waiting.
     */
    private static ListView jobs(Activity list, int count) {
        ListView jobs = list.findViewById(R.id.list_view);
        Host.waitUntil(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == count);
        return jobs;
    }

    /** The signer rows of a job row: "name status" each. */
    private static String signers(View job) {
        // Each child of sub_layout adds its name, a space, its status and ";", for example "張文華
        // 已簽名;".
        StringBuilder out = new StringBuilder();
        ViewGroup sub = job.findViewById(R.id.sub_layout);
        for (int i = 0; i < sub.getChildCount(); i++) {
            out.append(text(sub.getChildAt(i), R.id.tv_consent_user)).append(' ')
                    .append(text(sub.getChildAt(i), R.id.tv_consent_user_signature)).append(';');
        }
        return out.toString();
    }

    /** What the browser does with the sign link: sign on its page, then follow its return address. */
    private static String signInBrowser(Uri link) throws Exception {
        // Redirects are not followed, so the 302 itself and its Location header can be read.
        HttpURLConnection post = (HttpURLConnection) new URL(link.toString()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream body = post.getOutputStream()) {
            // The form body repeats the link's own code parameter as "code=…", UTF-8 encoded.
            body.write(("code=" + link.getQueryParameter("code")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    @Test
    public void anUnsignedFormIsSignedThroughItsLinkAndLeavesTheList() throws Exception {
        ConsentPrivate privacy = open(ConsentPrivate.class, new Intent().putExtra("HospitalID", "G")
                .putExtra("HospitalName", "中興院區").putExtra("title", "同意書簽署")
                .putParcelableArrayListExtra("data", AppHelper.Companion.getConsent()));
        click(privacy, R.id.privacy_y);
        ConsentType types = Host.next(privacy, ConsentType.class);
        tapRow(types, R.id.lv_m16i01_func_list, 0);

        ConsentQuery query = Host.next(types, ConsentQuery.class);
        // The plain query hides the health card field; the signed query in the next test uses it.
        assertEquals(View.GONE, query.findViewById(R.id.layout_ic_card).getVisibility());
        type(query, R.id.edt_certificate, "B223456782");
        // Delivers the birthday the way the date dialog's callback would, without showing the
        // picker.
        query.onDialogFragmentClick(1, 0, "72/7/8");
        click(query, R.id.btn_qry);

        // launch keeps the controller so the list can be paused and resumed once the form is
        // signed.
        ActivityController<ConsentQueryList> controller = launch(ConsentQueryList.class, Host.started(query));
        ConsentQueryList list = controller.get();
        ListView jobs = jobs(list, 1);
        View job = jobs.getAdapter().getView(0, null, jobs);
        assertEquals("手術同意書", text(job, R.id.tv_consent_name));
        assertEquals("張文華 已簽名;林美華 未簽名;", signers(job));
        tapRow(list, R.id.list_view, 0);

        // Tapping the job row starts an ACTION_VIEW intent whose data is the sign link.
        Intent browser = Host.started(list);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(signInBrowser(browser.getData())));
        assertEquals("tpechreg://back", back.getDataString());
        // The manifest must route the return address to SchemeActivity, which closes at once when
        // opened.
        assertEquals(SchemeActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        assertTrue(open(SchemeActivity.class, back).isFinishing());

        // After the pause and resume the list loads again; with the only form now signed, it
        // finishes with errMsg "目前無同意書".
        controller.pause().resume();
        Host.waitUntil(list::isFinishing);
        assertEquals("目前無同意書", shadowOf(list).getResultIntent().getStringExtra("errMsg"));
    }

    @Test
    public void theSignedQueryChecksTheHealthCardFirst() {
        // ConsentQueryListType_2 as mTitle selects the signed query, which shows the health card
        // field.
        Intent signed = new Intent().putExtra("mTitle", ConsentQuery.ConsentQueryListType_2);
        ConsentQuery query = open(ConsentQuery.class, signed);
        type(query, R.id.edt_certificate, "A123456789");
        query.onDialogFragmentClick(1, 0, "69/2/15");
        // "0000" is a wrong last four; the list finishes at once and its result is handed back by
        // hand so the query shows the message.
        type(query, R.id.edt_ic_card, "0000");
        click(query, R.id.btn_qry);
        Intent toList = Host.started(query);
        ConsentQueryList refused = open(ConsentQueryList.class, toList);
        Host.waitUntil(refused::isFinishing);
        shadowOf(query).receiveResult(toList, Activity.RESULT_OK, shadowOf(refused).getResultIntent());
        assertEquals("健保卡號末四碼不符", message(dialog()));

        // With "1234" the same query opens a list holding the signed 麻醉同意書 job.
        type(query, R.id.edt_ic_card, "1234");
        click(query, R.id.btn_qry);
        ConsentQueryList list = Host.next(query, ConsentQueryList.class);
        ListView jobs = jobs(list, 1);
        View job = jobs.getAdapter().getView(0, null, jobs);
        assertEquals("麻醉同意書", text(job, R.id.tv_consent_name));
        assertEquals("黃志成 已簽名;王小明 已簽名;", signers(job));
    }

    @Test
    public void aSignerIsSignedOnlyWhenTheStatusSaysComplete() {
        // Three signers: "Completed", "ongoing" and no SIGN_STATUS at all; only the first must
        // read as signed.
        CQueryJob result = new Gson().fromJson("{\"result\":true,\"jobs\":[{\"jobinfo\":{\"TEMP_NAME\":\"x\"},\"jobsignhists\":["
                + "{\"SIGNER_NAME\":\"a\",\"SIGN_STATUS\":\"Completed\"},{\"SIGNER_NAME\":\"b\",\"SIGN_STATUS\":\"ongoing\"},"
                + "{\"SIGNER_NAME\":\"c\"}]}]}", CQueryJob.class);
        // Gives the adapter a parent to build the row against.
        ListView parent = new ListView(app);
        View job = new Consent_Adapter(app, result.getJobs()).getView(0, null, parent);
        assertEquals("a 已簽名;b 未簽名;c 未簽名;", signers(job));
        // Child 1 is signer b, whose unsigned status must carry a red span.
        TextView unsigned = ((ViewGroup) job.findViewById(R.id.sub_layout)).getChildAt(1).findViewById(R.id.tv_consent_user_signature);
        ForegroundColorSpan[] red = ((Spanned) unsigned.getText()).getSpans(0, unsigned.length(), ForegroundColorSpan.class);
        // 0xFFFF0000 is opaque red in ARGB.
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
    }
}
