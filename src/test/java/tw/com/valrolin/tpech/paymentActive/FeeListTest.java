// The fee query and the scan, and the fee list's rules: the scan-code split, the same-chart and
// already-scanned checks, the sum of the ticked fees.
package tw.com.valrolin.tpech.paymentActive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CPayInfo;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.testing.Host;

@RunWith(RobolectricTestRunner.class)
public class FeeListTest extends PayScreens {

    @Test
    public void familyQuickPickQueriesTheUnpaidFeesRemembersTheIdAndShowsAFeeTable() throws Exception {
        // The birthday is stored as yyyyMMdd; the ID screen shows it in ROC years, 1980 − 1911 =
        // 69, hence 民國69/03/15.
        storeMember("A123456789", "王小明", "19800315");
        // With RemindCheck ticked, the query saves the ID and birthday, which the later asserts
        // read back.
        app.getSharedPreferences("SaveUserData", Context.MODE_PRIVATE).edit().putBoolean("RemindCheck", true).commit();
        M10_I02_ID_Enter enter = fromMenu(M10_I02_ID_Enter.class);
        // Clicking the ID field opens the family quick pick; position 0 is the only stored member.
        enter.findViewById(R.id.edt_m10i02_id_num).performClick();
        ListView picks = enter.findViewById(R.id.lv_m10i02_familylist);
        picks.performItemClick(null, 0, 0);
        assertEquals("A123456789", text(enter, R.id.edt_m10i02_id_num));
        assertEquals("民國69/03/15", text(enter, R.id.btn_m10i02_Birthday));

        enter.findViewById(R.id.btn_m10i02_query).performClick();
        // loaded waits until the header text appears, meaning the fee list has finished loading.
        M10_I03_Fee_List fees = loaded(Host.next(enter, M10_I03_Fee_List.class));
        assertEquals("王小明：共3筆待繳費用", text(fees, R.id.textView1));
        // 450 is the two fees that can be ticked, 200 + 250; the third fee is locked and counts
        // for nothing (see the total test).
        assertEquals("450", text(fees, R.id.txt_m10i03_total_fee));
        // The remembered birthday is kept as yyyy/MM/dd, unlike the yyyyMMdd of the family member.
        assertEquals("1980/03/15", app.getSharedPreferences("SaveUserData", Context.MODE_PRIVATE).getString("RemindBirthday", ""));
        // A new ID screen fills in the remembered ID by itself.
        assertEquals("A123456789", fromMenu(M10_I02_ID_Enter.class).<TextView>findViewById(R.id.edt_m10i02_id_num).getText().toString());

        row(fees, 0).findViewById(R.id.btn_m10i03_detail).performClick();
        M10_I05_Pay_Detail detail = Host.next(fees, M10_I05_Pay_Detail.class);
        TableLayout table = detail.findViewById(R.id.TableLayout1);
        // Each row is a label and two amount columns; 合計 200 is 150 + 50 from the third column and
        // equals the 200 the first fee adds to the total.
        String[][] expected = {{"掛號費", "0", "150"}, {"部分負擔", "0", "50"}, {"藥費", "320", "0"}, {"合計", "200", ""}};
        for (int r = 0; r < expected.length; r++) {
            // Data rows sit at even child indexes, so data row r is child 2r.
            TableRow row = (TableRow) table.getChildAt(2 * r);
            for (int c = 0; c < 3; c++) {
                // Column 0 is child 0, and columns 1 and 2 are children 2 and 3; child 1 is not
                // read.
                assertEquals(expected[r][c], ((TextView) row.getChildAt(c == 0 ? 0 : c + 1)).getText().toString());
            }
        }
    }

