/*
 * Drives a medication query screen with three routes to the result screens: an ID number with
 * birth and visit dates, a drug name, or a scanned bag barcode. Each route packs its values into
 * extras and starts a list activity. A professional logon is toggled through the static
 * MainMenuActivity.strMedLoginID; the check runs on a worker thread and a Handler hands the result
 * back to the UI thread. Both date fields share one picker callback, and iBirthorReg decides which
 * one setBirthday fills. The local database is opened in onCreate and closed in onDestroy, and the
 * app-indexing client is connected in onStart and disconnected in onStop.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Calendar;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedNotiH;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedUseNotification;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedWebService;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CNextSeeNoti;
import tw.com.valrolin.tpech.MainMenuActivity;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.SecurityLog;
import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class M12_I01_MedicineInfo_Qry extends MyFragmentActivity implements View.OnClickListener, OnDialogFragmentListener{

	private EditText edtIDNumber;
	private Button btnMedQuery, btnProLoggon;
	private Button btnQuery;
	/** 醫院名稱 **/
	private String hospitalName;
	/** 醫院ID **/
	private String hospitalID;
	
	/**
	 * Both stay null until a date is chosen, and checkData treats null as missing; once set they
	 * hold the ROC year padded to at least three characters followed by MMdd.
	 */
	private String mBirth=null,mReg=null;
	/** 出生日期 */
	private int mYear = 50,mMonth=5,mDay=15;
	/** 看診日期 */
	private int mRegYear = 0,mRegMonth=0,mRegDay=0;
	
	/**
	 * 1 means birthday and 2 means visit date; it must be set before the picker opens because the
	 * shared callback reads it.
	 */
	private int iBirthorReg;
	
	private View btnBack;

	private static final int ZXING_SCAN = 3;
	private GoogleApiClient client;
	
	/**
	 * Written by the login worker thread and read by the Handler only after that thread has sent
	 * its message.
	 */
	private boolean bLogonOK;
	
	private ProgressDialog myDialog;
	
	/**
	 * Opened by initDB and closed in onDestroy; the table setup calls need it open first.
	 */
	private SQLiteDatabase db;

	/**
	 * Kept in a field so the Handler in doReadLogon can dismiss the dialog after the request
	 * finishes.
	 */
	private Dialog login;

	@Override
	protected String getViewTitle() {
		return "用藥查詢";
	}

	@Override
	protected int getLayout() {
		return R.layout.m12_i01_medicine_info_query;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getBundle runs first, so the launching intent must carry extras holding HospitalID and
		// HospitalName; the query routes forward both values.
		getBundle();
		initUI();
		initDB();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	private void initDB() {
		// The three calls that follow run on every creation and make sure the notification tables
		// exist in "Hospital.db".
		db = openOrCreateDatabase("Hospital.db", Context.MODE_PRIVATE, null);
		CMedNotiH.CreateAndAlterNotiHTable(db);
		CMedUseNotification.createUpdateTable(db);
		CNextSeeNoti.createUpdateTable(db);
	}

	private void getBundle() {
		Bundle bn = this.getIntent().getExtras();
		hospitalID = bn.getString("HospitalID");
		hospitalName = bn.getString("HospitalName");
	}

	private void initUI() {
		findViewById(R.id.btn_m12i04_birthday).setOnClickListener(this);
		findViewById(R.id.txt_m12i01_regdate).setOnClickListener(this);
		btnBack = findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		btnQuery = findViewById(R.id.btn_m12i04_query);
		btnQuery.setOnClickListener(this);
		edtIDNumber = findViewById(R.id.edt_m12i04_id_num);
		btnMedQuery = findViewById(R.id.btn_m12i01_med_query);
		btnMedQuery.setOnClickListener(this);
		findViewById(R.id.btn_family).setOnClickListener(this);
		SetDate();
		
		findViewById(R.id.btn_m12i01_camera).setOnClickListener(this);
		
		btnProLoggon=(Button)findViewById(R.id.btn_m12i01_pro_logon);
		btnProLoggon.setOnClickListener(this);
		
		// The label reflects the static login ID, so logon state carries over between screens for
		// as long as MainMenuActivity.strMedLoginID is kept.
		if(MainMenuActivity.strMedLoginID==null)
			btnProLoggon.setText(getResources().getText(R.string.LogonPro));
		else
			btnProLoggon.setText(getResources().getText(R.string.LogoutPro));
		
		myDialog=new ProgressDialog(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
	}
	
	private void call1stTimeRun(){
		
		SharedPreferences pdPreferences=getSharedPreferences("USERDATA", MODE_PRIVATE);
		String strRun=pdPreferences.getString("MedDescView", "");
		
		if(!strRun.equals("Y")){
			Bundle bn=new Bundle();
			Intent iCall=new Intent(this,M12_I12_1st_Time_Run.class);
			startActivity(iCall);
		}
		
	}
	
	private void SetDate(){
		Calendar cal = Calendar.getInstance();
		// Converts the Gregorian year to an ROC year, for example 2024 - 1911 = 113; the month
		// stays zero-based as Calendar gives it.
		int tYear = cal.get(Calendar.YEAR) - 1911;
		int tMonth = cal.get(Calendar.MONTH);
		int tDate = cal.get(Calendar.DATE);
		mRegYear = Integer.valueOf(tYear);
		mRegMonth = Integer.valueOf(tMonth);
		mRegDay = Integer.valueOf(tDate);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_m12i01_camera:
			btnScanCode();
			break;
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_m12i04_birthday:
			// Set before the picker opens so that onDialogFragmentClick sends the chosen date to
			// the birthday field.
			iBirthorReg=1;
			ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, mYear, mMonth, mDay);
			break;
		case R.id.txt_m12i01_regdate:
			iBirthorReg=2;
			ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, mRegYear, mRegMonth, mRegDay);
			break;
		case R.id.btn_m12i04_query:
			gotoM12I05();		
			break;
		case R.id.btn_m12i01_med_query:
			gotoM12I06();
			break;
		case R.id.btn_m12i01_pro_logon:
			ProLogonorout();
			break;
		default:
			break;
		}
	}
	
	private void ProLogonorout() {
		
		if(MainMenuActivity.strMedLoginID==null)
			doProLogon();
		else
			doProLogout();
	}

	private void doProLogout(){
		
		// Logout is local only: clearing the static ID is what makes ProLogonorout offer logon
		// next time.
		MainMenuActivity.strMedLoginID=null;
		btnProLoggon.setText(getResources().getText(R.string.LogonPro));
		Toast.makeText(M12_I01_MedicineInfo_Qry.this, "登出成功", Toast.LENGTH_SHORT).show();		
	}
	
	private void doProLogon(){
		
		login = new Dialog(M12_I01_MedicineInfo_Qry.this);

		login.setContentView(R.layout.m12_i08_med_por_logon);
		login.setTitle("登入行動處方箋專業版");

		Button btnLogin = login.findViewById(R.id.btnLogin);
		Button btnCancel = login.findViewById(R.id.btnCancel);
		final EditText txtUsername = login.findViewById(R.id.txt_m12i08_username);
		final EditText txtPassword = login.findViewById(R.id.txt_m12i08_password);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are checked after trimming, so a blank or whitespace-only entry is
				// rejected before any network call.
				if (txtUsername.getText().toString().trim().length() <= 0 || txtPassword.getText().toString().trim().length() <= 0) {
					Toast.makeText(M12_I01_MedicineInfo_Qry.this, "請輸入使用者帳號與密碼", Toast.LENGTH_LONG).show();
					return;
				}
				doReadLogon(txtUsername.getText().toString().trim(),txtPassword.getText().toString().trim());
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login.dismiss();
			}
		});
		
		login.show();
	}
	
	private void doReadLogon(final String strID, final String strPass){
		final CMedWebService myWebServices = new CMedWebService();
		// Reset before each attempt so that a success from an earlier try cannot leak into this
		// one.
		bLogonOK=false;
		//介接檢查帳號密碼
		myDialog.setTitle(getString(R.string.loading));
		myDialog.show();
		// The Handler is built on the UI thread, so handleMessage can show toasts and update views
		// safely even though the login runs elsewhere.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// Any non-empty error text wins over bLogonOK: it closes both dialogs and finishes
				// the whole activity.
				if(!myWebServices.strErrMsg.equals("")){
					Toast.makeText(M12_I01_MedicineInfo_Qry.this, myWebServices.strErrMsg, Toast.LENGTH_LONG).show();
					
					myDialog.dismiss();
					login.dismiss();
					finish();
					return ;
				}
				
				if(bLogonOK){
					Toast.makeText(M12_I01_MedicineInfo_Qry.this, "登入成功", Toast.LENGTH_SHORT).show();
					
					MainMenuActivity.strMedLoginID=strID;
					btnProLoggon.setText(getResources().getText(R.string.LogoutPro));
					login.dismiss();
				}else{
					Toast.makeText(M12_I01_MedicineInfo_Qry.this, "登入失敗\n請檢查您的使用者帳號與密碼是否正確\n或稍後再試" ,	Toast.LENGTH_LONG).show();
				}
				
				myDialog.dismiss();
			}
		};
		
		
		new Thread(){
			@Override
			public void run() {
				// The network check blocks, so it runs off the UI thread; message 0 carries no
				// data, because the result travels through bLogonOK.
				bLogonOK = myWebServices.doMedProLogin(M12_I01_MedicineInfo_Qry.this, strID, strPass);
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		
	}
	
	/**
	 * 依所輸入的藥品名稱，跳至藥品資訊列表
	 * */
	private void gotoM12I06() {
		if (checkRedData()) {
			Bundle bn = new Bundle();
			Intent mi = new Intent(M12_I01_MedicineInfo_Qry.this, M12_I06_Med_Info_List.class);
			bn.putString("hospitalID", hospitalID);
			bn.putString("hospitalName", hospitalName);
			// The search text is trimmed and uppercased before it is handed to
			// M12_I06_Med_Info_List.
			bn.putString("strSearch", ((EditText)findViewById(R.id.edt_m12i01_med_name)).getText().toString().toUpperCase().trim());
			mi.putExtras(bn);
			startActivity(mi);
		}
	}

	private void gotoM12I05() {
		if (checkData()) {
			Bundle bn = new Bundle();
			Intent mi = new Intent(M12_I01_MedicineInfo_Qry.this, M12_I02_Bag_Med_List.class);
			bn.putString("birthday", mBirth);
			bn.putString("regData", mReg);
			bn.putString("idNumber", edtIDNumber.getText().toString().toUpperCase().trim());
			// An empty bagBarCode marks this as the ID-and-date route; onActivityResult sends the
			// reverse, a barcode with the other fields blank.
			bn.putString("bagBarCode", "");
			bn.putString("hospitalID", hospitalID);
			bn.putString("hospitalName", hospitalName);			
			mi.putExtras(bn);
			startActivity(mi);
		}
	}
	
	@Override
	public void onDialogFragmentClick(int type, int which, String dateNumber) {
		switch (type) {
		case AlertDialogFragment.TYPE_DATE_PICKER:
			// showTxt is false here, so the picker's middle field is taken as a zero-based month;
			// only the display adds one.
			setBirthday(dateNumber,false);
			break;
		}
	}

	private void ShowDialogFragment(byte type, int year, int month, int day) {
		FragmentManager fm;
		AlertDialogFragment newFragment;
		// The tag includes the type, so a second tap while the same picker is showing does not
		// stack another copy.
		if (CheckDialogIsDismiss("AlertDialogFragment"+type)) {
			fm = this.getSupportFragmentManager();
			newFragment = null;
			switch (type) {
			// Only case 1 builds a fragment; any other type leaves newFragment null and nothing is
			// shown.
			case 1:
				newFragment = AlertDialogFragment.newDatePickerDialog(year,month, day);
				break;
			}
			if (newFragment != null) {
				newFragment.setOnDialogFragmentListener(this);
				newFragment.show(fm, "AlertDialogFragment"+type);
			}
		}
	}
	
	/*** 判斷視窗是否還開著，若沒有再開
	 * @param tag ：Dialog視窗的tag
	 * @return  true:沒有資料 false:還有資料 
	 */
	private boolean CheckDialogIsDismiss(String tag) {
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment dialog = fm.findFragmentByTag(tag);
		if (dialog == null)
			return true;
		else
			return false;
	}
	
	/*** 判斷資料是否為正確 */
	private boolean checkRedData() {
		EditText edt =findViewById(R.id.edt_m12i01_med_name);
		
		//無法輸入特定字
		SecurityLog.setEditTextInhibitInputSpecialChar(edt);
		
		if (edt.getText().toString().trim().length() == 0) {
			Toast.makeText(M12_I01_MedicineInfo_Qry.this, "請輸入藥品名稱", Toast.LENGTH_LONG).show();
			return false;
		} else if (edt.getText().toString().trim().length() < 3) {
			Toast.makeText(M12_I01_MedicineInfo_Qry.this, "藥品名稱請至少輸入三個文字", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}
	/*** 判斷資料是否為正確 */
	private boolean checkData() {
		// Each missing item adds a label on its own line; with only both dates missing the toast
		// reads "- 出生日期 -\n- 看診日期 -\n" followed by the prompt.
		String message = "";
		if (edtIDNumber.getText().toString().trim().length() == 0)
			message += "" + "- 身份證號 -";

		if (mBirth == null) {
			if (message != "")
				message += "\n";
			message += "- 出生日期 -";
		}
		if (mReg == null) {
			if (message != "") 
				message += "\n";
			message += "- 看診日期 -";
		}
		if (message != "") {
			message += "\n";
			Toast.makeText(M12_I01_MedicineInfo_Qry.this, message + "以上資料未填，請填妥後再試。",
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Button掃描藥條碼
	 */
	private void btnScanCode() {
		
		// Scanning needs a connection; when offline, an "Err01" error dialog is shown and no scan
		// starts.
		if(!CCommon.haveInternet(getApplicationContext())){
    		AlertDialog.Builder CheckBuilder=new AlertDialog.Builder(this);
			CCommon.showErrorMessage(getApplicationContext(),"Err01",CheckBuilder,"");
    	}else{

			IntentIntegrator integrator = new IntentIntegrator(this);
			// Uses camera 0 and locks the orientation for the duration of the scan.
			integrator.setCameraId(0);
			integrator.setOrientationLocked(true);
			integrator.initiateScan();
		}
	}

	/*
	 * 掃描QRCode回傳值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.v("requestCode", String.valueOf(resultCode));
		//取回二維條碼
		if(requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK){
			String contents = intent.getStringExtra("SCAN_RESULT");
			Log.v("contents", contents);
			Bundle bn = new Bundle();
			Intent mi = new Intent(M12_I01_MedicineInfo_Qry.this, M12_I02_Bag_Med_List.class);
			bn.putString("birthday", "");
			bn.putString("regData", "");
			bn.putString("idNumber", "");
			bn.putString("bagBarCode", contents);
			bn.putString("hospitalID", hospitalID);
			bn.putString("hospitalName", hospitalName);			
			mi.putExtras(bn);
			startActivity(mi);
		}
	}
	
	/**
	 * A new view action is built on each call; onStart and onStop each build their own to start
	 * and end indexing.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("M12_I01_MedicineInfo_Qry Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The client is connected before indexing starts, and in onStop indexing ends before the
		// client disconnects.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	@Override
	protected void onDestroy() {
		// The database closes before super.onDestroy runs.
		if (db != null)
			db.close();
		super.onDestroy();
	}

	@Override
	protected void onGetFamily(final String idNumber, final String birthday, int flag) {
		setSpinnerAndText(flag, idNumber, null, edtIDNumber, new IFamily() {
			@Override
			public void onSetText() {
                iBirthorReg = 1;
				// A family member's birthday comes as yyyyMMdd, so showTxt is true to reformat it
				// and to turn the one-based month zero-based.
				setBirthday(birthday, true); 
			}
		});
	}	
	
	/**
	 * Example with showTxt true and "19610615": this becomes "1961/06/15", mYear = 1961 - 1911 =
	 * 50, mMonth = 5, mDay = 15, mBirth = "050" + "06" + "15" = "0500615", and the label shows the
	 * ROC prefix with 50/06/15.
	 */
	private void setBirthday(String birth_date,boolean showTxt){
		
		String NewbirStr=birth_date;
		if (iBirthorReg == 1) {
			if(showTxt)
				NewbirStr=CCommon.myDateFormat2(birth_date, "yyyyMMdd", "yyyy/MM/dd");
			String[] tmpArr = NewbirStr.split("/");
			mYear = Integer.parseInt(tmpArr[0]);
			// A year of 1911 or more is treated as Gregorian and converted; a smaller value is
			// taken as an ROC year already, so a picker year of 50 stays 50.
			if(mYear>=1911)
				mYear -= 1911;
			if(showTxt)
				mMonth = Integer.parseInt(tmpArr[1]) - 1;
			else
				mMonth = Integer.parseInt(tmpArr[1]);
			mDay = Integer.parseInt(tmpArr[2]);

			String month = mMonth+1 < 10 ? "0" + (mMonth+1) : "" + (mMonth+1);
			String day = mDay < 10 ? "0" + mDay : "" + mDay;
			mBirth = String.valueOf(mYear);
			
			//民國年3字元以下補零
			if (mYear < 0 && mYear > -10)
				mBirth = "-0" + Math.abs(mYear);
			else if (mYear > -1 && mYear < 10)
				mBirth = "00" + mBirth;
			else if (mYear > -1 && mYear < 100)
				mBirth = "0" + mBirth;
			mBirth += month + day;
			((TextView) findViewById(R.id.btn_m12i04_birthday)).setText((mYear >= 0 ? getString(R.string.roc) + mYear : getString(R.string.before_roc) + Math.abs(mYear)) + "/" + month + "/" + day);
			findViewById(android.R.id.content).requestFocus();
			
		} else if (iBirthorReg == 2) 
	 	{
			
			// Unlike the birthday branch, this one never reformats, so it expects a
			// slash-separated date even when showTxt is true.
			String[] tmpArr = NewbirStr.split("/");
			mRegYear = Integer.parseInt(tmpArr[0]);
			if(mRegYear>=1911)
				mRegYear -= 1911;
			if(showTxt)
				mRegMonth = Integer.parseInt(tmpArr[1]) - 1;
			else
				mRegMonth = Integer.parseInt(tmpArr[1]);
			mRegDay = Integer.parseInt(tmpArr[2]);

			String month = mRegMonth+1 < 10 ? "0" + (mRegMonth+1) : "" + (mRegMonth+1);
			String day = mRegDay < 10 ? "0" + mRegDay : "" + mRegDay;
			mReg = String.valueOf(mRegYear);
			
			//民國年3字元以下補零
			if (mRegYear < 0 && mRegYear > -10)
				mReg = "-0" + Math.abs(mRegYear);
			else if (mRegYear > -1 && mRegYear < 10)
				mReg = "00" + mReg;
			else if (mRegYear > -1 && mRegYear < 100)
				mReg = "0" + mReg;
			mReg += month + day;
			((TextView) findViewById(R.id.txt_m12i01_regdate)).setText((mRegYear >= 0 ? getString(R.string.roc) + mRegYear : getString(R.string.before_roc) + Math.abs(mRegYear)) + "/" + month + "/" + day);
			findViewById(android.R.id.content).requestFocus();
	 	}
		
	}

	@Override
	protected Bundle getBundleData(Bundle data) {
		// Marks the outgoing bundle with family ID type "1" on top of whatever data the caller
		// passed in.
		data.putString(tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.FamilyIdType, "1");
		return data;
	}
}
