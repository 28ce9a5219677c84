package tw.com.valrolin.tpech.M15_FoodOrder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/** The meal screens as the fee query (M10_I02_ID_Enter, meal type) opens them, for the M15 tests. */
final class Meals {

    private Meals() {
    }

    static void install() {
        Context app = Host.install();
        StandIn.ensureStarted();
        app.getSharedPreferences(Constant.SCREENSHOT_SETTING, Context.MODE_PRIVATE).edit().putInt("isEnabled", 1).commit();
    }

    /** CM15I01 with the extras M10_I02_ID_Enter sends, once its meal list is shown. */
    static CM15I01_FoodInfo open(String id, String birthday) {
        Bundle b = new Bundle();
        b.putString("hospitalID", "TPG");
        b.putString("hospitalName", "中興院區");
        b.putString("IDNumber", id);
        b.putString("Birthday", birthday);
        b.putString("formatBirthday", birthday.substring(0, 4) + "/" + birthday.substring(4, 6) + "/" + birthday.substring(6));
        b.putString("payType", "1");
        CM15I01_FoodInfo food = Robolectric.buildActivity(CM15I01_FoodInfo.class, new Intent().putExtras(b)).setup().get();
        ListView list = food.findViewById(R.id.lst_m15i01_data);
        Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return food;
    }

    /** CM15I02 as CM15I01 opens it for one 流質餐 of the payment patient, once its total is shown. */
    static CM15I02_PayInfo payOne() {
        CM15I01_FoodInfo food = open("A123456789", "19800315");
        ((ListView) food.findViewById(R.id.lst_m15i01_data)).getChildAt(0).findViewById(R.id.btn_m15i01_row_add_one).performClick();
        food.findViewById(R.id.btn_m15i01_SendOrderStep1).performClick();
        CM15I02_PayInfo pay = Robolectric.buildActivity(CM15I02_PayInfo.class, shadowOf(food).getNextStartedActivity()).setup().get();
        TextView total = pay.findViewById(R.id.txt_m15i02_total_fee);
        Host.waitUntil(() -> "120".equals(total.getText().toString()));
        return pay;
    }

    /** Presses a button of the newest dialog (not a progress dialog). */
    static void press(int button) {
        Dialog d = dialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog once it is not a progress dialog. */
    static Dialog dialog() {
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** ROC yyyMMdd of today plus some days, as the meal service writes take dates. */
    static String roc(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return String.format("%03d%02d%02d", c.get(Calendar.YEAR) - 1911, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }
}
