package tw.com.valrolin.tpech.paymentActive;

import com.journeyapps.barcodescanner.CaptureActivity;

// zxing 掃描用的 CaptureActivity
public class CaptureActivityAnyOrientation  extends CaptureActivity {

}
