/*
 * Pays a one-item meal order from Meals.payOne on CM15I02_PayInfo in four ways and checks the
 * order record in the "fmsOrders" array of StandIn.state(). Bank transfer picks a bank through
 * M11_I05_Bank. Card payment goes through PayViewer and a redirect from the pay page. Google Pay
 * runs with NCPGooglePay in its test mode, and Taiwan Pay starts PayViewer with a form and closes
 * on a local broadcast. Confirmation dialogs are answered with Meals.press, and
 * debitsBackToRefused resets bankDebitPaid after every test.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tw.com.nccc.ncpayment.api.NCPGooglePay;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter;
import tw.com.valrolin.tpech.paymentActive.M11_I05_Bank;
import tw.com.valrolin.tpech.paymentActive.PayViewer;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/** Paying a meal order by bank transfer, card (PayViewer), Google Pay or the Taiwan Pay hand-off. */
@RunWith(RobolectricTestRunner.class)
public class MealPaymentTest {

    @Before
    public void install() {
        Meals.install();
    }

    @After
    public void debitsBackToRefused() {
        // Runs after each test even when it fails, so a "Y" left by the bank transfer test does
        // not carry into the next test.
        StandIn.set("bankDebitPaid", "N");
    }

    @Test
    public void bankTransferPaysAndShowsTheReceipt() {
        CM15I02_PayInfo pay = Meals.payOne();
        pay.findViewById(R.id.tr_m15i02_Bank).performClick();
        ShadowActivity.IntentForResult bank = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(M11_I05_Bank.class.getName(), bank.intent.getComponent().getClassName());
        // Passes a bank choice back to the pay screen as if M11_I05_Bank had returned it.
        shadowOf(pay).receiveResult(bank.intent, Activity.RESULT_OK,
                new Intent().putExtra("BankNo", "004").putExtra("BankName", "臺灣銀行"));
        ((CheckBox) pay.findViewById(R.id.ck_m10i03_precautions)).setChecked(true);
        ((EditText) pay.findViewById(R.id.edt_m15i02_account_id)).setText("04012345678901");
        // Turned on just before sending, so only this payment's debit goes through.
        StandIn.set("bankDebitPaid", "Y");
        pay.findViewById(R.id.btn_m15i02_SendOrderStep1).performClick();
        assertEquals("120", ((TextView) Meals.dialog().findViewById(R.id.txt_m15i02_dlg_price_total)).getText().toString());
        Meals.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("繳費完成", Meals.message(Meals.dialog()));
        Meals.press(DialogInterface.BUTTON_POSITIVE);

        CM15I03_Finish_Order receipt = Robolectric.buildActivity(CM15I03_Finish_Order.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        String orderId = ((TextView) receipt.findViewById(R.id.txt_m15i03_order_number)).getText().toString();
        assertEquals("paid", order(orderId).get("status").getAsString());
        assertEquals("120", ((TextView) receipt.findViewById(R.id.txt_m15i03_order_price)).getText().toString());
        // The receipt list has one row more than the ordered items, so count minus one gives the
        // single ordered line.
        assertEquals(1, ((ListView) receipt.findViewById(R.id.lst_m15i03_data)).getAdapter().getCount() - 1);
        receipt.findViewById(R.id.btn_m15i03_finished).performClick();
        Intent back = shadowOf(receipt).getNextStartedActivity();
        assertEquals(M10_I02_ID_Enter.class.getName(), back.getComponent().getClassName());
        assertEquals("TPG", back.getStringExtra("HOSP_ID"));
    }

    @Test
    public void cardPaymentIsPaidOnlyWhenThePayPageApprovesIt() throws Exception {
        CM15I02_PayInfo pay = Meals.payOne();
        // Picks item 1 of three offered pay types.
        choosePayType(pay, 1, 3);
        ((EditText) pay.findViewById(R.id.txt_id_number)).setText("A123456789");
        ((EditText) pay.findViewById(R.id.txt_phone)).setText("0912345678");
        pay.findViewById(R.id.btn_m15i02_SendOrderStep1).performClick();
        Meals.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult card;
        // Earlier starts are taken and discarded until the one for PayViewer appears.
        do {
            // Starts recorded earlier (the pay screen's own) come first.
            Host.waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
            card = shadowOf(pay).getNextStartedActivityForResult();
        } while (!PayViewer.class.getName().equals(card.intent.getComponent().getClassName()));
        String payUrl = card.intent.getStringExtra("URL");
        String orderId = Uri.parse(payUrl).getQueryParameter("orderID");
        // The order stays unpaid until the pay page approves it.
        assertEquals("unpaid", order(orderId).get("status").getAsString());

        // Marks this orderId as approved before the viewer loads the pay page.
        StandIn.set("fmsCardApproved", orderId);
        PayViewer viewer = Robolectric.buildActivity(PayViewer.class, card.intent).setup().get();
        // Gives the viewer a calling activity, as when it is started for a result.
        shadowOf(viewer).setCallingActivity(new ComponentName(pay, CM15I02_PayInfo.class));
        WebView web = viewer.findViewById(R.id.webView_info);
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
        // the browser's part: the pay page sends it on to the return address
        HttpsURLConnection page = (HttpsURLConnection) new URL(payUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the return address, can
        // be read and passed to onPageStarted as a browser would.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);

        assertTrue(viewer.isFinishing());
        shadowOf(pay).receiveResult(card.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("繳費完成", Meals.message(Meals.dialog()));
        Meals.press(DialogInterface.BUTTON_POSITIVE);
        // The receipt intent carries the same orderId the pay URL held.
        assertEquals(orderId, shadowOf(pay).getNextStartedActivity().getStringExtra("orderId"));
        assertEquals("paid", order(orderId).get("status").getAsString());
    }

    @Test
    public void googlePayThroughTheBillingStandInPays() {
        // Test mode is switched off in the finally block, so a failure does not leave it on for
        // other tests.
        NCPGooglePay.setForTest(true, "nccc-token-1");
        try {
            CM15I02_PayInfo pay = Meals.payOne();
            // Picks item 3 of four offered types.
            choosePayType(pay, 3, 4);
            pay.findViewById(R.id.btn_m15i02_SendOrderStep1).performClick();
            Meals.press(DialogInterface.BUTTON_POSITIVE);
            ((EditText) find(Meals.dialog().getWindow().getDecorView(), EditText.class)).setText("A123456789");
            Meals.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("繳費完成", Meals.message(Meals.dialog()));
            Meals.press(DialogInterface.BUTTON_POSITIVE);
            String orderId = shadowOf(pay).getNextStartedActivity().getStringExtra("orderId");
            // Checks the payment method and the status in one assertion: googlepay, then paid.
            assertEquals("googlepay paid", order(orderId).get("method").getAsString() + " " + order(orderId).get("status").getAsString());
        } finally {
            NCPGooglePay.setForTest(false, null);
        }
    }

    @Test
    public void taiwanPayHandsOffToThePaymentPage() {
        CM15I02_PayInfo pay = Meals.payOne();
        // Picks item 2 of three offered types.
        choosePayType(pay, 2, 3);
        pay.findViewById(R.id.btn_m15i02_SendOrderStep1).performClick();
        Meals.press(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayViewer.class.getName(), viewer.getComponent().getClassName());
        String result = viewer.getStringExtra("infoUrl");
        // The infoUrl given to the viewer is also saved as transResUrl in twPayInfo, and its
        // orderID is still unpaid.
        assertEquals(result, pay.getSharedPreferences("twPayInfo", Context.MODE_PRIVATE).getString("transResUrl", ""));
        assertEquals("unpaid", order(Uri.parse(result).getQueryParameter("orderID")).get("status").getAsString());
        assertTrue(viewer.getStringExtra("html").contains("<form name=\"twpay\""));

        // the Taiwan Pay return closes the payment screen
        LocalBroadcastManager.getInstance(pay).sendBroadcast(new Intent("taipei.gov.tpech.twpay.callback"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    /** Picks a pay type in the pay type dialog, which offers the given number of types. */
    private static void choosePayType(CM15I02_PayInfo pay, int which, int offered) {
        pay.findViewById(R.id.txt_pay_type).performClick();
        AlertDialog types = (AlertDialog) Meals.dialog();
        assertEquals(offered, types.getListView().getAdapter().getCount());
        // Clicks with no view, using which as both the position and the id.
        types.getListView().performItemClick(null, which, which);
    }

    /**
     * Linear search of fmsOrders by orderId; throws AssertionError when no record matches.
     */
    private static com.google.gson.JsonObject order(String orderId) {
        for (JsonElement o : StandIn.state().getAsJsonArray("fmsOrders")) {
            if (o.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return o.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, or null; views that
     * are not ViewGroups end the loop at once.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
