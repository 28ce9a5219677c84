/*
 * Runs the surgery progress query once. CM14I01_OP_Query is started with a hospital id and name,
 * then given an ID padded with spaces and a birthday through Screens.pickDate. The test waits for
 * the result dialog and reads the name and status from it.
 */
package tw.com.valrolin.tpech.M14_OP_Query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.M12_MedUseQuery.Screens;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** Surgery progress by ID and birthday (WS14, SOAP 1.2). */
@RunWith(RobolectricTestRunner.class)
public class SurgeryProgressTest {

    @Test
    public void progressOfThePatientsSurgeryIsShown() {
        Screens.setUp();
        // As the clinic progress screen (CheckRegisterActivity) starts it.
        Intent intent = new Intent(Host.install(), CM14I01_OP_Query.class).putExtra("HOSP_ID", "G")
                .putExtra("HOSP_NAME", "中興院區");
        CM14I01_OP_Query query = Robolectric.buildActivity(CM14I01_OP_Query.class, intent).setup().get();
        ((EditText) query.findViewById(R.id.edt_m14i01_id)).setText(" A123456789 ");
        // Month argument 2 is shown as 03, so months are zero-based here: 69, 2, 15 becomes
        // 民國69/03/15.
        Screens.pickDate(query, query.findViewById(R.id.edt_m14i01_birth), 69, 2, 15);
        assertEquals("民國69/03/15", ((TextView) query.findViewById(R.id.edt_m14i01_birth)).getText().toString());
        query.findViewById(R.id.btn_m14i01_query).performClick();

        // The query completes asynchronously, so a dialog only counts once it holds the
        // txt_m14i02_Cum view; a dialog without that view is not the result.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_m14i02_Cum) != null);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手術進度", shadowOf(result).getTitle().toString());
        // The patient's name comes back with its middle character masked.
        assertEquals("王○明", ((TextView) result.findViewById(R.id.txt_m14i02_Cum)).getText().toString());
        assertEquals("手術中", ((TextView) result.findViewById(R.id.txt_m14i02_Ptflow)).getText().toString());
    }
}
