/*
 * Payment entry screen. It reads a hospital id from the launching intent and offers three routes:
 * ID entry, barcode scan and the family list. Each route stores its choice in the static PAY_FROM,
 * checks the network, and starts the next activity with the hospital id. Scan results return
 * through onActivityResult, which splits the text into a clinic code and an ID number and opens
 * the fee list. The back button clears the saved scan preferences before finishing.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

public class M10_I01_Payment_Main extends MyFragmentActivity implements View.OnClickListener {

	/**
	 * Static, so the chosen route remains readable by later screens for the life of the process.
	 * onClick sets it before the network check, so it changes even when the next screen does not
	 * open.
	 */
	public static String PAY_FROM = null;
	public static final String PAY_FROM_ID_KEYIN = "1";
	public static final String PAY_FROM_SCAN = "2";
	public static final String PAY_FROM_RELATIVE = "3";

	public static final String ID_KEYIN_TIME = "Id_keyin_time";
	public static final String SCAN_TIME = "Scan_time";
	public static final String RELATIVE_TIME = "Relative_time";
	public static final String ALERT_CONFIRM_TIME = "Alert_confirm_time";

	private TextView txtPayment;
	private Button btnHospitalBack,btnInfo;
	private Button btnIDEnter,btnScan,btnFamily;

	private String hospitalID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i01_payment_main);

		// 取得醫院代碼
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras with a "hospital" string; without extras b is
		// null and this line throws.
		hospitalID = b.getString("hospital");

		txtPayment = findViewById(R.id.txtPaymentTitle);

		btnHospitalBack = findViewById(R.id.btnHospitalBack);
		btnHospitalBack.setOnClickListener(this);
		btnInfo = (Button) findViewById(R.id.btn_m10i01_info);
		btnInfo.setOnClickListener(this);
		btnIDEnter = findViewById(R.id.btnEnterID);
		btnIDEnter.setOnClickListener(this);
		btnScan = (Button) findViewById(R.id.btnScanCode);
		btnScan.setOnClickListener(this);
		btnFamily = (Button) findViewById(R.id.btnFamilyAccount);
		btnFamily.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnScanCode:
				PAY_FROM = PAY_FROM_SCAN;
				btnScanCode();
				break;
			case R.id.btnEnterID:
				PAY_FROM = PAY_FROM_ID_KEYIN;
				btnEnterID();
				break;
			case R.id.btnFamilyAccount:
				PAY_FROM = PAY_FROM_RELATIVE;
				goFamilyAccount();
				break;
			case R.id.btnHospitalBack:
				// Back clears the saved scan list before leaving this screen.
				cleanPayList();
				finish();
				break;
			case R.id.btn_m10i01_info:
				getInfo();
				break;
		}
	}

	private void getInfo() {

		AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
		messageDialog.setMessage(R.string.info);

		messageDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		messageDialog.create();
		messageDialog.show();

	}

	private void goFamilyAccount() {

		//判斷網路是否連通
		if(!CCommon.haveInternet(getApplicationContext())){
			AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
			// The builder takes the activity so that the dialog can attach to its window, while
			// the application context serves only the resource lookups. If Err01 is not in
			// errCodes, errMsg[0] is shown.
			CCommon.showErrorMessage(getApplicationContext(), "Err01", messageBuilder, "");
		}else{

			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID);
			bundle.putString("fun", "familyAccount");
			Intent i = new Intent(this, M11_I02_My_Family_List.class);
			i.putExtras(bundle);

	    	startActivity(i);
		}
	}

	private void btnEnterID() {
		//判斷網路是否連通
		if(!CCommon.haveInternet(getApplicationContext())){
			AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
			CCommon.showErrorMessage(getApplicationContext(), "Err01", messageBuilder, "");
		}else{

			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID);
			Intent i = new Intent(this, M10_I02_ID_Enter.class);
			i.putExtras(bundle);

	    	startActivity(i);
		}
	}
	private void btnScanCode() {

		//判斷網路是否連通
		if(!CCommon.haveInternet(getApplicationContext())){
			AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
			CCommon.showErrorMessage(getApplicationContext(), "Err01", messageBuilder, "");
		}else{

			//開啟Zxing掃描條碼
			IntentIntegrator integrator = new IntentIntegrator(this);
			// Only 1D barcode formats are scanned, on camera 0 with orientation locked. The result
			// returns to onActivityResult under IntentIntegrator.REQUEST_CODE.
			integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
			integrator.setCameraId(0);
			integrator.setOrientationLocked(true);//鎖定方向
			integrator.initiateScan();
		}

	}

	private void cleanPayList(){
		// Removes every key in the private myScanFile preferences; commit writes them
		// synchronously before finish runs.
		SharedPreferences.Editor editor = getSharedPreferences("myScanFile",Context.MODE_PRIVATE).edit();
		try{
			editor.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the scan integrator's request code is handled here.
		switch(requestCode) {
			case IntentIntegrator.REQUEST_CODE:
				// A cancelled scan, meaning any result other than RESULT_OK, does nothing.
				if (resultCode == RESULT_OK) {
					String resultUrl = intent.getStringExtra("SCAN_RESULT");
					// The scanned text is split on '-': "A1-B2" gives clinicNo A1 and IDNumber B2.
					// Parts after the second are ignored, and text with no '-' gives a single
					// part, which shows the error dialog.
					String[] results = resultUrl.split("-");

					if(results.length<2) {

						AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
						messageDialog.setMessage(R.string.scanErr);

						messageDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK on the error dialog starts another scan, which checks the
								// network again first.
								btnScanCode();
							}
						});
						messageDialog.create();
						AlertDialog alert = messageDialog.show();
						// show() returns the created dialog, so its message view already exists
						// and can be centred.
						TextView message = alert.findViewById(android.R.id.message);
						message.setGravity(Gravity.CENTER);
						alert.show();

					}else{
						Bundle bundle = new Bundle();
						// The fee list receives the hospital id under the key "hospitalID", not
						// "hospital" as the other routes use, together with type "S".
						bundle.putString("hospitalID", hospitalID);
						bundle.putString("IDNumber", results[1]); //病歷號
						bundle.putString("clinicNo", results[0]);//卡掛售代碼
						bundle.putString("type", "S");
						Intent i = new Intent(this, M10_I03_Fee_List.class);
						i.putExtras(bundle);
						startActivity(i);
					}
				}
		}
	}

}
