/*
 * Shows one chosen clinic slot passed in as intent extras, collects the patient's ID, birthday
 * and, when the slot's phone flag is Y, visitor contact details, then books the slot through a
 * SOAP web service. onCreate fills the labels and wires the listeners, and onClick validates the
 * form and starts a HandlerThread that runs run(). On a network failure run() posts itself again
 * after a delay, up to the configured retry count. A reply whose R_CODE is 000 or AAA carries a
 * message whose first run of digits becomes the registration number handed to
 * RegisterDetailActivity. The birthday lives in inherited year, month, day and birth accessors
 * that setBirthday fills from either the date picker or a family member's record.
 */
package tw.com.valrolin.tpech.register;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.BaseActivity;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.check.RegisterDetailActivity;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.view.AlertDialogFragment;

/**
 * Acts as its own click, spinner and Runnable target; the Runnable side is only posted onto
 * mThreadHandler's background looper, never run directly on the main thread.
 */
public class RegisterActionActivity extends BaseActivity implements Runnable,
		View.OnClickListener, AdapterView.OnItemSelectedListener{	
	/**
	 * SOAP endpoint parts read from resources in onCreate; the method and action are those of the
	 * registration call.
	 */
	private String 			mServiceNameSpace, mServiceDomain, mServiceFile, mServiceMethod,
							mServiceAction;
	/**
	 * Both defaults are replaced by resource values in onCreate. run() gives up when the
	 * failed-attempt count reaches mReconectMaxCount and waits mNetDelayMilliseconds between
	 * attempts.
	 */
	private int				mReconectMaxCount = 3,
							mNetDelayMilliseconds = 1000;
	/**
	 * Failed attempts in the current submit; reset to 0 before each new worker thread starts and
	 * only changed on that thread afterwards.
	 */
	private	byte			mCurrentCount = 0;								
	/**
	 * Slot details copied from the launching intent; mID is filled only by the register button's
	 * validation and holds the certificate number as typed.
	 */
	private	String			mHospitalID, mDepartmentID, mRegisterDate, mNoonCode, mSectionNumber, mPhoneFlag,
							mDoctorID, mDoctorText, mHospitalName, mDepartmentName, mNotice,
							mID, mServiceURL;
	/**
	 * Spinner position of the chosen certificate type, 0 to 3; it picks both the visible input
	 * field and the validation rule used on submit.
	 */
	private	int				mCertificateType = 0;
	/**
	 * Created anew for each submit and torn down at the end of run() unless a retry is pending.
	 */
	private HandlerThread 	mThread;
	private Handler 		mThreadHandler;
	/**
	 * Last picker selection, fed back into setSelectOptions so the picker reopens on it.
	 */
	private int cityPosition = 0;
	private int areaPosition = 0;
	/**
	 * Id of the chosen sub-area, looked up at the same nested position as its name.
	 */
	private String mAreaCode = "";
	/**
	 * Input field ids indexed by certificate type, so onGetFamily can pick the field matching a
	 * family member's type.
	 */
	private int[] editTexts = new int[]{R.id.editText_certificate_0, R.id.editText_certificate_1, R.id.editText_certificate_2, R.id.editText_certificate_3};
	@Override
	protected String getViewTitle() {
		return getString(R.string.register);
	}
	/**
	 * Every extra below is read without a guard except the doctor and notice fallbacks, so the
	 * bundle, REG_DATE and NOON_CODE must be present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle		myBundle;
		Resources	myRes;

		myRes = getResources();
		mServiceNameSpace = myRes.getString(R.string.service_name_space);
		mServiceDomain = myRes.getString(R.string.service_domain);
		mServiceFile = myRes.getString(R.string.service_file);
		mServiceMethod = myRes.getString(R.string.service_method_20);
		mServiceAction = myRes.getString(R.string.service_soap_action_20);
		mReconectMaxCount = myRes.getInteger(R.integer.reconnect_max_count);
		mNetDelayMilliseconds = myRes.getInteger(R.integer.net_delay_milliseconds);

		myBundle = getIntent().getExtras();
		mHospitalID = myBundle.getString("HOSP_ID");
		mDepartmentID = myBundle.getString("HDEPT_CODE");
		mRegisterDate = myBundle.getString("REG_DATE");
		mNoonCode = myBundle.getString("NOON_CODE");
		mSectionNumber = myBundle.getString("SECT_NO");
		mPhoneFlag = myBundle.getString("PHONE_FLAG");
		
		LogUtils.d("mSectionNumber",mSectionNumber);
		
		// A substitute doctor, when given, replaces the scheduled one for both the id and the
		// shown name.
		mDoctorID = myBundle.getString("SUBDR_CODE");
		if (mDoctorID == null || mDoctorID.length() == 0) {
			mDoctorID = myBundle.getString("DR_CODE");
		}
		
		mDoctorText = myBundle.getString("SUBDR_NAME");
		if (mDoctorText != null && mDoctorText.length() != 0) {
			// The substitute's name is shown behind the substitute label.
			mDoctorText = myRes.getString(R.string.substitute) + mDoctorText;
		} else {
			mDoctorText = myBundle.getString("DR_NAME");
		}
		
		mHospitalName = myBundle.getString("HOSP_NAME");
		mDepartmentName = myBundle.getString("HDEPT_NAME");
		mNotice = myBundle.getString("NOTICE");
		// The literal text "null" is treated the same as a missing notice.
		if (mNotice == null || mNotice.equals("null")) {
			mNotice = "";
		}

////////////////////////////////處理日期格式////////////////////////
		String myYear, myMonth, myDay;
		// REG_DATE is a seven-character date whose first three digits are a year counted from
		// 1911; "1130315" yields 113, 03 and 15.
		myYear = mRegisterDate.substring(0, 3);
		myMonth = mRegisterDate.substring(3, 5);
		myDay = mRegisterDate.substring(5, 7);

		// The E pattern letter prints a short weekday name taken from the resource array; E looks
		// the name up at Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, so the array is
		// read from index 1.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/ddE");// 設定日期格式
		DateFormatSymbols dfs = dateFormat.getDateFormatSymbols();
		String[] weekdays = myRes.getStringArray(R.array.day_of_week_1);
		dfs.setShortWeekdays(weekdays);
		dateFormat.setDateFormatSymbols(dfs);
		
		Calendar myCalendar = Calendar.getInstance();
		// 1911 is added for the Gregorian year and 1 taken from the month because Calendar months
		// start at 0, so 113, 03, 15 becomes 15 March 2024.
		myCalendar.set(Integer.parseInt(myYear) + 1911,
				Integer.parseInt(myMonth) - 1, Integer.parseInt(myDay));

		String myNForale = "";
		// Noon codes 1, 2 and 3 append a morning, afternoon or night label after the date; any
		// other code appends nothing.
		if (mNoonCode.equals("1")) {
			myNForale = getString(R.string.morning);
		} else if (mNoonCode.equals("2")) {
			myNForale = getString(R.string.afternoon);
		} else if (mNoonCode.equals("3")) {
			myNForale = getString(R.string.night);
		}
////////////////////////////////處理日期格式////////////////////////		
		
		((TextView) findViewById(R.id.textView_name)).setText(mHospitalName);
		((TextView) findViewById(R.id.textView_time))
				.setText(dateFormat.format(myCalendar.getTime()) + myNForale);
		((TextView) findViewById(R.id.textView_department))
				.setText(mDepartmentName);
		((TextView) findViewById(R.id.textView_section)).setText(mSectionNumber);
		((TextView) findViewById(R.id.textView_doctor)).setText(mDoctorText);

		((TextView) findViewById(R.id.textView_explain)).setText(mNotice);
		
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.imageView_doctor).setOnClickListener(this);
		findViewById(R.id.textView_birth).setOnClickListener(this);
		findViewById(R.id.button_register).setOnClickListener(this);
		findViewById(R.id.btn_family).setOnClickListener(this);

		ArrayAdapter<String> myAdapter;

		myAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_green, myRes
				.getStringArray(R.array.certificate_array));
		myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		Spinner mySpinner = findViewById(R.id.spinner_certificate);
		mySpinner.setAdapter(myAdapter);
		// The spinner reports its initial position through onItemSelected once laid out, which
		// clears and re-shows field 0.
		mySpinner.setOnItemSelectedListener(this);
		
		// Visitor contact rows appear only when PHONE_FLAG is Y, compared case-insensitively; the
		// same test gates their validation in onClick, and the area label only gets its click
		// listener in this branch.
		if (TextUtils.isEmpty(mPhoneFlag)||!mPhoneFlag.equalsIgnoreCase("Y")){
			findViewById(R.id.layout_phone).setVisibility(View.GONE);
			findViewById(R.id.layout_area).setVisibility(View.GONE);
			findViewById(R.id.layout_address).setVisibility(View.GONE);
			findViewById(R.id.line_name).setVisibility(View.GONE);
			findViewById(R.id.line_phone).setVisibility(View.GONE);
			findViewById(R.id.line_area).setVisibility(View.GONE);
			findViewById(R.id.line_address).setVisibility(View.GONE);
		}else{
			findViewById(R.id.layout_name).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_area).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
			findViewById(R.id.line_name).setVisibility(View.VISIBLE);
			findViewById(R.id.line_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.line_area).setVisibility(View.VISIBLE);
			findViewById(R.id.line_address).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_visitor_area).setOnClickListener(this);
		}
	}
	
	/**
	 * Closes the soft keyboard of whatever view has focus; does nothing when no view is focused.
	 */
	private void hideKeyboard(){
    	//取得輸入法控制
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	
    	if(imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
    		//關閉軟鍵盤
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	}
    }
	
	/**
	 * Builds a two-level area picker from parallel resource arrays and writes the chosen area
	 * label and id back to the form.
	 */
	private void areaPicker(){
		hideKeyboard();
		Resources res = getResources();
		res.getStringArray(R.array.tw_area_id);
		String[] areaName = res.getStringArray(R.array.tw_area_name);
		String[] subAreaId = res.getStringArray(R.array.tw_sub_area_id);
		String[] subAreaName = res.getStringArray(R.array.tw_sub_area_name);
		final List<String> areaNames = new ArrayList<>(Arrays.asList(areaName));
		final List<List<String>> subAreaNames = new ArrayList<>();
		final List<List<String>> subAreaIds = new ArrayList<>();
		
		// Sub-area names are prefixed with their area name; group them per area in order
		int ap = 0;
		List<String> currentNameList = new ArrayList<>();
		List<String> currentIdList = new ArrayList<>();
		// ap indexes the area being filled. An entry equal to the area name is skipped, others
		// lose the area name and join the current group. An entry not containing it closes the
		// group and advances ap but is itself dropped, so each group must start with an entry that
		// is just its area name. Areas A, B with sub-names A, Ax, Ay, B, Bz yield [x, y] and [z].
		for (int i = 0; i < subAreaName.length; i++) {
			if(i >= 379){
				Log.d("","");
			}
			if (subAreaName[i].contains(areaName[ap])){
				if (!subAreaName[i].equals(areaName[ap])) {
					currentNameList.add(subAreaName[i].replace(areaName[ap], ""));
					currentIdList.add(subAreaId[i]);
				}
				// The final group has no following area to close it, so it is added when the last
				// entry is reached, provided that entry matches the current area.
				if (i == (subAreaName.length - 1)) {
					subAreaNames.add(currentNameList);
					subAreaIds.add(currentIdList);
					break;
				}
			} else {
				ap++;
				subAreaNames.add(currentNameList);
				subAreaIds.add(currentIdList);
				currentNameList = new ArrayList<>();
				currentIdList = new ArrayList<>();
			}
		}
		OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				// Positions are stored before the lookups, so a failed lookup still moves the next
				// opening selection; any lookup exception is swallowed, leaving the label and
				// mAreaCode as they were.
				cityPosition = options1;
				areaPosition = options2;
				try {
					mAreaCode = subAreaIds.get(options1).get(options2);
					((TextView)findViewById(R.id.tv_visitor_area)).setText(areaNames.get(options1)+subAreaNames.get(options1).get(options2));
					LogUtils.d("dddddd",areaNames.get(options1)+subAreaNames.get(options1).get(options2)+"("+mAreaCode+")");
				}catch (Exception e){}
			}
		}).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
			@Override
			public void onOptionsSelectChanged(int options1, int options2, int options3) {
				Log.d("","");
			}
		}).setSelectOptions(cityPosition, areaPosition).setSubmitText(getString(R.string.sure)).setCancelText(getString(R.string.cancel)).build();
		// A null third level makes it a two-level picker; the nested lists must line up index for
		// index with areaNames.
		pickerView.setPicker(areaNames, subAreaNames,null);
		pickerView.show();
	}
	
	@Override
	public void onClick(View view) {
		// The base class sees every click first; the cases below handle this screen's own views.
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			
			break;
		case R.id.imageView_doctor:
			Bundle myBunlde = new Bundle();
			myBunlde.putString("DR_ID", mDoctorID);

			Intent myIt = new Intent();
			myIt.putExtras(myBunlde);
			// CLEAR_TOP closes any activities above an existing DoctorInfoActivity in the task
			// instead of stacking another copy.
			myIt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIt.setClass(RegisterActionActivity.this,
					DoctorInfoActivity.class);
			startActivity(myIt);
			break;
		case R.id.textView_birth:
			// The date picker opens on the stored birthday parts; its answer returns through
			// onDialogFragmentClick.
			ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, null, null, null, getMYear(),
					getMMonth(), getMDay());
			break;
		case R.id.button_register:
			// Each certificate type has its own rule: 0 must pass the national ID check, 1 needs
			// at least 8 characters, 2 at least 9, and 3 at least 10 with letters then digits. mID
			// keeps the raw text; it is upper-cased only when sent.
			switch (mCertificateType) {
			case 0:
				mID = ((EditText) findViewById(R.id.editText_certificate_0)).getText().toString();

				if (mID.length() == 0) {
					Toast.makeText(RegisterActionActivity.this, R.string.input_certificate_number,
							Toast.LENGTH_SHORT).show();

					return;
				} else if (IdentificationCard.verifyTaiwainID(mID) == false) {
					Toast.makeText(RegisterActionActivity.this, R.string.certificate_error,
							Toast.LENGTH_SHORT).show();

					return;
				}

				break;
			case 1:
				mID = ((EditText) findViewById(R.id.editText_certificate_1)).getText().toString();

				if (mID.length() == 0) {
					Toast.makeText(RegisterActionActivity.this, R.string.input_certificate_number,
							Toast.LENGTH_SHORT).show();

					return;
				} else if (mID.length() < 8) {
					Toast.makeText(RegisterActionActivity.this, R.string.certificate_error,
							Toast.LENGTH_SHORT).show();

					return;
				}

				break;
			case 2:
				mID = ((EditText) findViewById(R.id.editText_certificate_2)).getText().toString();

				if (mID.length() == 0) {
					Toast.makeText(RegisterActionActivity.this, R.string.input_certificate_number,
							Toast.LENGTH_SHORT).show();

					return;
				} else if (mID.length() < 9) {
					Toast.makeText(RegisterActionActivity.this, R.string.certificate_error,
							Toast.LENGTH_SHORT).show();

					return;
				}

				break;
			case 3:
				mID = ((EditText) findViewById(R.id.editText_certificate_3)).getText().toString();

				if (mID.length() == 0) {
					Toast.makeText(RegisterActionActivity.this, R.string.input_certificate_number,
							Toast.LENGTH_SHORT).show();

					return;
				} else if (mID.length() < 10) {
					Toast.makeText(RegisterActionActivity.this, R.string.certificate_error,
							Toast.LENGTH_SHORT).show();

					return;
				} else if ((mID.substring(0, 2).matches("[a-zA-Z]+") && mID
						.substring(2).matches("[0-9]+"))
						|| (mID.substring(0, 1).matches("[a-zA-Z]+") && mID
								.substring(1).matches("[0-9]+"))) {
				} else {
					Toast.makeText(RegisterActionActivity.this, R.string.certificate_error,
							Toast.LENGTH_SHORT).show();

					return;
				}

				break;
			}

			// An unset birthday stops the submit before any network check.
			if (getMBirth() == null || getMBirth().length() == 0) {
				Toast
						.makeText(RegisterActionActivity.this,
								R.string.input_birthday, Toast.LENGTH_SHORT)
						.show();

				return;
			}
			
			// Each empty visitor field is reported with its own hint as the toast text, checked in
			// on-screen order, and only the first empty one is reported.
			if (!TextUtils.isEmpty(mPhoneFlag)&& mPhoneFlag.equalsIgnoreCase("Y")) {
				if (TextUtils.isEmpty(((TextView)findViewById(R.id.et_visitor_name)).getText())) {
					Toast.makeText(this, ((TextView)findViewById(R.id.et_visitor_name)).getHint(), Toast.LENGTH_SHORT).show();
					return;
				}				
				if (TextUtils.isEmpty(((TextView)findViewById(R.id.et_visitor_phone)).getText())) {
					Toast.makeText(this, ((TextView)findViewById(R.id.et_visitor_phone)).getHint(), Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(((TextView)findViewById(R.id.tv_visitor_area)).getText())) {
					Toast.makeText(this, ((TextView)findViewById(R.id.tv_visitor_area)).getHint(), Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(((TextView)findViewById(R.id.et_visitor_address)).getText())) {
					Toast.makeText(this, ((TextView)findViewById(R.id.et_visitor_address)).getHint(), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Each submit resets the retry count and starts a new HandlerThread; run() then
			// executes on that thread and tears both down when it finishes.
			if (SystemService.isNetworkEnable(RegisterActionActivity.this)) {
				ShowDialogFragment(AlertDialogFragment.TYPE_PROGRESS, null,
						getString(R.string.processing), null, getMYear(),
						getMMonth(), getMDay());

				mCurrentCount = 0;
				mThread = new HandlerThread("register action");
				mThread.start();
				mThreadHandler = new Handler(mThread.getLooper());
				mThreadHandler.post(this);
			} else {
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network),
						getString(R.string.confirm), getMYear(), getMMonth(),
						getMDay());
			}
			
			break;
		case R.id.tv_visitor_area:
			areaPicker();
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the visible certificate field: the field for the previous type, still held in
	 * mCertificateType, is cleared and hidden before the new one is shown, so switching types
	 * discards what was typed. When the field sits in a TextInputLayout, the layout two parents up
	 * is hidden or shown with it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		EditText	mEditText = null;	
		
		InputMethodManager imm = (InputMethodManager)  RegisterActionActivity.this.getSystemService(INPUT_METHOD_SERVICE);
		View myView = RegisterActionActivity.this.getCurrentFocus();		

		if (myView != null) {  
			imm.hideSoftInputFromWindow(myView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隱藏
		}

		switch (mCertificateType) {
		case 0:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_0));

			break;
		case 1:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_1));

			break;
		case 2:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_2));

			break;
		case 3:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_3));

			break;
		}

		mEditText.setText("");
		mEditText.setVisibility(View.GONE);

		if (CCommon.isTextInputLayout(mEditText)){
			((TextInputLayout)mEditText.getParent().getParent()).setVisibility(View.GONE);
		}

		switch (position) {
		case 0:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_0));

			break;
		case 1:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_1));

			break;
		case 2:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_2));

			break;
		case 3:
			mEditText = ((EditText) findViewById(R.id.editText_certificate_3));

			break;
		}

		mEditText.setVisibility(View.VISIBLE);

		if (CCommon.isTextInputLayout(mEditText)){
			((TextInputLayout)mEditText.getParent().getParent()).setVisibility(View.VISIBLE);
		}

		// Recorded last so the next call clears this field.
		mCertificateType = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Worker-thread body: sends one registration request and on failure either schedules itself
	 * again or reports the error; every path except a scheduled retry ends by closing the progress
	 * dialog and stopping the thread.
	 */
	@Override
	public void run() {
		SoapSerializationEnvelope	myEnvelope;
		SoapObject 					mySoapObject;
		MyHttpsTransportSE  		myAndroidHttpTransport;
		String						myResponseText, myInfo;
		JSONArray 					myResponseArray;
		JSONObject  				myJSONObject = null;  
		
		mySoapObject = new SoapObject(mServiceNameSpace, mServiceMethod);
		                                        
		mySoapObject.addProperty("strReg_Type", "E");   
		mySoapObject.addProperty("strHOSP_ID", mHospitalID); 
		mySoapObject.addProperty("strREG_DATE", mRegisterDate);
		mySoapObject.addProperty("strNOON_CODE", mNoonCode);       
		mySoapObject.addProperty("strHDEPT_CODE", mDepartmentID);                           
		mySoapObject.addProperty("strSECT_NO", mSectionNumber);
		// The certificate number is upper-cased only here.
		mySoapObject.addProperty("strPAT_IDNO", mID.toUpperCase());   
		// Only certificate type 1 is sent as 2; types 0, 2 and 3 are all sent as 1, while
		// RegisterDetailActivity later receives the raw spinner position.
		mySoapObject.addProperty("strPATID_Type", Integer.valueOf(mCertificateType == 1 ? 2 : 1));        
		mySoapObject.addProperty("strPAT_BIRTH", this.getMBirth());    
		mySoapObject.addProperty("strTranNum", "");
		mySoapObject.addProperty("strPAT_NAME", ((TextView) findViewById(R.id.et_visitor_name)).getText().toString());  //來看診人姓名
		mySoapObject.addProperty("strCELLPHONE", ((TextView) findViewById(R.id.et_visitor_phone)).getText().toString());  //來看診人電話
		// The address is the picked area label followed directly by the typed address, with no
		// separator.
		mySoapObject.addProperty("strADDRESS", ((TextView) findViewById(R.id.tv_visitor_area)).getText().toString()+((TextView) findViewById(R.id.et_visitor_address)).getText().toString());  //來看診人地址

		// 110 is ksoap2's SOAP 1.1 envelope version; dotNet switches ksoap2 to .NET-style
		// parameter encoding.
		myEnvelope = new SoapSerializationEnvelope (110);
		myEnvelope.dotNet = true;
		myEnvelope.setOutputSoapObject(mySoapObject);
		(new MarshalBase64()).register(myEnvelope);

		try{
			// The service domain and file come from resources, port 443 is fixed and 15000 is
			// passed as the timeout.
			myAndroidHttpTransport = new MyHttpsTransportSE(this, "regapp", mServiceDomain,
																		443, 
																		mServiceFile, 
																		15000);  

			myAndroidHttpTransport.call(mServiceAction, myEnvelope);
			
			// getResponse() is only a null test; the text parsed later is the whole body's
			// toString(), not the response value.
			if (myEnvelope.getResponse() != null) {
		    	myResponseText = myEnvelope.bodyIn.toString();
			} else {
				myResponseText = null;
			}
		} catch (Exception e) {
			Log.d("@@@@","Exception="+e.getMessage());
			myResponseText = null;
		}

		// With a maximum of 3, failures one and two schedule a retry after mNetDelayMilliseconds
		// and return before the teardown, keeping the thread alive; the third failure shows the
		// network error.
		if(myResponseText  == null) {
			if(++mCurrentCount != mReconectMaxCount ) {
				// Retry later on the same thread
				if (mThread != null && mThreadHandler != null) {
					mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
				}
				return;
			}  else {
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.net_error),
						getString(R.string.confirm), 0, 0, 0);
			}
		} else {
			// An empty body or ksoap2's anyType{} placeholder means the service returned no
			// result.
			if (myResponseText.length() == 0 || myResponseText.contains("anyType{}")) {
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_data),
						getString(R.string.confirm), 0, 0, 0);
			} else {
				// The JSON is cut from between the first = and the last ;, so Res{Result=[{...}];
				// } gives [{...}].
				myInfo = myResponseText.substring(
						myResponseText.indexOf("=") + 1, 
						myResponseText.lastIndexOf(";"));

				// The payload may be an array, whose first element is used, or a single object;
				// anything else shows a data error and leaves both results null.
				try {
					myResponseArray = new JSONArray(myInfo);
				} catch (JSONException e) {
					try {
						myResponseArray = null;
						myJSONObject = new JSONObject(myInfo);
					} catch (JSONException je) {
						ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.data_error),
								getString(R.string.confirm), 0, 0, 0);
						
						myResponseArray = null;
					}
				}

				// Both results null means the parse error above was already shown, so this block
				// is skipped.
				if (mThread != null && (myResponseArray != null || myJSONObject != null)) {
					int	myStart, myEnd;
					String 	myCode, myMessage;

					try {
						if (myResponseArray != null) {
							myJSONObject = myResponseArray.getJSONObject(0);
						}
					
						myCode = myJSONObject.getString("R_CODE");
						myMessage = myJSONObject.getString("R_STR");
	
						// 000 and AAA both count as success; AAA also sets IS_FIRST for
						// RegisterDetailActivity.
						if (myCode.equals("000")||myCode.equals("AAA")) {
							// Take the first run of digits, which must be followed by a non-digit
							myStart = -1;
							myEnd = -1;
					
							// For R_STR "No. 12 booked" the run starts at index 4 and ends at the
							// space at index 6, giving 12; a message ending in digits never sets
							// myEnd and falls to the data error.
							for (int i=0; i<myMessage.length(); i++) {
								if (Character.isDigit(myMessage.charAt(i))) {
									if (myStart == -1) {
										myStart = i;
									}
								} else {
									if (myStart > -1) {
										myEnd = i;
										break;
									}
								}
							}
	
							if (myStart == -1 || myEnd == -1) {
								ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.data_error),
										getString(R.string.confirm), 0, 0, 0);
							} else {
								goRegComplete(myCode, myMessage.substring(myStart, myEnd));
							}
						} else {
							// Any other code shows the service's own R_STR text.
							ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, myMessage,
									getString(R.string.confirm), 0, 0, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.data_error),
								getString(R.string.confirm), 0, 0, 0);
					}
				}
			}
		}
		
		// This teardown runs on every path except a scheduled retry. The next submit creates a
		// fresh thread and handler. The progress dialog is closed on the main thread, after its
		// own pending show.
		runOnUiThread(() -> DismissAlertDialogFragment("AlertDialogFragment3"));
		// Removing callbacks drops any queued post of run() before the looper quits.
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(this);
			mThreadHandler = null;
		}

		if (mThread != null) {
			mThread.quit();
			mThread = null;
		}
	}
	
	/**
	 * Passes the slot, patient and registration number to RegisterDetailActivity. FROM is 1 here,
	 * IS_FIRST is true only for code AAA in any case, PATID_Type carries the spinner position
	 * rather than the value sent to the service, and IS_SHOW_REG_DIALOG is true when no visitor
	 * phone was typed.
	 */
	private void goRegComplete(String regCode,String registerNumber) {
		boolean isFirst;
		isFirst = regCode!=null && "AAA".equalsIgnoreCase(regCode);
		Bundle myBunlde = new Bundle();
		myBunlde.putInt("FROM", 1);
		myBunlde.putString("HOSP_ID", mHospitalID);
		myBunlde.putString("HOSP_NAME", mHospitalName);
		myBunlde.putString("HDEPT_CODE", mDepartmentID);
		myBunlde.putString("HDEPT_NAME", mDepartmentName);
		myBunlde.putString("DR_ID", mDoctorID);
		myBunlde.putString("DR_TEXT", mDoctorText);
		myBunlde.putString("REG_DATE", mRegisterDate);
		myBunlde.putString("NOON_CODE", mNoonCode);
		myBunlde.putString("SECT_NO", mSectionNumber);
		myBunlde.putString("NOTICE", mNotice);
		myBunlde.putString("REG_SEQ", registerNumber);
		myBunlde.putBoolean("IS_FIRST", isFirst);
		myBunlde.putInt("PATID_Type", mCertificateType);
		myBunlde.putString("PAT_IDNO", mID);
		myBunlde.putString("PAT_BIRTH", this.getMBirth());
		myBunlde.putBoolean("IS_SHOW_REG_DIALOG", TextUtils.isEmpty(((TextView) findViewById(R.id.et_visitor_phone)).getText()));
		Intent intent = new Intent();
		intent.putExtras(myBunlde);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(RegisterActionActivity.this,
				RegisterDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Only the date picker's answer is used; info must be year/month/day, with the month stored as
	 * given and displayed plus one by setBirthday.
	 */
	@Override
	public void onDialogFragmentClick(int no, int button, String info) {
		switch (no) {
		case AlertDialogFragment.TYPE_DATE_PICKER:
			setBirthday(info, false);
			break;
		default:
			break;
		}
	}

	/**
	 * posion picks both the spinner position and the field from editTexts, so it must be 0 to 3;
	 * the family birthday, in yyyyMMdd form, is applied only once onSetText is called back.
	 */
	@Override
	protected void onGetFamily(String familyiD, String birth, int posion) {
		setSpinnerAndText(posion,
						familyiD,
						((Spinner)findViewById(R.id.spinner_certificate)),
						(EditText)findViewById(editTexts[posion]), new MyFragmentActivity.IFamily() {

							@Override
							public void onSetText() {
								setBirthday(birth,true);		
							}
						});
	}

	/**
	 * Parses a date into the inherited year, month and day, with the year counted from 1911 and
	 * the month held zero-based, then builds the birth string sent to the service and the label
	 * text.
	 */
	private void setBirthday(String result,boolean isFamily){
		
		if (isFamily){
			// Family dates arrive as yyyyMMdd and are reformatted to the slash form split below.
			result= tw.com.valrolin.tpech.paymentActive.CCommon.myDateFormat2(result, "yyyyMMdd", "yyyy/MM/dd");
		}
		
		String[] myDate = result.split("/");

		setMYear(Integer.parseInt(myDate[0]));
		
		// Gregorian years of 1911 or more become years counted from 1911, so 1985 becomes 74;
		// smaller years are kept as given.
		if (getMYear() >= 1911) {
			setMYear(getMYear() - 1911);
		}

		// Picker months are stored as given; family months are 1-based and reduced by 1, so the
		// month is held zero-based either way and shown plus 1.
		if (!isFamily){
			setMMonth(Integer.parseInt(myDate[1]));
		}else{
			setMMonth(Integer.parseInt(myDate[1])-1);
		}
		setMDay(Integer.parseInt(myDate[2]));

		String 	myMonth, myDay;

		myMonth = "";
		myDay = "";

		if ((getMMonth()+1) < 10) {
			myMonth = "0";
		}

		myMonth += (getMMonth()+1);

		if (getMDay() < 10) {
			myDay = "0";
		}

		myDay += getMDay();

		setMBirth(String.valueOf(getMYear()));

		// The year is padded to three characters, with a leading minus for years before 1911: 5
		// gives 005, 74 gives 074, -3 gives -03; years of -10 or below stay unpadded.
		if ((getMYear() < 0) && (getMYear() > -10)) {
			setMBirth("-0" + Math.abs(getMYear()));
		} else if (getMYear() > -1 && getMYear() < 10) {
			setMBirth("00" + getMBirth());
		} else if (getMYear() > -1 && getMYear() < 100) {
			setMBirth("0" + getMBirth());
		}

		// Birth is the year followed by two-digit month and day, so 7 March 1985 from a family
		// record becomes 0740307.
		setMBirth(getMBirth() + myMonth + myDay);
		((TextView) findViewById(R.id.textView_birth))
				.setText(((getMYear() < 0) 
								? getString(R.string.before_roc) + Math.abs(getMYear())
								: getString(R.string.roc) + getMYear())
								+ "/" + myMonth + "/" + myDay);
		
		// Moving focus to the content root takes it off any text field once the date is set.
		findViewById(android.R.id.content).requestFocus();
	}

	@Override
	protected int getLayout() {
		return R.layout.registeraction;
	}
}
