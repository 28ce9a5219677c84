/*
 * Runs the visitor pass flow end to end under Robolectric and checks both the screens and the
 * stored data. The wallet activity M13_I01_VisitQR starts M13_I02_Visiter for a result, and the
 * test passes that result back to the wallet by hand. It then checks the pager and the serialized
 * map that stored() reads back from shared preferences. Each step depends on the one before it:
 * the visitor saved by the add step is the one edited, and then the one removed.
 */
package tw.com.valrolin.tpech.M13_VisitQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CVisitRQ;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer;
import tw.com.valrolin.tpech.testing.Host;

/** The general visitor pass, kept on the device: add, edit and remove a visitor. */
@RunWith(RobolectricTestRunner.class)
public class VisitPassTest {

    /**
     * Context returned by Host.install(), kept so stored() reads the same preference file the
     * activities write.
     */
    private Context app;

    @Before
    public void install() {
        app = Host.install();
        // Sets isEnabled to 1 under Constant.SCREENSHOT_SETTING before any activity is built, so
        // every screen created in the test sees it at creation.
        app.getSharedPreferences(Constant.SCREENSHOT_SETTING, Context.MODE_PRIVATE).edit().putInt("isEnabled", 1).commit();
    }

    @Test
    public void generalPassIsAddedEditedAndRemoved() throws Exception {
        M13_I01_VisitQR wallet = Robolectric.buildActivity(M13_I01_VisitQR.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        ((Spinner) wallet.findViewById(R.id.sp_m13i01_reason)).setSelection(1);
        // Runs the work posted to the main looper, including the spinner selection callback,
        // before the wallet's started activity is read below.
        shadowOf(Looper.getMainLooper()).idle();

        // an empty store goes straight to a new visitor
        ShadowActivity.IntentForResult add = shadowOf(wallet).getNextStartedActivityForResult();
        // An iEdit of -1 is what the add path sends; the edit path later starts the same editor
        // for an existing visitor.
        assertEquals(-1, add.intent.getIntExtra("iEdit", 0));
        M13_I02_Visiter visitor = Robolectric.buildActivity(M13_I02_Visiter.class, add.intent).setup().get();
        ((EditText) visitor.findViewById(R.id.edt_m13i02_id)).setText("a123456789");
        ((EditText) visitor.findViewById(R.id.edt_m13i02_name)).setText("王小明");
        ((EditText) visitor.findViewById(R.id.edt_m13i02_tel)).setText("0912345678");
        visitor.findViewById(R.id.btn_m13i02_add).performClick();
        // Robolectric does not deliver a finished activity's result by itself, so the editor's
        // result code and intent are handed to the wallet, which then fills the pager.
        shadowOf(wallet).receiveResult(add.intent, shadowOf(visitor).getResultCode(), shadowOf(visitor).getResultIntent());

        ViewPager pager = wallet.findViewById(R.id.vp_m13i01_qr);
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        // The entered name 王小明 comes back with its middle character replaced by O.
        assertEquals("王O明", ((Button) page.findViewById(R.id.btn_p_m13i01_name)).getText().toString());
        // the QR needs the AES key the native library hides; without it the pass shows no code
        assertNull(((ImageView) page.findViewById(R.id.img_p_m13i01_qr)).getDrawable());

        page.findViewById(R.id.btn_p_m13i01_name).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(wallet).getNextStartedActivityForResult();
        M13_I02_Visiter editor = Robolectric.buildActivity(M13_I02_Visiter.class, edit.intent).setup().get();
        EditText id = editor.findViewById(R.id.edt_m13i02_id);
        assertEquals("A123456789", id.getText().toString());
        assertFalse(id.isEnabled());
        ((EditText) editor.findViewById(R.id.edt_m13i02_tel)).setText("0922333444");
        editor.findViewById(R.id.btn_m13i02_add).performClick();
        // The edit result is delivered with RESULT_OK, and the wallet updates the existing map
        // entry rather than adding a second one.
        shadowOf(wallet).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("0922333444", stored().get("A123456789").tel);

        // Takes child 0 from the pager again instead of reusing the page reference taken before
        // the edit.
        pager.getChildAt(0).findViewById(R.id.btn_p_m13i01_remove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否刪除訪客證？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted after the positive button run before the store and the adapter
        // count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored().isEmpty());
        assertEquals(0, pager.getAdapter().getCount());
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, CVisitRQ> stored() throws Exception {
        // Deserializes the "myVisitQR" string from "myVisitQRFile" into the map of visitors keyed
        // by their uppercased ID.
        return (HashMap<String, CVisitRQ>) ObjectSerializer.deserialize(
                app.getSharedPreferences("myVisitQRFile", Context.MODE_PRIVATE).getString("myVisitQR", ""));
    }
}
