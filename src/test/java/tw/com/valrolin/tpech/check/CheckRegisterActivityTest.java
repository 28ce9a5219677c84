/*
 * Fills in CheckRegisterActivity for a campus, clicks query and follows the result into
 * RegisterListActivity and then RegisterDetailActivity. Screens.install prepares each test, and
 * rows reads the list once its adapter has items. The W campus path takes an extra step before the
 * list opens, so that test waits for a started activity before taking it. The last test builds the
 * list directly from the extras a query would pass and pauses it at once.
 */
package tw.com.valrolin.tpech.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;

/**
 * Query registrations by certificate and birthday (WS06) → list → detail; the W campus first
 * finds the chart number by ID and birthday (WS22) and lists by chart number.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckRegisterActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    private static CheckRegisterActivity query(String hospId, String hospName) {
        // The campus id and display name are the only extras the query screen is given.
        Intent start = new Intent().putExtra("HOSP_ID", hospId).putExtra("HOSP_NAME", hospName);
        return Robolectric.buildActivity(CheckRegisterActivity.class, start).setup().get();
    }

    /** The list's rows once WS06 has answered, each as "hospital|department|number". */
    static List<String> rows(RegisterListActivity list) {
        // Each adapter item is a String[]; columns 0, 3 and 8 are joined, so a row {"G", …,
        // "家庭醫學科", …, "2"} becomes "G|家庭醫學科|2".
        ListView rows = list.findViewById(android.R.id.list);
        // Waits for at least one item, so a list whose answer is empty never satisfies this wait.
        Host.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String[] row = (String[]) adapter.getItem(i);
            out.add(row[0] + "|" + row[3] + "|" + row[8]);
        }
        return out;
    }

    @Test
    public void listsThePatientsRegistrationsAndOpensOne() {
        CheckRegisterActivity query = query("G", "中興院區");
        ((EditText) query.findViewById(R.id.editText_certificate_0)).setText("F222333444");
        // The month argument is zero-based. 1973, 7, 25 reaches the list as "0620825": 1973 − 1911
        // = 62 padded to "062", index 7 becomes August "08", and the day is "25".
        Screens.pickBirthday(query, 1973, 7, 25);
        query.findViewById(R.id.button_query).performClick();

        RegisterListActivity list = Host.next(query, RegisterListActivity.class);
        assertEquals("0620825", list.getIntent().getStringExtra("PAT_BIRTH"));
        List<String> rows = rows(list);
        assertEquals("[G|家庭醫學科|2, G|家庭醫學科|4]", rows.toString());
        // The count field shows how many rows were listed: 2 here.
        assertEquals("2", ((TextView) list.findViewById(R.id.textView_number)).getText().toString());

        ListView listView = list.findViewById(android.R.id.list);
        // Position 1 is the second row, number 4, which is what the detail screen must show below.
        shadowOf(listView).performItemClick(1);
        // The detail is started for a result, so the list can be updated when it closes.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(RegisterDetailActivity.class.getName(), open.getComponent().getClassName());
        RegisterDetailActivity detail = Robolectric.buildActivity(RegisterDetailActivity.class, open).setup().get();
        assertEquals(2, open.getIntExtra("FROM", 0));
        assertEquals("4", ((TextView) detail.findViewById(R.id.textView_number)).getText().toString());
        assertEquals("李美華", ((TextView) detail.findViewById(R.id.textView_doctor)).getText().toString());
    }

    @Test
    public void theWCampusListsByTheChartNumberItFinds() {
        CheckRegisterActivity query = query("W", "昆明院區");
        ((EditText) query.findViewById(R.id.editText_certificate_0)).setText("H128765431");
        ((EditText) query.findViewById(R.id.editText_pat)).setText("00890123");
        Screens.pickBirthday(query, 1966, 5, 7);
        query.findViewById(R.id.button_query).performClick();

        // The W campus first looks up the chart number, so the list starts later than on other
        // campuses; waiting here keeps Host.next from reading an empty queue.
        Host.waitUntil(() -> shadowOf(query).peekNextStartedActivity() != null);
        RegisterListActivity list = Host.next(query, RegisterListActivity.class);
        // PAT_IDNO now carries the chart number typed above, and PATID_Type is 1 instead of the 0
        // used for a certificate query.
        assertEquals("00890123", list.getIntent().getStringExtra("PAT_IDNO"));
        assertEquals(1, list.getIntent().getIntExtra("PATID_Type", 0));
        assertTrue(rows(list).contains("W|胸腔內科|3"));
    }

    @Test
    public void aListLeftWhileLoadingLoadsWhenTheUserComesBack() {
        // The same extras CheckRegisterActivity would pass for the first test's patient, without
        // going through the query screen.
        Intent start = new Intent().putExtra("PATID_Type", 0).putExtra("PAT_IDNO", "F222333444")
                .putExtra("PAT_BIRTH", "0620825").putExtra("HOSP_ID", "G");
        ActivityController<RegisterListActivity> list = Robolectric.buildActivity(RegisterListActivity.class, start).setup();
        // Pausing right after setup leaves the load unfinished; the rows must still arrive after
        // resume.
        list.pause();
        list.resume();
        assertEquals("[G|家庭醫學科|2, G|家庭醫學科|4]", rows(list.get()).toString());
    }
}