    /** An unticked 記住 forgets the ID; the query's payer joins the family untyped, and the quick pick lists typed members only. */
    @Test
    public void anUntickedQueryIsForgottenAndTheQuickPickFillsTheListedMember() throws Exception {
        // A member other than the queried ID is stored, so the quick pick can be told apart from
        // what the query adds.
        storeMember("B223456782", "林美華", "19830808");
        M10_I02_ID_Enter enter = fromMenu(M10_I02_ID_Enter.class);
        ((TextView) enter.findViewById(R.id.edt_m10i02_id_num)).setText("A123456789");
        enter.setDate("民國69/03/15", "1980", "19800315");
        // This click leaves 記住 unticked, so the query below must not save the ID.
        enter.findViewById(R.id.cb_m10i02_Remind).performClick();
        enter.findViewById(R.id.btn_m10i02_query).performClick();
        loaded(Host.next(enter, M10_I03_Fee_List.class));

        M10_I02_ID_Enter again = fromMenu(M10_I02_ID_Enter.class);
        // An empty ID on a new screen shows that the query's ID was forgotten.
        assertEquals("", text(again, R.id.edt_m10i02_id_num));
        again.findViewById(R.id.edt_m10i02_id_num).performClick();
        ((ListView) again.findViewById(R.id.lv_m10i02_familylist)).performItemClick(null, 0, 0);
        // The first quick pick entry is the stored member, not A123456789, which the query added
        // without a type.
        assertEquals("B223456782", text(again, R.id.edt_m10i02_id_num));
    }

    @Test
    public void scannedBillsAddUpOnTheFeeList() {
        // Camera permission is granted up front so the scan button starts the scanner at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        M10_I02_ID_Enter enter = fromMenu(M10_I02_ID_Enter.class);
        enter.findViewById(R.id.btnScanCode).performClick();
        M10_I03_Fee_List first = loaded(scanned(enter, "00123456000101"));
        assertEquals(1, list(first).getAdapter().getCount());

        // This button starts another scan from the fee list; scanned reads the intent it started.
        first.findViewById(R.id.button_right_2).performClick();
        M10_I03_Fee_List both = loaded(scanned(first, "00123456000102"));
        assertEquals(2, list(both).getAdapter().getCount());
        // Both bills share chart 00123456, so they add up: 200 + 250 = 450.
        assertEquals("450", text(both, R.id.txt_m10i03_total_fee));
        assertEquals("王小明：共2筆待繳費用", text(both, R.id.textView1));
    }

    @Test
    public void theScanCodeSplitsIntoChartAndClinicNumbers() {
        // A plain code: the chart number is its first eight digits, the clinic number is the whole
        // code, and the type is S.
        Intent shortCode = M10_I02_ID_Enter.getPayInfoByClinicNoIntent(app, HOSP, "00123456000101", "1");
        assertEquals("00123456", shortCode.getStringExtra("chartNo"));
        assertEquals("00123456000101", shortCode.getStringExtra("clinicNo"));
        assertEquals("S", shortCode.getStringExtra("type"));
        // A TPECHPAY code carries slash-separated parts; the clinic number 00234567000101 comes
        // from them and the chart is its first eight digits.
        Intent longCode = M10_I02_ID_Enter.getPayInfoByClinicNoIntent(app, HOSP, "TPECHPAYpay/TPG/2024/00234567000101/450", "1");
        assertEquals("00234567", longCode.getStringExtra("chartNo"));
        assertEquals("00234567000101", longCode.getStringExtra("clinicNo"));
        // A TPECHPAY code without those parts gives an empty clinic number rather than failing.
        assertEquals("", M10_I02_ID_Enter.getPayInfoByClinicNoIntent(app, HOSP, "TPECHPAY-no-parts", "1").getStringExtra("clinicNo"));
        // An empty scan yields no intent at all.
        assertNull(M10_I02_ID_Enter.getPayInfoByClinicNoIntent(app, HOSP, "", "1"));
    }

    @Test
    public void aBillOfAnotherPatientIsRefusedAndTheStoredScansStay() throws Exception {
        // The stored bill is for chart 00123456 and the new scan for chart 00234567, so they
        // belong to different patients.
        M10_I03_Fee_List fees = rescan("00123456000101", "00234567000101");
        dialogWith(R.id.dialog_title, app.getString(R.string.NeedTheSame)).findViewById(R.id.confirm).performClick();
        loaded(fees);
        assertEquals(1, list(fees).getAdapter().getCount());
        // The stored scan list still holds only the first bill; the refused one was not added.
        assertEquals("00123456000101", ((CPayInfo) firstScan()).clinicNo);
    }

