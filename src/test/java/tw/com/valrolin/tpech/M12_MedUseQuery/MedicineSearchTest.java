/*
 * Walks the medicine search from the query screen, by name, through four screens: the result list
 * M12_I06, the detail screen M12_I07, its leaflet page in M12_I09 and its video screen M12_I11. It
 * checks what each of these shows. The second test opens M12_I09 on a PDF address and waits for
 * its loading dialog to close. Results, text and images load asynchronously, so each read first
 * waits on Host.waitUntil or Screens.waitForRows.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** Medicine search (PageList) -> detail (Detail, LoadImage) -> the leaflet in M12_I09, a web page or a PDF, and the video in M12_I11. */
@RunWith(RobolectricTestRunner.class)
public class MedicineSearchTest {

    @Test
    public void searchOpensTheDetailAndItsLeaflet() throws Exception {
        Screens.setUp();
        M12_I01_MedicineInfo_Qry query = Screens.fromRefillMenu("用藥查詢", M12_I01_MedicineInfo_Qry.class);
        ((EditText) query.findViewById(R.id.edt_m12i01_med_name)).setText("脈優錠");
        query.findViewById(R.id.btn_m12i01_med_query).performClick();

        M12_I06_Med_Info_List found = Host.next(query, M12_I06_Med_Info_List.class);
        ListView list = found.findViewById(R.id.lv_m12i06_medlist);
        // The search runs asynchronously; exactly one medicine matches the name.
        Screens.waitForRows(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("脈優錠5毫克", text(list.getAdapter().getView(0, null, list), R.id.txt_m12i06_item_chineseName));
        // Clicking the row opens the detail of that medicine.
        list.performItemClick(null, 0, 0);

        M12_I07_Med_Info_Detail detail = Host.next(found, M12_I07_Med_Info_Detail.class);
        assertEquals("脈優錠5毫克", text(detail, R.id.btn_m12i07_title));
        TextView leaflet = detail.findViewById(R.id.txt_m12i07_hep_url);
        // The leaflet label shows this text only once the detail has loaded, so the checks after
        // it see loaded data.
        Host.waitUntil(() -> leaflet.getText().toString().equals("點選觀看衛教單張"));
        assertEquals("Dihydropyridine derivatives", text(detail, R.id.txt_m12i07_ATC_NAME));
        // Without the professional login the detail part stays hidden and was asked for without data=full.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_m12i07_Detail).getVisibility());
        // The text fields of the hidden part stay empty as well.
        assertEquals("", text(detail, R.id.txt_m12i07_textinfo_04));
        // The medicine picture arrives on its own, later than the text.
        Host.waitUntil(() -> ((android.widget.ImageView) detail.findViewById(R.id.img_m12i07_medpic)).getDrawable() != null);

        leaflet.performClick();
        M12_I09_Med_Pic page = Host.next(detail, M12_I09_Med_Pic.class);
        assertEquals("脈優錠5毫克", text(page, R.id.txt_m12i09_title));
        WebView web = page.findViewById(R.id.web_m12i09_webclient);
        // A web-page leaflet makes the WebView visible, and the WebView loads a page named after
        // the medicine ID AMLO05.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://websrv01.hospital.example/WebServiceTransform/ESMC/Leaflet/AMLO05.html",
                shadowOf(web).getLastLoadedUrl());

        // A phone with the YouTube app: the video row opens M12_I11, whose player cannot start here.
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Launcher");
        // The package manager is given a launcher activity for the YouTube app, so the detail
        // screen finds it installed.
        ShadowPackageManager packages = shadowOf(detail.getPackageManager());
        packages.addActivityIfNotPresent(youtube);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(youtube, launcher);
        detail.findViewById(R.id.txt_m12i07_move_url).performClick();
        M12_I11_YouTube video = Host.next(detail, M12_I11_YouTube.class);
        assertEquals("脈優錠5毫克", text(video, R.id.txt_m12i11_title));
        // The player cannot start under Robolectric, so the screen toasts error_player filled with
        // SERVICE_MISSING.
        assertEquals(video.getString(R.string.error_player, "SERVICE_MISSING"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfLeafletLoadsInThePdfView() {
        Screens.setUp();
        // M12_I09 is opened directly with a PDF address and a title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), M12_I09_Med_Pic.class)
                .putExtra("URL", "https://consent.hospital.example/Bill/files/signteach.pdf").putExtra("Title", "簽署教學");
        Robolectric.buildActivity(M12_I09_Med_Pic.class, intent).setup();
        // The latest dialog after set-up is the loading dialog, captured before it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog closes only when the document has loaded.
        Host.waitUntil(() -> !loading.isShowing());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Activities are searched through their decor view, so the view helper serves both screens and
     * rows.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
