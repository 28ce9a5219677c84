// Paying the fee list by bank transfer, credit card, Google Pay and Taiwan Pay.
package tw.com.valrolin.tpech.paymentActive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.nccc.ncpayment.api.NCPGooglePay;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.utility.TWPay;

@RunWith(RobolectricTestRunner.class)
public class PaymentTypesTest extends PayScreens {

    @After
    public void billingBackToUnpaid() {
        // Each test ends by turning the Google Pay test mode off and setting both paid flags back
        // to N, so a success set in one test can't carry into the next.
        NCPGooglePay.setForTest(false, null);
        StandIn.set("creditCardPaid", "N");
        StandIn.set("bankDebitPaid", "N");
    }

    @Test
    public void bankTransferPaysTheTickedFeesWithTheBankFee() throws Exception {
        M10_I03_Fee_List fees = feeList("B223456782", "1983/08/08");
        // The precautions link opens the pay notice; its back button returns RESULT_CANCELED.
        fees.findViewById(R.id.txt_m10i03_precautions).performClick();
        M10_I07_PayNotice notice = Host.next(fees, M10_I07_PayNotice.class);
        assertEquals(app.getString(R.string.PayNotice), text(notice, R.id.textView_title));
        notice.findViewById(R.id.button_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());

        // Index 0 of the type dialog is bank transfer.
        payType(fees, 0);
        fees.findViewById(R.id.tr_m10i03_Bank).performClick();
        Intent pickBank = Host.started(fees);
        // The bank picker is built from the intent the fee list started, so answer can return its
        // pick to the fee list.
        M11_I05_Bank banks = Robolectric.buildActivity(M11_I05_Bank.class, pickBank).setup().get();
        ListView list = banks.findViewById(R.id.list_view);
        // The bank list loads asynchronously; the adapter is null until then.
        Host.waitUntil(() -> list.getAdapter() != null);
        assertEquals("004臺灣銀行", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        answer(fees, pickBank, banks);
        // Picking a bank adds its fee to the ticked fees: 450 + 10 = 460.
        Host.waitUntil(() -> "460".equals(text(fees, R.id.txt_m10i03_total_fee)));
        assertEquals("10", text(fees, R.id.txt_m10i03_bank_fee));

        fees.findViewById(R.id.ck_m10i03_precautions).performClick();
        ((EditText) fees.findViewById(R.id.edt_m10i03_account_id)).setText("12345678901");
        // The server's bank debit will now succeed.
        StandIn.set("bankDebitPaid", "Y");
        fees.findViewById(R.id.btn_pay).performClick();
        // Confirms the alert that the pay button raises before the debit goes through.
        confirm();
        // The success title begins with PaySuccess and ends with "：" and the medicine pickup
        // number checked below.
        String paid = text(dialogWith(R.id.dialog_title, app.getString(R.string.PaySuccess)), R.id.dialog_title);
        dialogWith(R.id.dialog_title, paid).findViewById(R.id.confirm).performClick();

        JsonObject fee = fee("00234567000101");
        assertTrue(fee.get("paid").getAsBoolean());
        assertTrue(paid.endsWith("：" + fee.get("receiveMedicineNo").getAsString()));
        M10_I06_Query record = Host.next(fees, M10_I06_Query.class);
        // Paying saves the typed account and the bank code 004 into the family member.
        assertEquals("12345678901", family().get("B223456782").bankAccount);
        assertEquals("004", family().get("B223456782").bankNo);
        ListView paidList = record.findViewById(R.id.lst_m10i06_feelist);
        Host.waitUntil(() -> paidList.getAdapter() != null);
        assertEquals(2, paidList.getAdapter().getCount());
        paidList.getAdapter().getView(0, null, paidList).findViewById(R.id.btn_m10i06_detail).performClick();
        M10_I05_Pay_Detail receipt = Host.next(record, M10_I05_Pay_Detail.class);
        assertEquals(fee.get("receiptNo").getAsString(), text(receipt, R.id.txt_m10i05_receiptNo1));
        receipt.findViewById(R.id.button_right_2).performClick();
        // The receipt's right button starts a screen that carries the payment hospital id.
        assertEquals(HOSP, Host.started(receipt).getStringExtra("HOSP_ID"));
        record.findViewById(R.id.button_back).performClick();
        assertEquals("中興院區", Host.started(record).getStringExtra("HOSP_NAME"));
    }

    @Test
    public void creditCardPaysOnTheCardPageOnlyWhenTheIssuerCharges() throws Exception {
        M10_I03_Fee_List fees = feeList("F129876548", "1966/11/20");
        payType(fees, 1);
        ((TextView) fees.findViewById(R.id.txt_id_number)).setText("F129876548");
        ((TextView) fees.findViewById(R.id.txt_phone)).setText("0912345678");
        fees.findViewById(R.id.btn_pay).performClick();
        // creditCardPaid is still N here, so the issuer doesn't charge and the fee stays unpaid.
        assertEquals("信用卡授權未完成", payOnCardPage(fees));
        assertFalse(fee("00345678000101").get("paid").getAsBoolean());

        StandIn.set("creditCardPaid", "Y");
        fees.findViewById(R.id.btn_pay).performClick();
        assertEquals("繳費成功", payOnCardPage(fees));
        assertTrue(fee("00345678000101").get("paid").getAsBoolean());
        // After success the next screen receives the paid clinic numbers in clinicNoList.
        assertEquals("00345678000101", Host.started(fees).getStringExtra("clinicNoList"));
    }

    @Test
    public void googlePayPaysWithTheTokenOfTheWallet() throws Exception {
        // Puts Google Pay in test mode with a fixed wallet token.
        NCPGooglePay.setForTest(true, "wallet-token-d");
        M10_I03_Fee_List fees = feeList("D245678908", "1985/11/20");
        // Index 3 is Google Pay; it first asks for the ID in an alert whose EditText find locates.
        payType(fees, 3);
        AlertDialog askId = ShadowAlertDialog.getLatestAlertDialog();
        find(askId.getWindow().getDecorView(), EditText.class).setText("D245678908");
        askId.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String success = app.getString(R.string.PaySuccess);
        // Waits for the server's answer to show the PaySuccess message.
        Host.waitUntil(() -> success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirm();
        assertTrue(fee("00456789000101").get("paid").getAsBoolean());
        assertEquals(M10_I06_Query.class.getName(), Host.started(fees).getComponent().getClassName());
    }

    @Test
    public void taiwanPayHandsTheOrderToTheWalletForm() {
        M10_I03_Fee_List fees = feeList("A123456789", "1980/03/15");
        // Index 2 is Taiwan Pay.
        payType(fees, 2);
        fees.findViewById(R.id.btn_pay).performClick();
        Intent open = Host.started(fees);
        // Finds the twpay order on the server; the loop keeps the last one that matches.
        JsonObject orders = StandIn.state().getAsJsonObject("payment").getAsJsonObject("orders");
        JsonObject order = null;
        for (String id : orders.keySet()) {
            if ("twpay".equals(orders.getAsJsonObject(id).get("kind").getAsString())) {
                order = orders.getAsJsonObject(id);
            }
        }
        // payList joins clinicNo:amount pairs with commas, 200 + 250 = 450.
        assertEquals("00123456000101:200,00123456000102:250", order.get("payList").getAsString());
        String html = open.getStringExtra("html");
        // The wallet form posts to the FISC endpoint, with orderNumber set to the server's order
        // id.
        assertTrue(html.contains("action=\"https://www.focas.fisc.com.tw/FOCAS_WS/API20/QRP/V2/WebToAppReq\""));
        assertTrue(html.contains("name=\"orderNumber\" value=\"" + order.get("orderID").getAsString() + "\""));
        assertEquals("https://webservice.example/pay/twpay/result", TWPay.getTransResUrl(app));

        PayViewer viewer = Robolectric.buildActivity(PayViewer.class, open).setup().get();
        WebView web = viewer.findViewById(R.id.webView_info);
        // PayViewer loads the form as HTML data rather than loading a URL.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The fee stays unpaid, since only the wallet's result would settle it.
        assertFalse(fee("00123456000101").get("paid").getAsBoolean());
    }
}
