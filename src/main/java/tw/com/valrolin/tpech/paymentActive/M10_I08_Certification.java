/*
 * Shows a payment certificate screen. It reads the visit and payment details from the launching
 * intent's extras into text views, then draws the medicine receive number as a QR code image.
 * getData builds the QR bitmap on a background thread through encodeAsBitmap and stores it in the
 * shared bitmap field. It then posts a message to a Handler, which dismisses the loading dialog
 * and shows the image only if encoding produced a bitmap. The back button ends the activity.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

public class M10_I08_Certification extends MyFragmentActivity implements View.OnClickListener {

    /**
     * Fully opaque ARGB colours: BLACK is used for set QR modules and WHITE for unset ones.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private ProgressDialog myDialog;
    private ImageView imageBarCode;
    private TextView txtName, txtDiv, txtDate, txtMedicineNo, txtMedicineNoDesc, txtNoon, txtDoctor, txtSum;
    private View btnBack;

    private String hospitalID, hospitalName, Name, opdDate, opdTimeName, deptName, doctorName, payAmt, receiveMedicineNo;
    /**
     * Written by the worker thread in getData and read by the handler after the message arrives;
     * null there means encoding failed.
     */
    private Bitmap bitmap;

    @Override
    protected String getViewTitle() {
        return getString(R.string.PayCert);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //----- Get activity passed variables -----
        Bundle extras = getIntent().getExtras();

        hospitalID = extras.getString("hospitalID");
        hospitalName = extras.getString("hospitalName");
        Name = extras.getString("Name");
        opdDate = extras.getString("opdDate");
        opdTimeName = extras.getString("opdTimeName");
        deptName = extras.getString("deptName");
        doctorName = extras.getString("doctorName");
        payAmt = extras.getString("payAmt");
        receiveMedicineNo = extras.getString("receiveMedicineNo");

        txtName = findViewById(R.id.txt_m10i08_Name);
        txtDate = (TextView) findViewById(R.id.txt_m10i08_item_date);
        txtNoon = (TextView) findViewById(R.id.txt_m10i08_item_noonType);
        txtDiv = (TextView) findViewById(R.id.txt_m10i08_item_div);
        txtDoctor = (TextView) findViewById(R.id.txt_m10i08_item_doctor);
        txtSum = (TextView) findViewById(R.id.txt_m10i08_sum);
        txtMedicineNoDesc = (TextView) findViewById(R.id.txt_m10i08_ReceiveMedicineDesc);
        txtMedicineNo = (TextView) findViewById(R.id.txt_m10i08_ReceiveMedicineNo);

        txtName.setText(Name);
        txtDate.setText(opdDate);
        txtNoon.setText(opdTimeName);
        txtDiv.setText(deptName);
        txtDoctor.setText(doctorName);
        txtSum.setText(payAmt);
        txtMedicineNo.setText(receiveMedicineNo);

        btnBack = findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);

        imageBarCode = findViewById(R.id.imageBarCode);

        // Called last, so that imageBarCode and receiveMedicineNo are already set when the worker
        // thread and the handler use them.
        getData();
    }

    @Override
    protected int getLayout() {
        return R.layout.m10_i08_certification;
    }

    private void getData() {
        // Indeterminate loading dialog with an empty title; it stays up until handleMessage
        // dismisses it.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        //----- Create and start background thread for generating the QR code -----
        Handler handler = new Handler() {
            //----- Re-write the handleMessage method on the main thread -----
            @Override
            public void handleMessage(Message msg) {
                // Dismissed before the null check, so the dialog closes whether or not a QR image
                // was produced.
                myDialog.dismiss();
                if (bitmap != null) {
                    imageBarCode.setImageBitmap(bitmap);
                }
            }
        };

        Thread regThread = new Thread() {
            @Override
            public void run() {
                //----- Encode the medicine receive number as a QR code -----
                bitmap = null;
                try {
                    // The requested size is 200 by 100, but encodeAsBitmap re-reads the actual
                    // size from the returned matrix, so the final bitmap can differ.
                    bitmap = encodeAsBitmap(receiveMedicineNo, BarcodeFormat.QR_CODE, 200, 100);

                } catch (Exception e) {
                    // Any exception is only logged; bitmap stays null and the screen shows no
                    // code.
                    e.printStackTrace();
                }

                // Sent on both the success and the failure path, so the handler always runs and
                // closes the dialog.
                handler.sendEmptyMessage(0);
            }
        };
        regThread.start();
    }

    private Bitmap encodeAsBitmap(String str, BarcodeFormat format, int width, int height) throws WriterException {
        String encoding = guessAppropriateEncoding(str);
        // Hints stay null, and the writer uses its default character set, unless the text contains
        // a character above 0xFF; then UTF-8 is requested.
        Map<EncodeHintType, Object> hints = null;
        if (encoding != null) {
            hints = new HashMap<>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(str, format, width, height, hints);
        // The width and height parameters are overwritten with the matrix dimensions, so the pixel
        // array and the bitmap match what was actually encoded.
        width = result.getWidth();
        height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) goes to index y*width+x. For example, with width 200,
            // pixel (3, 2) lands at 403. This matches the stride passed to setPixels below.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Offset 0 and a stride equal to the width, so the rows are read back contiguously in the
        // same order they were filled.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // Returns at the first character outside the single-byte range. For example, any CJK
            // character yields UTF-8, while plain ASCII digits fall through to null.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    public void onClick(View arg0) {
        // Only the back button is registered with this listener; it closes the screen.
        switch (arg0.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }
}
