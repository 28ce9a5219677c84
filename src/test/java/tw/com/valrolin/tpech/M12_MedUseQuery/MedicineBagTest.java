/*
 * Drives the medicine-bag screen M12_I02 under Robolectric in two ways. One way fills the query
 * screen's ID, birthday and visit-date fields; the other scans a bag code. Each then reads the
 * bag's medicine rows and its next-visit footer. A third case builds the bag screen straight from
 * intent extras and checks the message shown when the lookup fails. Dates travel as ROC dates,
 * where the year is the Gregorian year minus 1911.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** The medicine bag, found by ID, birthday and visit date or by the bag's QR code (WS13). */
@RunWith(RobolectricTestRunner.class)
public class MedicineBagTest {

    @Before
    public void setUp() {
        // Every test starts from the same installed app, running server and answered screenshot
        // question, so no prompt gets in the way of the screens.
        Screens.setUp();
    }

    @Test
    public void queryByIdBirthdayAndVisitDateListsTheBagAndItsNextVisits() {
        M12_I01_MedicineInfo_Qry query = Screens.fromRefillMenu("用藥查詢", M12_I01_MedicineInfo_Qry.class);
        ((EditText) query.findViewById(R.id.edt_m12i04_id_num)).setText("a123456789");
        // ROC year 69, 0-based month 2 and day 15 is 15 March of ROC 69, which the bag screen
        // receives as "0690315".
        Screens.pickDate(query, query.findViewById(R.id.btn_m12i04_birthday), 69, 2, 15);
        Calendar today = Calendar.getInstance();
        // The visit date is today, so there is a visit to return; Calendar's 0-based month is
        // passed unchanged because pickDate takes a 0-based month.
        Screens.pickDate(query, query.findViewById(R.id.txt_m12i01_regdate), today.get(Calendar.YEAR) - 1911,
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        query.findViewById(R.id.btn_m12i04_query).performClick();

        // Host.next yields the screen the query started, so the extras checked below are the ones
        // the query screen put in its intent.
        M12_I02_Bag_Med_List bag = Host.next(query, M12_I02_Bag_Med_List.class);
        assertEquals("0690315", bag.getIntent().getStringExtra("birthday"));
        assertEquals(Screens.rocToday(), bag.getIntent().getStringExtra("regData"));
        // The ID was typed in lower case; the query screen passes it on upper-cased.
        assertEquals("A123456789", bag.getIntent().getStringExtra("idNumber"));
        ListView list = bag.findViewById(R.id.elst_m12i02_beg_med_list);
        // Rows arrive asynchronously, so the test waits for at least three before reading any.
        Screens.waitForRows(list, 3);
        assertEquals("脈優錠5毫克", text(list.getAdapter().getView(0, null, list), R.id.txt_m12i02_item_chineseName));
        assertEquals("Metformin HCl", text(list.getAdapter().getView(1, null, list), R.id.txt_m12i02_item_scientificName));

        // The footer lists the two next-visit periods, 21-28 and 49-56 days after the visit.
        ListView nextSee = bag.findViewById(R.id.lst_m12i02_nextsee);
        // Exactly two periods are listed for this visit.
        assertEquals(2, nextSee.getAdapter().getCount());
        String period = text(nextSee.getAdapter().getView(0, null, nextSee), R.id.txt_m12i02_nextsee_item_date);
        // With the visit on today, the first period reads roc(21) + " ~ " + roc(28), each date in
        // yyy/MM/dd form.
        assertEquals(roc(21) + " ~ " + roc(28), period);
    }

    @Test
    public void scannedBagQrCodeOpensTheBag() {
        M12_I02_Bag_Med_List bag = Screens.scanBag("G00123456-1130001");
        // A scanned bag carries an empty ID number, not null.
        assertEquals("", bag.getIntent().getStringExtra("idNumber"));
        ListView list = bag.findViewById(R.id.elst_m12i02_beg_med_list);
        Screens.waitForRows(list, 3);
        assertEquals("庫魯化錠500毫克", text(list.getAdapter().getView(1, null, list), R.id.txt_m12i02_item_chineseName));
    }

    /** WS13's failure codes each end the bag screen with their message. */
    @Test
    public void failedLookupsShowTheServicesReason() {
        // Each case returns the toast that was showing when the bag screen finished: a birthday
        // one day off the one that matched above, a visit date of ROC 100/01/01, and another ID
        // with no medicines.
        assertEquals("以身分證+生日驗證不正確", failedBag("A123456789", "0690316", Screens.rocToday()));
        assertEquals("無資料", failedBag("A123456789", "0690315", "1000101"));
        assertEquals("驗證成功但無藥物資料", failedBag("B223456782", "0720808", Screens.rocToday()));
    }

    private static String failedBag(String id, String birthday, String visit) {
        // Builds the bag screen's intent directly, with the extras the query screen sets, so a
        // failing lookup can be tried without filling the form; bagBarCode is empty, as it is for
        // a lookup by ID.
        Intent intent = new Intent(Host.install(), M12_I02_Bag_Med_List.class).putExtra("birthday", birthday)
                .putExtra("regData", visit).putExtra("idNumber", id).putExtra("bagBarCode", "")
                .putExtra("hospitalID", "G").putExtra("hospitalName", "中興院區");
        M12_I02_Bag_Med_List bag = Robolectric.buildActivity(M12_I02_Bag_Med_List.class, intent).setup().get();
        // The bag screen finishes itself on a failure, and once it has, the latest toast is the
        // one carrying the reason.
        Host.waitUntil(bag::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The ROC date "yyy/MM/dd" that many days from today. */
    static String roc(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are 0-based, hence the +1; 2024-03-05 gives "113/03/05", with the year
        // padded to three digits.
        return String.format("%03d/%02d/%02d", c.get(Calendar.YEAR) - 1911, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