    /** The stored scans outlive a screen left with the system Back; rescanning one is refused, and it can still be paid. */
    @Test
    public void aBillScannedAgainIsRefusedAndTheListStaysPayable() throws Exception {
        // The same clinic number is stored and scanned again.
        M10_I03_Fee_List fees = rescan("00567890000101", "00567890000101");
        dialogWith(R.id.dialog_title, app.getString(R.string.DontScanAgain)).findViewById(R.id.confirm).performClick();
        loaded(fees);
        assertEquals(1, list(fees).getAdapter().getCount());

        // Index 1 of the type dialog is credit card.
        payType(fees, 1);
        ((TextView) fees.findViewById(R.id.txt_id_number)).setText("E156789019");
        ((TextView) fees.findViewById(R.id.txt_phone)).setText("0911222333");
        fees.findViewById(R.id.btn_pay).performClick();
        // Set only after the pay click, before the card page is fetched; the finally block resets
        // it so other tests see an issuer that doesn't charge.
        StandIn.set("creditCardPaid", "Y");
        try {
            assertEquals("繳費成功", payOnCardPage(fees));
        } finally {
            StandIn.set("creditCardPaid", "N");
        }
        // A paid list moves on to the paid records screen.
        assertEquals(M10_I06_Query.class.getName(), Host.started(fees).getComponent().getClassName());
        assertTrue(fee("00567890000101").get("paid").getAsBoolean());
    }

    @Test
    public void theTotalFollowsTheTickedFeesAndLeavesLockedOnesOut() {
        // Every fee starts ticked, so the total begins at 450.
        M10_I03_Fee_List fees = feeList("A123456789", "1980/03/15");
        assertEquals("450", text(fees, R.id.txt_m10i03_total_fee));
        View first = row(fees, 0);
        // Unticking the 200 fee leaves 450 − 200 = 250; ticking it again restores 450.
        first.findViewById(R.id.img_m10i03_imageCheck).performClick();
        assertEquals("250", text(fees, R.id.txt_m10i03_total_fee));
        first.findViewById(R.id.img_m10i03_imageCheck).performClick();
        assertEquals("450", text(fees, R.id.txt_m10i03_total_fee));
        // The third fee is locked: its tick leaves the total at 450 and raises the ThisErr dialog.
        row(fees, 2).findViewById(R.id.img_m10i03_imageCheck).performClick();
        assertEquals("450", text(fees, R.id.txt_m10i03_total_fee));
        dialogWith(R.id.dialog_header, app.getString(R.string.ThisErr));
    }

    /** The fee list of scanCode as M10_I02 opens it for a scan result. */
    private static M10_I03_Fee_List scanned(Activity scanning, String scanCode) {
        // The result has to answer the very intent that the scanning screen started.
        Intent scanner = Host.started(scanning);
        shadowOf(scanning).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanCode));
        return Host.next(scanning, M10_I03_Fee_List.class);
    }

    /** Scans scanCode while the scan list kept from before holds stored (no family entry made). */
    private M10_I03_Fee_List rescan(String stored, String scanCode) throws Exception {
        // Builds the stored list from the server's own record of that bill and saves it serialized
        // under myScanFile/myScan, where the fee list keeps its scans.
        ArrayList<CPayInfo> scans = new ArrayList<>();
        scans.add(new CCallWebServices().GetPayInfo2(app, HOSP, "", "", stored, "", "N", "zh-TW", "1")[0]);
        app.getSharedPreferences("myScanFile", Context.MODE_PRIVATE).edit().putString("myScan", ObjectSerializer.serialize(scans)).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        M10_I02_ID_Enter enter = fromMenu(M10_I02_ID_Enter.class);
        enter.findViewById(R.id.btnScanCode).performClick();
        return scanned(enter, scanCode);
    }

    private Object firstScan() throws Exception {
        return ((ArrayList<?>) ObjectSerializer.deserialize(app.getSharedPreferences("myScanFile", Context.MODE_PRIVATE)
                .getString("myScan", null))).get(0);
    }

    private static ListView list(Activity fees) {
        return fees.findViewById(R.id.lst_m10i03_feelist);
    }

    static View row(Activity fees, int position) {
        // Builds the row at that position straight from the adapter, with no view to reuse.
        return list(fees).getAdapter().getView(position, null, list(fees));
    }
}
