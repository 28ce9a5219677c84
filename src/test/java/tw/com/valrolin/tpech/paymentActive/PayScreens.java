// What the payment and settings tests share: the installed app with the stand-in server, the
// hand-over from one screen to the next, the fee list as the ID query opens it, dialogs, and the
// server's fees.
package tw.com.valrolin.tpech.paymentActive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

abstract class PayScreens {
    /** The payment hospital of the 中興 campus, as the main menu formats PaymentPrefix. */
    static final String HOSP = "TPG";

    Application app;

    @Before
    public void installApp() {
        app = Host.install();
        StandIn.ensureStarted();
        // The user answered the screenshot question before.
        app.getSharedPreferences("SCREENSHOT_SETTING", Context.MODE_PRIVATE).edit().putInt("isEnabled", 1).commit();
    }

    /** A screen as the main menu starts it: payment hospital id and campus name. */
    static <T extends Activity> T fromMenu(Class<T> type) {
        Intent intent = new Intent().putExtra("HOSP_ID", HOSP).putExtra("HOSP_NAME", "中興院區").putExtra("fun", "query");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the screen that from started (request) back to from. */
    static void answer(Activity from, Intent request, Activity answered) {
        shadowOf(from).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** The fee list after it loaded, as the ID query of M10_I02 opens it (remembered ID and birthday). */
    M10_I03_Fee_List feeList(String idNumber, String birthday) {
        app.getSharedPreferences("SaveUserData", Context.MODE_PRIVATE).edit().putString("RemindIDNumber", idNumber)
                .putString("RemindBirthday", birthday).commit();
        M10_I02_ID_Enter enter = fromMenu(M10_I02_ID_Enter.class);
        enter.findViewById(R.id.btn_m10i02_query).performClick();
        return loaded(Host.next(enter, M10_I03_Fee_List.class));
    }

    static M10_I03_Fee_List loaded(M10_I03_Fee_List fees) {
        Host.waitUntil(() -> text(fees, R.id.textView1).length() > 0);
        return fees;
    }

    /** Picks a payment type in the dialog of the type field. */
    static void payType(M10_I03_Fee_List fees, int index) {
        fees.findViewById(R.id.txt_pay_type).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Plays the card issuer's page that the fee list opened in PayViewer: the page of payUrl
     * answers with its return address, which PayViewer's WebViewClient sees; the result goes back
     * to the fee list, whose answer dialog is confirmed. Returns that dialog's message.
     */
    static String payOnCardPage(M10_I03_Fee_List fees) throws Exception {
        Intent open = Host.started(fees);
        assertEquals(PayViewer.class.getName(), open.getComponent().getClassName());
        HttpsURLConnection page = (HttpsURLConnection) new URL(open.getStringExtra("URL")).openConnection();
        page.setInstanceFollowRedirects(false);
        String returnUrl = page.getHeaderField("Location");
        page.disconnect();
        PayViewer viewer = Robolectric.buildActivity(PayViewer.class, open).setup().get();
        shadowOf(viewer).setCallingActivity(fees.getComponentName());
        WebView web = viewer.findViewById(R.id.webView_info);
        assertEquals(open.getStringExtra("URL"), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, returnUrl, null);
        assertTrue(viewer.isFinishing());
        answer(fees, open, viewer);
        return confirm();
    }

    /** Presses the positive button of the alert on top; returns its message. */
    static String confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The dialog on top once its text view id shows text that starts with start. */
    static Dialog dialogWith(int textId, String start) {
        Host.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d == null || !d.isShowing() ? null : d.findViewById(textId);
            return v instanceof TextView && ((TextView) v).getText().toString().startsWith(start);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The server's record of one fee. */
    static JsonObject fee(String clinicNo) {
        for (JsonElement e : StandIn.state().getAsJsonObject("payment").getAsJsonArray("fees")) {
            if (clinicNo.equals(e.getAsJsonObject().get("clinicNo").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no fee " + clinicNo);
    }

    /** The family members the app keeps. */
    HashMap<String, CFamilyInfo> family() throws Exception {
        @SuppressWarnings("unchecked")
        HashMap<String, CFamilyInfo> map = (HashMap<String, CFamilyInfo>) ObjectSerializer.deserialize(
                app.getSharedPreferences("myFamilyFile", Context.MODE_PRIVATE).getString("myFamily", null));
        assertNotNull(map);
        return map;
    }

    /** Stores a family member as the family screen saves one (ID card, photo). */
    void storeMember(String idNumber, String name, String birthday) throws Exception {
        CFamilyInfo member = new CFamilyInfo();
        member.idType = "1";
        member.idNumber = idNumber;
        member.name = name;
        member.birthday = birthday;
        member.bankNo = "";
        member.bankName = "";
        member.bankAccount = "";
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        member.photo = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        HashMap<String, CFamilyInfo> map = new HashMap<>();
        map.put(idNumber, member);
        app.getSharedPreferences("myFamilyFile", Context.MODE_PRIVATE).edit()
                .putString("myFamily", ObjectSerializer.serialize(map)).commit();
    }
}
