// Test support for the medicine, surgery and escort tests: the host's set-up, the menus
// that start these screens, and the step from a screen to the one it started.
package tw.com.valrolin.tpech.M12_MedUseQuery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import tw.com.valrolin.tpech.BaseListActivity;
import tw.com.valrolin.tpech.CommonListActivity;
import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.view.AlertDialogFragment;

public final class Screens {

    private Screens() {
    }

    /** Installs the app, starts the stand-in server, and answers the one-time screenshot question. */
    public static Application setUp() {
        Application app = Host.install();
        StandIn.ensureStarted();
        app.getSharedPreferences(Constant.SCREENSHOT_SETTING, 0).edit()
                .putInt("isEnabled", Constant.SCREENSHOT_SETTING_ENABLED).commit();
        return app;
    }

    /** The medicine-service menu of 中興院區 as the main menu opens it, with {@code item} chosen. */
    public static <T extends Activity> T fromRefillMenu(String item, Class<T> type) {
        ArrayList<BaseListActivity.CListData> data = AppHelper.Companion.getRefillMenu("中興院區");
        Intent intent = new Intent(Host.install(), CommonListActivity.class)
                .putExtra("HospitalID", "G").putExtra("HospitalName", "中興院區").putExtra("title", "用藥服務")
                .putParcelableArrayListExtra("data", data);
        CommonListActivity menu = Robolectric.buildActivity(CommonListActivity.class, intent).setup().get();
        ListView list = menu.findViewById(R.id.lv_m16i01_func_list);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getmName().equals(item)) {
                list.performItemClick(null, i, i);
            }
        }
        return Host.next(menu, type);
    }

    /** Opens 用藥查詢 from the menu and scans the bag's QR code: the bag screen that opens. */
    public static M12_I02_Bag_Med_List scanBag(String code) {
        M12_I01_MedicineInfo_Qry query = fromRefillMenu("用藥查詢", M12_I01_MedicineInfo_Qry.class);
        query.findViewById(R.id.btn_m12i01_camera).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
        assertEquals(0xC0DE, scan.requestCode);
        shadowOf(query).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return Host.next(query, M12_I02_Bag_Med_List.class);
    }

    /** Clicks the view, then answers the date picker it opened (ROC year, 0-based month). */
    public static void pickDate(FragmentActivity screen, View field, int rocYear, int month, int day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment1"))
                .onDateSet(null, rocYear, month, day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today as the ROC "yyyMMdd" the hospital services use. */
    public static String rocToday() {
        Calendar c = Calendar.getInstance();
        return String.format("%03d%02d%02d", c.get(Calendar.YEAR) - 1911, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** Runs the main looper until the list has an adapter with at least {@code rows} entries. */
    public static void waitForRows(ListView list, int rows) {
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
    }
}
