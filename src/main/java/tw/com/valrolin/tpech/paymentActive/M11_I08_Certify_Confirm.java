/*
 * Takes the verification code the user received and checks it with the web service, together with
 * the memberID and eqptNo from the authentication step. The request runs on a background thread
 * and stores its response in myVerify, which the handler reads on the UI thread. On success a
 * dialog is shown, and dismissing it marks certification in the "payment" preferences and finishes
 * with RESULT_OK for M11_I07_Certify. On failure the service's error text is shown and the screen
 * stays open for another try.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CVerify;

public class M11_I08_Certify_Confirm extends MyFragmentActivity implements	View.OnClickListener 
{
	private View btnBack;
	private Button btnConfirm;
	private EditText edtAuthCode;
	private String strName;
	private String hospitalID;
	private String hospitalName;
	private String strmemberID;
	private String streqptNo;
	private ProgressDialog myDialog;
	private CVerify myVerify;
	
	@Override
	protected int getLayout() {
		return R.layout.m11_i08_certify_confirm;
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
		hospitalID = bundle.getString("hospital");
		hospitalName = bundle.getString("hospitalName");
		strName = bundle.getString("Name");
		streqptNo = bundle.getString("eqptNo");
		// eqptNo and memberID come from the authentication response and are passed to doVerify
		// with the code.
		strmemberID = bundle.getString("memberID");
		
		btnBack = findViewById(R.id.button_back);
		btnConfirm = findViewById(R.id.btn_m11i08_sure);
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		edtAuthCode = findViewById(R.id.edt_m11i08_auth_code);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_m11i08_sure:
				getConfirm();
				break;
			case R.id.button_back:
				finish();
				break;
		}
	}

	private void getConfirm() {
		final CCallWebServices myWebServices = new CCallWebServices();
		myVerify = new CVerify();
		// 取得使用者輸入的驗證碼
		final String strAuthCode = edtAuthCode.getText().toString().trim();
		
		// An empty code is rejected locally with a dialog, and no request is sent.
		if(strAuthCode.length()==0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.PleaseInputAuthCode);
			dialog.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
			dialog.create();
			dialog.show();
			return;
		}
		
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myDialog.dismiss();
				
				if(myVerify.isSuccess.equals("Y")) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(M11_I08_Certify_Confirm.this);
					dialog.setTitle(R.string.AuthSuccess);
					// The OK button has no listener of its own; closing the dialog in any way runs
					// the dismiss listener below.
					dialog.setPositiveButton(android.R.string.ok, null);
					// This local myDialog shadows the progress dialog field of the same name.
					AlertDialog myDialog = dialog.create();
                    myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // The certified flag is saved before the result is set and the screen
                            // finishes.
                            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(M11_I08_Certify_Confirm.this, "payment");
                            helper.setCertify();
                            Bundle bundle = new Bundle();
                            bundle.putString("hospital", hospitalID);
                            bundle.putString("hospitalName", hospitalName);
                            // The caller reads AuthCode and AuthResult from these extras and
                            // forwards them with hospitalName; AuthResult is always "Y" here
                            // because this path runs only on success.
                            bundle.putString("AuthCode", strAuthCode);
                            bundle.putString("AuthResult", "Y");
                            Intent intent =new Intent(M11_I08_Certify_Confirm.this, M11_I08_Certify_Confirm.super.getClass());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    myDialog.show();

				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(M11_I08_Certify_Confirm.this);
					dialog.setTitle(R.string.AuthFail);
					dialog.setMessage(myVerify.errorMessage);
					dialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            }
			        });
					dialog.create();
					dialog.show();
				} 
			}
		};
		
		new Thread() {
			public void run() {
				// The network call runs off the UI thread, with the language argument fixed at
				// "zh-TW".
				myVerify = myWebServices.doVerify(M11_I08_Certify_Confirm.this, hospitalID, strmemberID, streqptNo, strAuthCode, "zh-TW", "");
				handler.sendEmptyMessage(0);
			}
		}.start();		
	}
	


}
