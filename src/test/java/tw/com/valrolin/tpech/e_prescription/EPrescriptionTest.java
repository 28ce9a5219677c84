/*
 * Drives the e-prescription screens in order under Robolectric. The query screen takes an ID and a
 * birthday, and its query opens the visit list. A visit opens the prescription detail, and the
 * first prescription row opens the QR code screen. Each screen is taken with Host.next from the
 * screen before it, so the steps only work in this order. Screens.install in setUp prepares the
 * app before any screen opens.
 */
package tw.com.valrolin.tpech.e_prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tw.com.valrolin.tpech.todo_list.Screens.click;
import static tw.com.valrolin.tpech.todo_list.Screens.open;
import static tw.com.valrolin.tpech.todo_list.Screens.row;
import static tw.com.valrolin.tpech.todo_list.Screens.rows;
import static tw.com.valrolin.tpech.todo_list.Screens.text;
import static tw.com.valrolin.tpech.todo_list.Screens.type;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.todo_list.Screens;
import tw.com.valrolin.tpech.testing.Host;

/** E-prescriptions of a patient, a visit's prescriptions and the QR code to show at a pharmacy. */
@RunWith(RobolectricTestRunner.class)
public class EPrescriptionTest {

    @Before
    public void setUp() {
        // Runs before each test, so every screen the test opens finds the app prepared by
        // Screens.install.
        Screens.install();
    }

    @Test
    public void aVisitsPrescriptionShowsItsQrCode() {
        E_Prescription query = open(E_Prescription.class, new Intent().putExtra("HospitalID", "G")
                .putExtra("HospitalName", "中興院區").putExtra("mTitle", "電子處方箋"));
        type(query, R.id.edt_certificate, "A123456789");
        // Hands the birthday to the screen through its dialog callback instead of a date picker;
        // the year is written in ROC years.
        query.onDialogFragmentClick(1, 0, "69/2/15");
        click(query, R.id.btn_qry);

        // The list is the activity that the query screen started when btn_qry was clicked.
        E_PrescriptionList list = Host.next(query, E_PrescriptionList.class);
        RecyclerView visits = rows(list, R.id.list, 1);
        View visit = row(visits, 0);
        assertEquals("中興院區", text(visit, R.id.txtHospital));
        // Only the end of the date text is fixed: the session label " 下午診" follows a date whose
        // format the test doesn't pin down.
        assertTrue(text(visit, R.id.txtDate).endsWith(" 下午診"));
        assertEquals("家庭醫學科12診", text(visit, R.id.txtDept));
        assertEquals("(交付)", text(visit, R.id.txtSeq));
        visit.performClick();

        NRXDetailActivity detail = Host.next(list, NRXDetailActivity.class);
        RecyclerView drugs = rows(detail, R.id.recyclerView, 2);
        assertEquals("電子處方箋 第 1 次", text(row(drugs, 0), R.id.txtTitle));
        // The second row shows no QR icon and no drug serial: INVISIBLE keeps the icon's space,
        // while GONE removes the serial from layout.
        assertEquals(View.INVISIBLE, row(drugs, 1).findViewById(R.id.icon_qr).getVisibility());
        assertEquals(View.GONE, row(drugs, 1).findViewById(R.id.drug_sn).getVisibility());
        // Clicking the first row, the one titled with the prescription count, opens the QR screen.
        row(drugs, 0).performClick();

        QRCodeActivity qr = Host.next(detail, QRCodeActivity.class);
        assertNotNull(((ImageView) qr.findViewById(R.id.imgQRCode)).getDrawable());
        // The QR screen sets its window to full brightness, and the delta of 0 demands exactly
        // 1.0.
        assertEquals(1.0f, qr.getWindow().getAttributes().screenBrightness, 0f);
    }
}
