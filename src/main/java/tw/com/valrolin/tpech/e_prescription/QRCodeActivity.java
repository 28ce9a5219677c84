/*
 * Renders a passed QR string as an 800 by 800 bitmap and shows it at full brightness while the
 * screen is open. onCreate saves the window's current brightness before forcing it to maximum, and
 * onDestroy writes that saved value back, so the two steps must stay paired.
 */
package tw.com.valrolin.tpech.e_prescription;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import tw.com.valrolin.tpech.BaseActivity;
import tw.com.valrolin.tpech.R;

public class QRCodeActivity extends BaseActivity {
    /**
     * Starts at -1, which the window treats as no brightness override, and then holds the value
     * onCreate read.
     */
    private float originalBrightness = -1;

    protected String getViewTitle(){
        return "電子處方箋";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imgQRCode = findViewById(R.id.imgQRCode);

        String content = getIntent().getStringExtra("qr");


        // 只用 content（字串）來產生QRCODE圖
        Bitmap qrBitmap = generateQRCode(content);
        // A null bitmap means encoding failed, for instance on null or empty content, and the
        // image is left blank.
        if (qrBitmap != null) {
            imgQRCode.setImageBitmap(qrBitmap);
        }

        // 進入頁面時拉亮度
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        originalBrightness = layoutParams.screenBrightness;
        layoutParams.screenBrightness = 1.0f;  // 最亮
        getWindow().setAttributes(layoutParams);

    }

    @Override
    protected void onDestroy() {
        // 離開還原原本亮度
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = originalBrightness;
        getWindow().setAttributes(layoutParams);
        super.onDestroy();
    }

    // 生成QRCODE圖
    private Bitmap generateQRCode(String content) {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Any encoder exception is caught below, so callers only ever get a bitmap or null.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 800, 800);
            BarcodeEncoder encoder = new BarcodeEncoder();
            return encoder.createBitmap(bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected int getLayout(){
        return R.layout.activity_qrcode;
    }
}
