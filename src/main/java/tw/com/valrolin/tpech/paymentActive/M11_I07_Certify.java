/*
 * Takes the user's mobile number and asks the web service to authenticate it for the hospital
 * passed in. On success it opens M11_I08_Certify_Confirm, where the user enters the code that was
 * sent. The number is normalized and format-checked before any network call, and the request runs
 * on a background thread whose result the handler reads from the shared field myAuth. When the
 * confirm screen returns RESULT_OK, this screen passes AuthCode, AuthResult, hospitalName and the
 * IDNumber it received back to its own caller and closes.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Pattern;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CAuth;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;

public class M11_I07_Certify extends MyFragmentActivity implements
		View.OnClickListener {
	private Button btnBack;
	private Button btnCertify;
	private String strName;
	private String strIDNumber;
	private EditText edtCellPhone;
	private String requestPhone;
	private ProgressDialog myDialog;
	private String hospitalID;
	private String hospitalName;
	private CAuth myAuth;

	@Override
	protected int getLayout() {
		return R.layout.m11_i07_certify;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.CertifyAccount);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得前一頁傳來的資料
		Bundle bundle = this.getIntent().getExtras();
		strName = bundle.getString("Name");
		strIDNumber = bundle.getString("IDNumber");
		// The hospital ID arrives under the key "hospital", not "hospitalID", and is forwarded
		// under that same key.
		hospitalID = bundle.getString("hospital");
		hospitalName = bundle.getString("hospitalName");

		btnCertify = findViewById(R.id.btn_m11i07_certify);
		btnCertify.setOnClickListener(this);

		edtCellPhone = findViewById(R.id.edt_m11i07_cell_phone);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_m11i07_certify:
			getCertify();
			break;
		}
	}

	private void getCertify() { // 送出手機號碼驗證
		// A fresh CAuth is made on each attempt; the background thread replaces it with the
		// service's response before the handler reads it.
		myAuth = new CAuth();
		String phone = edtCellPhone.getText().toString().trim();

		if (phone.length() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.PleaseInputTel1);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.create();
			dialog.show();
			return;
		}

		// +886 / 886 變0
		requestPhone = phone.replaceAll("^(\\+886|886)([0-9]*)$", "$2");
		if (!requestPhone.startsWith("0"))
			requestPhone = "0" + requestPhone;

		// After normalization the number must be exactly ten digits starting with 09; otherwise a
		// format warning is shown and nothing is sent.
		if (!Pattern.matches("^09[0-9]{8}$", requestPhone)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.PhoneFormatWrong);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.create();
			dialog.show();
			return;
		}

		final CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog is closed first, so it goes away on both success and
				// failure.
				myDialog.dismiss();

				// Only "Y" counts as success. The service's eqptNo and memberID are handed on
				// because the confirm screen needs them to verify the code.
				if(myAuth.isSuccess.equals("Y")) {
					Bundle bundle = new Bundle();
					bundle.putString("hospital", hospitalID);
					bundle.putString("hospitalName", hospitalName);
					bundle.putString("Name", strName);
					bundle.putString("eqptNo", myAuth.eqptNo);
					bundle.putString("memberID", myAuth.memberID);
					
					Intent intent =new Intent(M11_I07_Certify.this, M11_I08_Certify_Confirm.class);
					intent.putExtras(bundle);
					// Request code 330 must match the case in onActivityResult, which relays the
					// confirm screen's result.
					startActivityForResult(intent, 330);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(M11_I07_Certify.this);
					dialog.setTitle(R.string.AuthFail);
					dialog.setMessage(myAuth.errorMessage);
					dialog.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
					dialog.create();
					dialog.show();
				}

			}
		};

		new Thread() {
			public void run() {
				Log.d("", phone);
				Log.d("", Build.PRODUCT);
				// The country code goes in its own argument as "886", while the phone argument is
				// the normalized local form starting with 0.
				myAuth = myWebServices.doAuthenticate(M11_I07_Certify.this, hospitalID, "886", requestPhone, "", "", "A", Build.PRODUCT, "", "zh-TW", "");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (330):
			if (resultCode == RESULT_OK) {
				// ---get the message from the intent
				Bundle bundle = data.getExtras();
				// The intent only carries extras back to the caller; if the confirm screen is
				// cancelled, this screen stays open.
				Intent intent = new Intent(this, this.getClass());
				Bundle myBundle = new Bundle();
				
				bundle.getString("AuthCode");
				myBundle.putString("AuthCode", bundle.getString("AuthCode"));
				myBundle.putString("AuthResult", bundle.getString("AuthResult"));
				myBundle.putString("hospitalName", bundle.getString("hospitalName"));
				myBundle.putString("IDNumber", strIDNumber);
				intent.putExtras(myBundle);
				setResult(RESULT_OK, intent);

				finish();
			}
			break;
		}
	}


}
