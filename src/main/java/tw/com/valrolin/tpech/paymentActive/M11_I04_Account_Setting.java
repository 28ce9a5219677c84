/*
 * Lets the user review and edit the bank details passed in through the launching intent, then
 * returns them to the caller as an activity result. onCreate fills the screen from the extras. The
 * bank row and its arrow button open M11_I05_Bank, and onActivityResult writes the picked bank
 * number back into strBankNo and the bank label. goSave checks the shown ID, the bank label and
 * the account field in that order, then finishes with RESULT_OK carrying IDNumber, BankNo and
 * BankAccount.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

public class M11_I04_Account_Setting extends MyFragmentActivity implements View.OnClickListener {
	private Button btnBack;
	private Button btnBank;
	private Button btnSave;
	private TableRow trID;
	private TableRow trBank;
	private TextView txtIDNumber;
	private TextView txtBank;
	private EditText edtBankAccount;
	private ArrayList familyList;
	private String strBankNo;
	private String strBankName;
	private String strBank;
	private String strBankAccount;
	private String IDNumber;
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i04_account_setting);
		//---get the message from the intent
		Intent intent1 = getIntent();
		Bundle bundle = intent1.getExtras();
		strBankNo = bundle.getString("BankNo");
		strBankName = bundle.getString("BankName");
		strBankAccount = bundle.getString("BankAccount");
		// A missing IDNumber extra becomes the marker "NA", so the later equalsIgnoreCase checks
		// never see null, and the ID row is hidden.
		IDNumber = (bundle.getString("IDNumber")==null) ? "NA" : bundle.getString("IDNumber");
		trID = findViewById(R.id.tableRow1);
		if( IDNumber.equalsIgnoreCase("NA"))
			trID.setVisibility(View.GONE);
		btnBack=findViewById(R.id.btn_m11i04_Back);
		btnBank=findViewById(R.id.btn_m11i04_Arrow1);
		btnSave=findViewById(R.id.btn_m11i04_save);
		btnBack.setOnClickListener(this);
		btnBank.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		edtBankAccount=findViewById(R.id.edt_m11i04_account_id);
		edtBankAccount.setText(strBankAccount);
		txtIDNumber = findViewById(R.id.txt_m11i04_id_num);
		// IDs longer than seven characters keep their first four characters and everything from
		// index 7 on, with three stars between, e.g. "ABCDEFGHIJ" shows as "ABCD***HIJ". Shorter
		// values are shown unchanged.
		if (!IDNumber.equalsIgnoreCase("NA") && IDNumber.length() > 7)
			txtIDNumber.setText(IDNumber.substring(0, 4)+"***"+IDNumber.substring(7, IDNumber.length()));
		else
			txtIDNumber.setText(IDNumber);
		txtBank = findViewById(R.id.txt_m11i04_bank);
		// The label shows the number and name joined with no separator, or the number alone; with
		// no bank number the label is left untouched.
		if(strBankNo != null && strBankName != null)
			txtBank.setText(strBankNo+strBankName);
		else if(strBankNo != null)
			txtBank.setText(strBankNo);
		trBank = findViewById(R.id.tableRow2);

		trBank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_m11i04_Back:
				finish();
				break;
			case R.id.btn_m11i04_save:
				goSave();
				break;
			// Tapping the whole bank row and tapping its arrow button both open the bank picker.
			case R.id.tableRow2:
			case R.id.btn_m11i04_Arrow1:
				getBank();
				break;
		}
	}

	private void goSave() {
		// The checks run in a fixed order and stop at the first empty value, showing one OK-only
		// dialog and keeping the screen open for correction. This check reads the displayed,
		// possibly masked, ID text rather than IDNumber.
		if(txtIDNumber.getText().toString().trim().length()==0) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.PleaseInputID);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.create();
			dialog.show();
		}
		else if(txtBank.getText().toString().trim().length()==0) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.PleaseInputAccount);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.create();
			dialog.show();
		}
		else if(edtBankAccount.getText().toString().trim().length()==0) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.PleaseInputBankAccount);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.create();
			dialog.show();
		}
		else {
			// The intent only carries the result back to the caller and is never started. IDNumber
			// is returned unmasked and is "NA" when none was passed in.
			Intent intent = new Intent(this, this.getClass());
			Bundle bundle = new Bundle();
			bundle.putString("IDNumber", IDNumber);
			// BankNo returns only the bank number, from the extras or from the last pick.
			bundle.putString("BankNo", strBankNo.trim());
			bundle.putString("BankAccount", edtBankAccount.getText().toString().trim());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void getBank() {
		// With no connection an Err01 message is shown and the picker is not opened.
		if(!CCommon.haveInternet(getApplicationContext())){
			AlertDialog.Builder oDialog = new AlertDialog.Builder(M11_I04_Account_Setting.this);
			CCommon.showErrorMessage(getApplicationContext(), "Err01", "", oDialog);
			return;
		}
		Intent intent = new Intent(this, M11_I05_Bank.class);
		// The picker reads the hospital it lists banks for from its extras.
		intent.putExtra("hospitalID", getIntent().getStringExtra("hospitalID"));
		// Request code 200 must match the case in onActivityResult, which is how the picked bank
		// comes back here.
		startActivityForResult(intent, 200);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) { 
	      case (200) : { 
	        if (resultCode == RESULT_OK) { 
	        	// Only BankNo is read from the picker's result, so the label now shows the number
	        	// alone and strBankName keeps its earlier value. A cancelled pick leaves both
	        	// untouched.
	        	Bundle extras=data.getExtras();
	        	strBankNo = extras.getString("BankNo");
	        	txtBank.setText(strBankNo);
	        } 
	        break; 
	      } 
	    } 
	}

}
