/*
 * Shows one appointment's details and manages its reminder, which is kept as a local database row
 * plus a system alarm. In mode 2 it can also cancel the appointment through a SOAP call. onCreate
 * reads the appointment from the intent extras and loads any stored reminder time. It then sets a
 * baseline in mChecked and the m time fields, and a working copy in mNewChecked and the mNew
 * fields. The toggle, the date-time picker and the confirm button compare the two copies to decide
 * when updateAlarm should save. A confirmed cancellation starts a HandlerThread that runs run(),
 * which retries until it gets a final outcome and then reports it through the message dialog that
 * onDialogFragmentClick handles.
 */
package tw.com.valrolin.tpech.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.BaseActivity;
import tw.com.valrolin.tpech.MainMenuActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.utility.database.Database;
import tw.com.valrolin.tpech.utility.database.Table;
import tw.com.valrolin.tpech.utility.notify.AlarmController;
import tw.com.valrolin.tpech.utility.presenter.APIPresenter;
import tw.com.valrolin.tpech.utility.view.DialogHelper;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class RegisterDetailActivity extends BaseActivity implements
		Runnable, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		OnDialogFragmentListener {
	/**
	 * SOAP endpoint settings read from string resources in onCreate; run() uses them to build and
	 * send the cancellation call.
	 */
	private String mServiceNameSpace, mServiceDomain, mServiceFile,
			mServiceMethod, mServiceAction;
    /**
     * Retry limit and the delay between attempts for run(); onCreate replaces these starting
     * values with integer resources.
     */
    private int mReconectMaxCount = 3;
    private int mNetDelayMilliseconds = 1000;
	/**
	 * Counts the attempts made by the current cancellation; it is reset to zero before each new
	 * worker thread starts and is compared with mReconectMaxCount.
	 */
	private byte mCurrentCount = 0;
	private Bundle mBundle;
	/**
	 * Appointment fields copied from the intent extras; mID and mBirth are used only in the SOAP
	 * request and in the stored row.
	 */
	private String mHospitalID, mHospitalName, mRegisterDate, mNoonCode,
			mDepartmentID, mDepartmentName, mSectionNumber, mDoctorID,
			mDoctorText, mRegisterNumber, mID, mBirth, mTimeText;
    private int mCertificateType = 0;
    private boolean mIsFirst = false;
    private String mNotice;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	/**
	 * mFrom selects one of three modes (0, 1, 2), which change the visible buttons and when
	 * reminder changes are saved; mIndex is handed back in result intents.
	 */
	private int mIndex, mFrom;
	/**
	 * mChecked is the reminder state when the screen opened and mNewChecked is the state the user
	 * has now; confirm is enabled only when they differ in effect.
	 */
	private boolean mChecked, mNewChecked;
	/**
	 * Key values matched against Table.QUERY_COLUMNS for every search, update and delete of this
	 * appointment's row; the same six values, in the same order, are joined to form the alarm key.
	 */
	private String[] mRecords;
	private Database mDatabase;
	/**
	 * The m fields hold the reminder time as loaded and the mNew fields hold the time chosen in
	 * the picker; months are zero-based, as in Calendar.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute, mNewYear, mNewMonth,
			mNewDay, mNewHour, mNewMinute;
	/**
	 * mCancelDone turns the next message-dialog click into a result-and-finish after a successful
	 * cancellation.
	 */
	private boolean mIsShowDialog = true,mCancelDone = false;

	@Override
	protected String getViewTitle() {
		return getString(R.string.register_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabase = new Database(this);
		Resources resources = getResources();
		mServiceNameSpace = resources.getString(R.string.service_name_space);
		mServiceDomain = resources.getString(R.string.service_domain);
		mServiceFile = resources.getString(R.string.service_file);
		mServiceMethod = resources.getString(R.string.service_method_20);
		mServiceAction = resources.getString(R.string.service_soap_action_20);
		mReconectMaxCount = resources.getInteger(R.integer.reconnect_max_count);
		mNetDelayMilliseconds = resources
				.getInteger(R.integer.net_delay_milliseconds);

		Intent intent = getIntent();
		mBundle = intent.getExtras();
		mFrom = mBundle.getInt("FROM", 0);
		mIndex = mBundle.getInt("INDEX");
		mHospitalID = mBundle.getString("HOSP_ID");
		mHospitalName = mBundle.getString("HOSP_NAME");
		mDepartmentID = mBundle.getString("HDEPT_CODE");
		mDepartmentName = mBundle.getString("HDEPT_NAME");
		mRegisterDate = mBundle.getString("REG_DATE");
		mNoonCode = mBundle.getString("NOON_CODE");
		mSectionNumber = mBundle.getString("SECT_NO");
		mNotice = mBundle.getString("NOTICE");
        // A missing notice, or the literal text null, is shown as an empty explanation.
        if(mNotice == null || mNotice.equals("null")){
            mNotice = "";
        }
		mDoctorID = mBundle.getString("DR_ID");
		mDoctorText = mBundle.getString("DR_TEXT");
		mRegisterNumber = mBundle.getString("REG_SEQ");
        mCertificateType = mBundle.getInt("PATID_Type");
		mID = mBundle.getString("PAT_IDNO");
		mBirth = mBundle.getString("PAT_BIRTH");
		mTimeText = mBundle.getString("TIME_TEXT");
        mIsFirst = mBundle.getBoolean("IS_FIRST");
        mIsShowDialog = mBundle.getBoolean("IS_SHOW_REG_DIALOG", true);

		mRecords = new String[] { mHospitalID, mDepartmentID, mSectionNumber,
				mNoonCode, mRegisterDate, mRegisterNumber };

		// get start time
		String[] beginTimes;
		String beginTime;
		// Each listed hospital ID has its own array of session start times; any other ID leaves
		// the array null.
		if (mHospitalID.equals("G")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_0);
		} else if (mHospitalID.equals("F")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_1);
		} else if (mHospitalID.equals("Q")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_2);
		} else if (mHospitalID.equals("M")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_3);
		} else if (mHospitalID.equals("K")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_4);
		} else if (mHospitalID.equals("X")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_5);
		} else if (mHospitalID.equals("S")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_6);
		} else if (mHospitalID.equals("H")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_7);
		} else if (mHospitalID.equals("J")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_8);
		} else if (mHospitalID.equals("W")) {
			beginTimes = resources.getStringArray(R.array.hospital_begin_9);
		} else {
			beginTimes = null;
		}
		// Noon code n picks entry n-1. Its first five characters give the hour from positions 0-1
		// and the minute from 3-4, so an entry beginning 08:30 gives 8 and 30. A null array, a
		// non-numeric or out-of-range noon code, or a short entry all land in the catch and fall
		// back to 9:00.
		try {
			beginTime = beginTimes[Integer.parseInt(mNoonCode) - 1].substring(
					0, 5);
			mHour = Integer.parseInt(beginTime.substring(0, 2));
			mMinute = Integer.parseInt(beginTime.substring(3, 5));
		} catch (Exception e) {
			mHour = 9;
			mMinute = 0;
		}
		// get year month day
		mYear = Integer.parseInt(mRegisterDate.substring(0, 3)) + 1911;
		// The date string is three digits of year followed by two of month and two of day. The
		// year line above adds 1911 to get the calendar year, and the month is lowered by one
		// because Calendar counts months from zero.
		mMonth = Integer.parseInt(mRegisterDate.substring(3, 5)) - 1;
		mDay = Integer.parseInt(mRegisterDate.substring(5, 7));
		// Short weekday names are replaced from a string array so the E pattern prints the app's
		// own day labels.
		SimpleDateFormat anotherSD = new SimpleDateFormat("yyyy/MM/ddE");
		DateFormatSymbols anotherDFS = anotherSD.getDateFormatSymbols();
		anotherDFS.setShortWeekdays(resources
				.getStringArray(R.array.day_of_week_1));
		anotherSD.setDateFormatSymbols(anotherDFS);
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, mDay, mHour, mMinute, 0);
		// When no time text came in the extras, one is built from the date, the weekday and a
		// session label for noon codes 1 to 3. It is stored back into mBundle, so the bundle later
		// passed to AlarmController carries it.
		if (mTimeText == null) {
			String textNoon = "";
			if (mNoonCode.equals("1")) {
				textNoon = getString(R.string.morning);
			} else if (mNoonCode.equals("2")) {
				textNoon = getString(R.string.afternoon);
			} else if (mNoonCode.equals("3")) {
				textNoon = getString(R.string.night);
			}
			mTimeText = anotherSD.format(calendar.getTime()) + textNoon;
			mBundle.putString("TIME_TEXT", mTimeText);
		}
		((TextView) findViewById(R.id.textView_name)).setText(mHospitalName);
		((TextView) findViewById(R.id.textView_time)).setText(mTimeText);
		((TextView) findViewById(R.id.textView_department))
				.setText(mDepartmentName);
		((TextView) findViewById(R.id.textView_section))
				.setText(mSectionNumber);
		((TextView) findViewById(R.id.textView_doctor)).setText(mDoctorText);
		((TextView) findViewById(R.id.textView_number))
				.setText(mRegisterNumber);
		((TextView) findViewById(R.id.textView_explain)).setText(mNotice);

		// A stored row means a reminder already exists; its remind column holds epoch
		// milliseconds.
		String[][] result = mDatabase.search("register",
				new String[] { "remind" }, Table.QUERY_COLUMNS,
				mRecords);
		// With no stored reminder the default is one hour before the session start, so a 09:00
		// session suggests 08:00 on the same day.
		if (result == null) {
			calendar.add(Calendar.HOUR_OF_DAY, -1);
		} else {
			calendar.setTimeInMillis(Long.parseLong(result[0][0]));
		}
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DATE);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		// The baseline and the chosen values start equal, so nothing counts as changed until the
		// user acts.
		mNewYear = mYear;
		mNewMonth = mMonth;
		mNewDay = mDay;
		mNewHour = mHour;
		mNewMinute = mMinute;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/ddE HH:mm");
		sd.setDateFormatSymbols(anotherDFS);
		((TextView) findViewById(R.id.textView_remindTime)).setText(sd
				.format(calendar.getTime()));
		// The listener is attached before any setChecked below, so those calls run
		// onCheckedChanged too.
		ToggleButton toggleButton = ((ToggleButton) findViewById(R.id.toggleButton_remind));
		toggleButton.setOnCheckedChangeListener(this);
		Button button = findViewById(R.id.button_confirm);
		button.setOnClickListener(this);

		switch (mFrom) {
		// Mode 0 starts with the reminder off and hides the back button, the cancel button and the
		// explanation row; confirm stays disabled until the toggle or the time changes.
		case 0:
			mChecked = false;
			mNewChecked = false;
			findViewById(R.id.button_back).setVisibility(View.GONE);
			findViewById(R.id.button_cancel).setVisibility(View.GONE);
			findViewById(R.id.tableRow_explain).setVisibility(View.GONE);
			button.setTextColor(resources.getColor(R.color.gray_alpha));
			button.setBackgroundResource(R.drawable.button_long_disable);
			button.setEnabled(false);
			break;
		// In mode 1, setChecked(true) fires onCheckedChanged, which in this mode calls
		// updateAlarm(true) at once, so opening the screen already stores the row and sets the
		// alarm.
		case 1:
			mChecked = true;
			mNewChecked = true;
			toggleButton.setChecked(true);
			findViewById(R.id.button_back).setVisibility(View.GONE);
			findViewById(R.id.button_cancel).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView_title))
					.setText(R.string.register_done);
			break;
		// Mode 2 wires up back and cancel and turns the toggle on only if a stored reminder was
		// found; with both flags true and the times unchanged, the listener leaves confirm
		// disabled.
		case 2:
			findViewById(R.id.button_back).setOnClickListener(this);
			findViewById(R.id.button_cancel).setOnClickListener(this);
			if (result == null) {
				mChecked = false;
				mNewChecked = false;
			} else {
				mChecked = true;
				mNewChecked = true;
				toggleButton.setChecked(true);
			}
			button.setTextColor(resources.getColor(R.color.gray_alpha));
			button.setBackgroundResource(R.drawable.button_long_disable);
			button.setEnabled(false);
			break;
		}
        showFirstRegDialog();
	}

    /**
     * Runs only for a first visit when the caller allows the dialog; it asks for a phone number
     * and sends it, with the appointment fields, through APIPresenter.WS15.
     */
    private void showFirstRegDialog() {
        if (mIsFirst && mIsShowDialog) {
            DialogHelper.DialogListener listener = new DialogHelper.DialogListener() {
                @Override
                public void onDismissListener() {

                }

                @Override
                public void getEditTextListener(EditText editText) {
                    // Accepts exactly ten digits starting with 09; anything else shows an error
                    // whose OK button reopens this dialog, so the prompt repeats until a valid
                    // number is given.
                    if(!Pattern.matches("^09[0-9]{8}$", editText.getText())){
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterDetailActivity.this);
                        builder.setMessage(R.string.PhoneFormatWrong);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showFirstRegDialog();
                            }
                        });
                        builder.create();
                        builder.show();
                    }else{
                      new APIPresenter(RegisterDetailActivity.this, RegisterDetailActivity.this).WS15(mRegisterDate,mNoonCode,mDepartmentID,mSectionNumber,mRegisterNumber,mHospitalID,editText.getText().toString().trim());
                    }
                }
            };
            new DialogHelper(this).create(getString(R.string.regFirstHint), "", null, getString(R.string.sure), null, null, listener, R.string.PleaseInputTel1, 1,2);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode 1 the back key goes to the main menu, clearing the activities above it, instead
		// of returning to the previous screen, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFrom == 1) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, MainMenuActivity.class);
			startActivity(intent);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// The time text has this listener only while the reminder is on; the picker opens at the
		// currently chosen time.
		case R.id.textView_remindTime:
			ShowDialogFragment(AlertDialogFragment.TYPE_DATE_TIME_PICKER, null, null,
					getString(R.string.confirm), getString(R.string.cancel),
					mNewYear, mNewMonth, mNewDay, mNewHour, mNewMinute);
			break;
		// onDialogFragmentClick recognises the answer to this prompt by comparing its tag with the
		// same check_cancel text.
		case R.id.button_cancel:
			ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null,
					getString(R.string.check_cancel),
					getString(R.string.yes), getString(R.string.no), 0, 0, 0,
					0, 0);
			break;
		case R.id.button_confirm:
			switch (mFrom) {
			case 0:
				// Saves only a real change: the toggle was flipped, or it stayed on and any part
				// of the time moved. For example, both on with only the minute changed still
				// saves.
				if (mChecked != mNewChecked
						|| (mChecked
								&& mNewChecked
								&& (mYear != mNewYear || mMonth != mNewMonth
										|| mDay != mNewDay
										|| mHour != mNewHour || mMinute != mNewMinute))) {
					updateAlarm(((ToggleButton) findViewById(R.id.toggleButton_remind))
							.isChecked());
				}
				break;
			case 1:
				// Mode 1 returns to the main menu; the finish after the switch closes this screen.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(this, MainMenuActivity.class);
				startActivity(intent);
				break;
			case 2:
				if (mChecked != mNewChecked
						|| (mChecked
								&& mNewChecked
								&& (mYear != mNewYear || mMonth != mNewMonth
										|| mDay != mNewDay
										|| mHour != mNewHour || mMinute != mNewMinute))) {
					updateAlarm(((ToggleButton) findViewById(R.id.toggleButton_remind))
							.isChecked());
				}
				// Mode 2 reports back with result code 2, the list index and the final toggle
				// state.
				ToggleButton toggleButton = findViewById(R.id.toggleButton_remind);
				Bundle bundle = new Bundle();
				bundle.putInt("INDEX", mIndex);
				bundle.putBoolean("REMIND", toggleButton.isChecked());
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(2, data);
				break;
			}
			finish();
			break;
		}
	}

	@Override
	public void onDialogFragmentClick(int id, int which, String tag) {
		switch (id) {
		case AlertDialogFragment.TYPE_MESSAGE:
			// After a successful cancellation, the click on the server message returns result code
			// 1 with the index and closes the screen.
			if(mCancelDone){
				Bundle bundle = new Bundle();
				bundle.putInt("INDEX", mIndex);
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(1, data);
				finish();
			}else{
				// Only the positive answer to the cancel prompt starts the request; a fresh
				// HandlerThread runs run() off the main thread.
				if (tag.equals(getString(R.string.check_cancel)) && which == AlertDialogFragment.BUTTON_POSITIVE) {
					if (SystemService.isNetworkEnable(this)) {
						ShowDialogFragment(AlertDialogFragment.TYPE_PROGRESS, null,
								getString(R.string.processing), null, 0, 0, 0);
						mCurrentCount = 0;
						mThread = new HandlerThread("register action");
						mThread.start();
						mThreadHandler = new Handler(mThread.getLooper());
						mThreadHandler.post(this);
					} else {
						ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null,
								getString(R.string.no_network),
								getString(R.string.confirm), 0, 0, 0);
					}
				}
			}
			break;
		case AlertDialogFragment.TYPE_DATE_TIME_PICKER:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The picker's tag holds five slash-separated numbers (year, month, day, hour,
				// minute), and the month is used directly as a zero-based Calendar month.
				String[] choose = tag.split("/");
				mNewYear = Integer.parseInt(choose[0]);
				mNewMonth = Integer.parseInt(choose[1]);
				mNewDay = Integer.parseInt(choose[2]);
				mNewHour = Integer.parseInt(choose[3]);
				mNewMinute = Integer.parseInt(choose[4]);
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy/MM/ddE HH:mm");
				DateFormatSymbols anotherDFS = sd.getDateFormatSymbols();
				anotherDFS.setShortWeekdays(getResources().getStringArray(
						R.array.day_of_week_1));
				sd.setDateFormatSymbols(anotherDFS);
				Calendar calendar = Calendar.getInstance();
				calendar.set(mNewYear, mNewMonth, mNewDay, mNewHour,
						mNewMinute, 0);
				((TextView) findViewById(R.id.textView_remindTime)).setText(sd
						.format(calendar.getTime()));
				// Mode 1 has no confirm step, so a new time is written to the row and the alarm is
				// reset immediately.
				if (mFrom == 1) {
					long saveTime = calendar.getTimeInMillis();
					mDatabase.update("register", "remind",
							String.valueOf(saveTime), Table.QUERY_COLUMNS,
							mRecords);
					AlarmController.setAlarm(
							this,
							mBundle,
							mHospitalID + mDepartmentID + mSectionNumber
									+ mNoonCode + mRegisterDate
									+ mRegisterNumber, saveTime);
				} else {
					Button button = findViewById(R.id.button_confirm);
					// Confirm is enabled when at least one state is on, unless both are on with
					// the same time. For example, off to off stays disabled, on to off enables it,
					// and on to on at an unchanged time stays disabled.
					if ((mChecked || mNewChecked)
							&& !(mChecked
									&& mNewChecked
									&& mYear == mNewYear
									&& mMonth == mNewMonth
									&& mDay == mNewDay
									&& mHour == mNewHour
									&& mMinute == mNewMinute)) {
						button.setTextColor(getResources().getColorStateList(R.drawable.selector_button_text));
						button.setBackgroundResource(R.drawable.selector_button_long);
						button.setEnabled(true);
					} else {
						button.setTextColor(getResources().getColor(R.color.gray_alpha));
						button.setBackgroundResource(R.drawable.button_long_disable);
						button.setEnabled(false);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// mNewChecked is set first because the enable check and the time styling below both read
		// it.
		mNewChecked = isChecked;
		if (mFrom == 1) {
			updateAlarm(isChecked);
		} else {
			Button button = findViewById(R.id.button_confirm);
			if ((mChecked || mNewChecked)
					&& !(mChecked
							&& mNewChecked
							&& mYear == mNewYear
							&& mMonth == mNewMonth
							&& mDay == mNewDay
							&& mHour == mNewHour && mMinute == mNewMinute)) {
				button.setTextColor(getResources().getColorStateList(R.drawable.selector_button_text));
				button.setBackgroundResource(R.drawable.selector_button_long);
				button.setEnabled(true);
			} else {
				button.setTextColor(getResources().getColor(R.color.gray_alpha));
				button.setBackgroundResource(R.drawable.button_long_disable);
				button.setEnabled(false);
			}
		}
		TextView textView = findViewById(R.id.textView_remindTime);
		// The reminder time can be edited only while the reminder is on.
		if (mNewChecked) {
			textView.setTextColor(getResources().getColor(R.color.blue));
			textView.setOnClickListener(this);
		} else {
			textView.setTextColor(getResources().getColor(R.color.gray));
			textView.setOnClickListener(null);
		}
	}

	/**
	 * Applies the same handling as onCheckedChanged for a given state without changing the
	 * ToggleButton itself.
	 */
	private void setToggleButton(boolean isChecked) {
		mNewChecked = isChecked;
		if (mFrom == 1) {
			updateAlarm(isChecked);
		} else {
			Button button = findViewById(R.id.button_confirm);
			if ((mChecked || mNewChecked)
					&& !(mChecked
							&& mNewChecked
							&& mYear == mNewYear
							&& mMonth == mNewMonth
							&& mDay == mNewDay
							&& mHour == mNewHour && mMinute == mNewMinute)) {
				button.setTextColor(getResources().getColorStateList(R.drawable.selector_button_text));
				button.setBackgroundResource(R.drawable.selector_button_long);
				button.setEnabled(true);
			} else {
				button.setTextColor(getResources().getColor(R.color.gray_alpha));
				button.setBackgroundResource(R.drawable.button_long_disable);
				button.setEnabled(false);
			}
		}
		TextView textView = findViewById(R.id.textView_remindTime);
		if (mNewChecked) {
			textView.setTextColor(getResources().getColor(R.color.blue));
			textView.setOnClickListener(this);
		} else {
			textView.setTextColor(getResources().getColor(R.color.gray));
			textView.setOnClickListener(null);
		}
	}

	@Override
	public void run() {
		// Makes one cancellation attempt; when there is no response it reposts itself after
		// mNetDelayMilliseconds until mReconectMaxCount attempts have failed.
		String response = null;
		SoapObject request = new SoapObject(mServiceNameSpace, mServiceMethod);
		request.addProperty("strReg_Type", "G");// G:取消
		request.addProperty("strHOSP_ID", mHospitalID);
		request.addProperty("strREG_DATE", mRegisterDate);
		request.addProperty("strNOON_CODE", mNoonCode);
		request.addProperty("strHDEPT_CODE", mDepartmentID);
		request.addProperty("strSECT_NO", mSectionNumber);
		request.addProperty("strPAT_IDNO", mID);
        // A certificate type of 1 is sent as 2, and every other value is sent as 1.
        request.addProperty("strPATID_Type", mCertificateType == 1 ? 2 : 1);
		request.addProperty("strPAT_BIRTH", mBirth);
		request.addProperty("strTranNum", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new MarshalBase64().register(envelope);
		try {
			MyHttpsTransportSE httpsTransport = new MyHttpsTransportSE(this,
					"regapp", mServiceDomain, 443, mServiceFile, 15000);
			httpsTransport.call(mServiceAction, envelope);
			if (envelope.getResponse() != null) {
				response = envelope.bodyIn.toString();
			}
		} catch (Exception e) {
			Log.d("@@@@", "Exception=" + e.getMessage());
		}
		JSONArray json = null;
		JSONObject json1 = null;
		if (response == null) {
			// With a limit of 3, the first and second attempts repost and return; the third null
			// response shows the network error and falls through to the cleanup.
			if (++mCurrentCount == mReconectMaxCount) {
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null,
						getString(R.string.net_error),
						getString(R.string.confirm), null, 0, 0, 0, 0, 0);
			} else {
				if (mThread != null && mThreadHandler != null) {
					mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
				}
				return;
			}
		} else if (response.length() == 0 || response.contains("anyType{}")) {
			ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null,
					getString(R.string.no_data),
					getString(R.string.confirm), null, 0, 0, 0, 0, 0);
		} else {
			// The JSON is taken from between the first = and the last ; of the body's text form,
			// so Name{Result=[{...}]; } yields [{...}].
			String temp = response.substring(response.indexOf("=") + 1,
					response.lastIndexOf(";"));
			// The payload may be an array or a single object; for an array, its first element is
			// used below.
			try {
				json = new JSONArray(temp);
			} catch (JSONException e) {
				try {
					json1 = new JSONObject(temp);
				} catch (JSONException e1) {
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null,
							getString(R.string.data_error),
							getString(R.string.confirm), null, 0, 0, 0, 0, 0);
				}
			}
		}
		// Skipped when parsing failed; mThread stays set while this cancellation's worker is
		// active.
		if (mThread != null && (json != null || json1 != null)) {
			try {
				if (json != null) {
					json1 = json.getJSONObject(0);
				}
				String r_code = json1.getString("R_CODE");
				String r_str = json1.getString("R_STR");
				// Only "000" and "AAA" count as a completed cancellation: the stored record and
				// its alarm are removed. The server's R_STR message is shown whatever the code, on
				// the main thread once the confirm dialog that holds the tag is gone.
				if (r_code.equals("000") || r_code.equals("AAA")) {
					mDatabase.delete("register", Table.QUERY_COLUMNS, mRecords);
					mCancelDone = true;
					updateAlarm(false);
				}
				runOnUiThread(() -> ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, r_str,
						getString(R.string.end), null, 0, 0, 0, 0, 0));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Reached only after a final outcome; the retry path returned early. Removing callbacks
		// and quitting stop the worker thread. The progress dialog is closed on the main thread,
		// after its own pending show.
		runOnUiThread(() -> DismissAlertDialogFragment("AlertDialogFragment3"));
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
	 * Progress callbacks; dismissProgress closes the dialog under the same tag that run() closes
	 * after a cancellation request.
	 */
	@Override
	public void showProgress() {
		ShowDialogFragment(AlertDialogFragment.TYPE_PROGRESS, null, getString(R.string.processing), null, getMYear(), getMMonth(), getMDay());
	}

	@Override
	public void dismissProgress() {
		DismissAlertDialogFragment("AlertDialogFragment3");
	}

	@Override
	protected int getLayout() {
		return R.layout.registerdetail;
	}

	/**
	 * Keeps the stored row and the system alarm in step. Turning the reminder on stores the chosen
	 * time and sets the alarm; turning it off deletes the row and cancels the alarm under the same
	 * key.
	 */
	private void updateAlarm(boolean isChecked) {
		if (isChecked) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(mNewYear, mNewMonth, mNewDay, mNewHour, mNewMinute, 0);
			long saveTime = calendar.getTimeInMillis();
			// A new row needs every field, given by position, so this order must line up with
			// Table.REGISTER_COLUMNS; an existing row only gets its remind time replaced.
			if (mDatabase.search("register", Table.QUERY_COLUMNS,
					mRecords) == null) {
				mDatabase.insert("register", Table.REGISTER_COLUMNS,
						new String[] { mHospitalID, mDepartmentID,
								mSectionNumber, mNoonCode, mHospitalName,
								mRegisterDate, mTimeText, mDepartmentName,
								mDoctorText, mRegisterNumber,
								String.valueOf(mCertificateType), mID, mBirth,
								String.valueOf(saveTime), mNotice });
			} else {
				mDatabase.update("register", "remind",
						String.valueOf(saveTime), Table.QUERY_COLUMNS,
						mRecords);
			}
			// The alarm key joins the same six values as mRecords, so cancelAlarm below builds an
			// identical key.
			AlarmController.setAlarm(this, mBundle,
					mHospitalID + mDepartmentID + mSectionNumber + mNoonCode
							+ mRegisterDate + mRegisterNumber, saveTime);
		} else {
            mDatabase.delete("register", Table.QUERY_COLUMNS, mRecords);
			AlarmController.cancelAlarm(
					this,
					mHospitalID + mDepartmentID + mSectionNumber + mNoonCode
							+ mRegisterDate + mRegisterNumber);
		}
	}
	
}
