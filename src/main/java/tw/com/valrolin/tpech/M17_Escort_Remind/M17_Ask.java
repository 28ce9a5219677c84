/*
 * Runs a hospital visitor-registration form: it fills a layout in stages, gathers answers from
 * pickers, radio groups and text fields, checks four required keys and submits them on a
 * background thread. onCreate sets a shell layout, and getContent inflates the form into it
 * asynchronously before wiring listeners and loading alert texts. Picker and radio callbacks write
 * codes into fields. On submit, generateMap copies those fields and the current view texts into
 * mRQMap. callAddRS then sends the map from a worker thread and shows the outcome through a
 * main-thread Handler. mCaddRS is written by the worker and read only after its message arrives.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass.APIAddRS;
import tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass.CAddRS;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * The activity is its own listener for clicks, radio changes, text changes and dialog results, so
 * each callback tells its source apart by switching on the view or group id.
 */
public class M17_Ask extends CM16Base implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener,
		TextWatcher, OnDialogFragmentListener {

	/**
	 * Read from the launching intent's extras only when generateMap runs at submit time, not in
	 * onCreate.
	 */
	private String hospitalID, hospitalName;
	/**
	 * Read and overwritten only in onDialogFragmentClick, which assigns all three before using
	 * them.
	 */
	private int mYear = 50, mMonth = 5, mDay = 15;
	/**
	 * Kept across submits; generateMap puts the same keys every time, so each submit replaces the
	 * previous values. The worker thread in callAddRS reads this map.
	 */
	private HashMap<String, String> mRQMap = new HashMap<>();
	/**
	 * Index-paired with mRequiredDataAlert: the message at index i is shown when key i is empty,
	 * so both arrays must keep the same order.
	 */
	private String[] mRequiredData = {"visit_id",   "phone_no", "visit_sw",   "expdate"};
	/**
	 * Filled by getData once the form is inflated; entries are null before that.
	 */
	private String[] mRequiredDataAlert = new String[4];
	private String mTocc2_1_1 = "" , mTocc2_1_2 = "", mTocc2_1_3 = "", mVisitor_country = "", mRel_sw = "";
	/**
	 * Each holds the String tag of the checked button in its group, or "" after the group is
	 * cleared.
	 */
	private String valueTocc2_2 = "" , valueTocc2_3 = "", valueTocc2_4 = "", valueVisitResult= "" , valuePCRResultFlag = "";
	/**
	 * District code chosen in areaPicker, taken from the tw_sub_area_id array.
	 */
	private String mAreaCode   = "";
	/**
	 * The last area and district picker positions, reused so the picker reopens on the previous
	 * choice.
	 */
	private int cityPosition    = 0;
	private int areaPosition    = 0;
	private String  mBirth = null;
	/**
	 * Response from APIAddRS.app_addRS. It is assigned on the worker thread before the Handler
	 * message is sent.
	 */
	private CAddRS  mCaddRS = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shell layout must contain the vs_ask stub before getContent's callback looks it up.
		setContentView(R.layout.m17_activity_ask);
		getContent();
	}

	private void getContent() {
		// The inflate callback runs on the main thread and uses only resId. The ViewStub inflates
		// that layout again in its own place, so the stub's position and layout params apply.
		AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
		asyncLayoutInflater.inflate(R.layout.m17_activity_ask_content,  null, new AsyncLayoutInflater.OnInflateFinishedListener() {
			@Override
			public void onInflateFinished(View view, int resId, ViewGroup parent) {
				ViewStub viewStub = findViewById(R.id.vs_ask);
				viewStub.setLayoutResource(resId);
				View inflaterView = viewStub.inflate();
				View buttonBottom = inflaterView.findViewById(R.id.button_ask);
				buttonBottom.setVisibility(View.VISIBLE);
				// initUI and getData look up views inside the inflated content, so they must run
				// after viewStub.inflate and not in onCreate.
				initUI();
				getData();
			}
		});
	}

	private void getData() {
		// Order matches mRequiredData: visit_id, phone_no, visit_sw, expdate.
		mRequiredDataAlert[0] = getString(R.string.input_visitor_id);
		mRequiredDataAlert[1] = getString(R.string.input_visitor_phone);
		mRequiredDataAlert[2] = getString(R.string.select_visit_result);
		mRequiredDataAlert[3] = getString(R.string.select_visit_time);
	}

	/**
	 * Rebuilds every request key from the current views and the picker and radio fields, so edits
	 * made after an earlier failed submit are picked up.
	 */
	private void generateMap() {
		Bundle bundle = getIntent().getExtras();
		hospitalID = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
		mRQMap.put("hosp_id", hospitalID);
		// Values read from views go through getElementData and are trimmed. A view that is missing
		// gives "".
		mRQMap.put("pat_id"      , getElementData(R.id.et_pat_id));
		mRQMap.put("pat_name"    , getElementData(R.id.et_pat_name));
		mRQMap.put("expdate"      , getElementData(R.id.tv_visit_time));
		mRQMap.put("visit_id"      , getElementData(R.id.et_visitor_id));
		mRQMap.put("phone_no"      , getElementData(R.id.et_visitor_phone));
		mRQMap.put("visit_name"    , getElementData(R.id.et_visitor_name));
		// These keys come from fields set by callbacks, not from view text, because the views show
		// names while the request needs codes or tags.
		mRQMap.put("visit_sw"      , valueVisitResult);
		mRQMap.put("rel_sw"        , mRel_sw);
		mRQMap.put("country"         , mVisitor_country);
		mRQMap.put("area_code", mAreaCode);
		mRQMap.put("address1"   , getElementData(R.id.et_visitor_address));
		mRQMap.put("tocc2_1_1"   , mTocc2_1_1);
		mRQMap.put("tocc2_1_2"   , mTocc2_1_2);
		mRQMap.put("tocc2_1_3"   , mTocc2_1_3);
		mRQMap.put("tocc2_2"   , valueTocc2_2);
		mRQMap.put("tocc2_2_6"   , getElementData(R.id.et_visitor_tocc2_2_6));
		mRQMap.put("tocc2_3"   , valueTocc2_3);
		mRQMap.put("tocc2_3_6"   , getElementData(R.id.et_visitor_tocc2_3_6));
		mRQMap.put("tocc2_4"   , valueTocc2_4);
		mRQMap.put("tocc2_4_3_edate"   , getElementData(R.id.tv_visitor_tocc2_4_3_edate));
		mRQMap.put("pcr_report_date"   , getElementData(R.id.tv_pcr_report_date));
		mRQMap.put("pcr_result_flag"   , valuePCRResultFlag);
		mRQMap.put("vaccine_date1"   , getElementData(R.id.tv_vaccine_date1));
		mRQMap.put("vaccine_date2"   , getElementData(R.id.tv_vaccine_date2));
	}
	
	/**
	 * Returns the trimmed text of an EditText or TextView, or "" when the id finds no view,
	 * because null fails both instanceof checks.
	 */
	private String getElementData(int id) {
		String getString = "";
		View view = findViewById(id);
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			getString = editText.getText().toString().trim();
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			getString = textView.getText().toString().trim();
		}
		return getString;
	}
	
	private void initUI() {
		findViewById(R.id.button_back).setOnClickListener(this);
		// Each tocc2_1_x view gets a click listener that opens the country picker and a text
		// watcher that shows or hides its clear button.
		findViewById(R.id.tv_visitor_position).setOnClickListener(this);
		findViewById(R.id.tv_visitor_country).setOnClickListener(this);
		findViewById(R.id.tv_visitor_tocc2_1_1).setOnClickListener(this);
		TextView tv_visitor_tocc2_1_1 = findViewById(R.id.tv_visitor_tocc2_1_1);
		tv_visitor_tocc2_1_1.addTextChangedListener(this);
		findViewById(R.id.tv_visitor_tocc2_1_2).setOnClickListener(this);
		TextView tv_visitor_tocc2_1_2 = findViewById(R.id.tv_visitor_tocc2_1_2);
		tv_visitor_tocc2_1_2.addTextChangedListener(this);
		findViewById(R.id.tv_visitor_tocc2_1_3).setOnClickListener(this);
		TextView tv_visitor_tocc2_1_3 = findViewById(R.id.tv_visitor_tocc2_1_3);
		tv_visitor_tocc2_1_3.addTextChangedListener(this);
		findViewById(R.id.tv_pcr_report_date).setOnClickListener(this);

		// Each call starts its own async inflation, so the radio groups and vaccine date fields
		// may not exist yet when initUI returns. Listeners are attached in each callback instead.
		setRadioGroup(R.id.vs_visit_result, R.id.rdg_visit_result, R.layout.rg_visit_result);
		setRadioGroup(R.id.vs_tocc2_2, R.id.rdg_tocc2_2, R.layout.rg_tocc2_2);
		setRadioGroup(R.id.vs_tocc2_3, R.id.rdg_tocc2_3, R.layout.rg_tocc2_3);
		setRadioGroup(R.id.vs_tocc2_4, R.id.rdg_tocc2_4, R.layout.rg_tocc2_4);
		setRadioGroup(R.id.vs_pcr_result_flag, R.id.rdg_pcr_result_flag, R.layout.rg_pcr_result_flag);
		// This layout's root is a LinearLayout, so setRadioGroup takes its second branch and wires
		// the two vaccine date fields.
		setRadioGroup(R.id.vs_vaccine_date, R.id.vaccine_date, R.layout.layout_vaccine_date);

		findViewById(R.id.tv_visit_time).setOnClickListener(this);
		findViewById(R.id.tv_visitor_area).setOnClickListener(this);
		findViewById(R.id.button_ask).setOnClickListener(this);
	}

	/**
	 * 非同步載入版面至 ViewStub，並設定 RadioGroup 或疫苗日期欄位的監聽
	 * @param viewStubId ViewStub 的 ID
	 * @param RadioGroupId 載入後的 View 要設定的 ID
	 * @param LayoutID 要載入的版面
	 */
	private void setRadioGroup(int viewStubId, int RadioGroupId, int  LayoutID) {
		AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
		asyncLayoutInflater.inflate(LayoutID,  null, new AsyncLayoutInflater.OnInflateFinishedListener() {
			@Override
			public void onInflateFinished(View view, int resId, ViewGroup parent) {
				ViewStub viewStub = findViewById(viewStubId);
				viewStub.setLayoutResource(resId);
				View inflaterView = viewStub.inflate();
				if (inflaterView instanceof RadioGroup) {
					// onCheckedChanged switches on group.getId(), so the inflated root must carry
					// the rdg_ id passed in.
					inflaterView.setId(RadioGroupId); //賦值ID
					RadioGroup radioGroup = (RadioGroup) inflaterView;
					radioGroup.setOnCheckedChangeListener(M17_Ask.this);
				} else if (inflaterView instanceof LinearLayout) {
					inflaterView.setId(RadioGroupId); //賦值ID (LinearLayout)
					LinearLayout linearLayout = (LinearLayout) inflaterView;
					View tv_vaccine_date1 = linearLayout.findViewById(R.id.tv_vaccine_date1);
					tv_vaccine_date1.setOnClickListener(M17_Ask.this);
					TextView tv_timestamp2 = linearLayout.findViewById(R.id.tv_vaccine_date1);
					tv_timestamp2.addTextChangedListener(M17_Ask.this);
					View tv_vaccine_date2 = linearLayout.findViewById(R.id.tv_vaccine_date2);
					tv_vaccine_date2.setOnClickListener(M17_Ask.this);
					TextView tv_timestamp3 = linearLayout.findViewById(R.id.tv_vaccine_date2);
					tv_timestamp3.addTextChangedListener(M17_Ask.this);
				}
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked id is -1 when the group is cleared, and findViewById then returns null,
		// which selects the reset branch.
		View radioButton = findViewById(group.getCheckedRadioButtonId());
		String check = null;
		//RadioGroup 沒有任何選取的 RadioButton
		if(radioButton==null) {
			// Reset branch: clears the stored value so the key is sent empty, and hides the
			// follow-up input that belongs to the group.
			int radioGroupID = group.getId();
			switch (radioGroupID) {
				// 1. 訪視結果
				case R.id.rdg_visit_result:
					// An empty visit_sw makes the required-field check stop the submit and show
					// select_visit_result.
					valueVisitResult = "";
					String valueVisitResultCheck = (!TextUtils.isEmpty(valueVisitResult))?valueVisitResult:"empty";
					LogUtils.d("valueVisitResult", valueVisitResultCheck);
					break;
				// 2. 旅遊史與防疫資訊
				case R.id.rdg_tocc2_2:
					valueTocc2_2 = "";
					String valueTocc2_2Check = (!TextUtils.isEmpty(valueTocc2_2))?valueTocc2_2:"empty";
					LogUtils.d("after valueTocc2_2", valueTocc2_2Check);
					// The free-text answer is wiped as well as hidden, so no stale text reaches
					// tocc2_2_6 in the request.
					EditText et_visitor_tocc2_2_6 = findViewById(R.id.et_visitor_tocc2_2_6);
					et_visitor_tocc2_2_6.setText("");
					findViewById(R.id.et_visitor_tocc2_2_6).setVisibility(View.GONE);
					break;
				case R.id.rdg_tocc2_3:
					valueTocc2_3 = "";
					String valueTocc2_3Check = (!TextUtils.isEmpty(valueTocc2_3))?valueTocc2_3:"empty";
					LogUtils.d("valueTocc2_3", valueTocc2_3Check);
					EditText et_visitor_tocc2_3_6 = findViewById(R.id.et_visitor_tocc2_3_6);
					et_visitor_tocc2_3_6.setText("");
					findViewById(R.id.et_visitor_tocc2_3_6).setVisibility(View.GONE);
					break;
				case R.id.rdg_tocc2_4:
					valueTocc2_4 = "";
					String valueTocc2_4Check = (!TextUtils.isEmpty(valueTocc2_4))?valueTocc2_4:"empty";
					LogUtils.d("valueTocc2_4", valueTocc2_4Check);
					findViewById(R.id.tv_visitor_tocc2_4_3_edate).setVisibility(View.GONE);
					break;
				case R.id.rdg_pcr_result_flag:
					valuePCRResultFlag = "";
					String valuePCRResultFlagCheck = (!TextUtils.isEmpty(valuePCRResultFlag))?valuePCRResultFlag:"empty";
					LogUtils.d("valuePCRResultFlag", valuePCRResultFlagCheck);
					break;
			}
		} else {
			//取得選取的 RadioButton 的 Tag 值
			Object tagO = findViewById(group.getCheckedRadioButtonId()).getTag();
			//判空
			if (tagO instanceof String) {
				LogUtils.d("tagtag", tagO);
				check = String.valueOf(tagO);
			}
			switch (group.getId()) {
				// 1. 訪視結果
				case R.id.rdg_visit_result:
					valueVisitResult = check;
					LogUtils.d("valueVisitResult", String.valueOf(check));
					break;
				// 2. 旅遊史與防疫資訊
				case R.id.rdg_tocc2_2:
					valueTocc2_2 = check;
					LogUtils.d("valueTocc2_2", String.valueOf(check));
					EditText et_visitor_tocc2_2_6 = findViewById(R.id.et_visitor_tocc2_2_6);
					et_visitor_tocc2_2_6.setText("");
					// Tag "6" is the choice that reveals the free-text field. The field is emptied
					// on every change, so switching away and back starts blank.
					findViewById(R.id.et_visitor_tocc2_2_6).setVisibility(check.equals("6") ? View.VISIBLE : View.GONE);
					break;
				case R.id.rdg_tocc2_3:
					valueTocc2_3 = check;
					LogUtils.d("valueTocc2_3", String.valueOf(check));
					EditText et_visitor_tocc2_3_6 = findViewById(R.id.et_visitor_tocc2_3_6);
					et_visitor_tocc2_3_6.setText("");
					findViewById(R.id.et_visitor_tocc2_3_6).setVisibility(check.equals("6") ? View.VISIBLE : View.GONE);
					break;
				case R.id.rdg_tocc2_4:
					valueTocc2_4 = check;
					LogUtils.d("valueTocc2_4", String.valueOf(check));
					TextView tv_visitor_tocc2_4_3_edate = findViewById(R.id.tv_visitor_tocc2_4_3_edate);
					tv_visitor_tocc2_4_3_edate.setText("");
					// Tag "3" reveals the end-date field. Its click listener is attached here, and
					// onClick then opens the date picker for it.
					findViewById(R.id.tv_visitor_tocc2_4_3_edate).setVisibility(check.equals("3") ? View.VISIBLE : View.GONE);
					findViewById(R.id.tv_visitor_tocc2_4_3_edate).setOnClickListener(this);
					break;
				case R.id.rdg_pcr_result_flag:
					valuePCRResultFlag = check;
					LogUtils.d("rdg_pcr_result_flag", String.valueOf(check));
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.tv_visitor_position:
				// 0 means there is no code array, so singleOptionPicker turns the chosen position
				// into rel_sw.
				singleOptionPicker(0, R.array.visitor_position_array, R.id.tv_visitor_position);
				break;
			case R.id.tv_visitor_country:
				// The four country fields share one picker. The stored code comes from
				// visitor_country_code_array at the same index as the displayed name.
				singleOptionPicker(R.array.visitor_country_code_array, R.array.visitor_country_name_array, R.id.tv_visitor_country);
				break;
			case R.id.tv_visitor_tocc2_1_1:
				singleOptionPicker(R.array.visitor_country_code_array, R.array.visitor_country_name_array, R.id.tv_visitor_tocc2_1_1);
				break;
			case R.id.tv_visitor_tocc2_1_2:
				singleOptionPicker(R.array.visitor_country_code_array, R.array.visitor_country_name_array, R.id.tv_visitor_tocc2_1_2);
				break;
			case R.id.tv_visitor_tocc2_1_3:
				singleOptionPicker(R.array.visitor_country_code_array, R.array.visitor_country_name_array, R.id.tv_visitor_tocc2_1_3);
				break;
			case R.id.tv_pcr_report_date:
				showTimePicker(R.id.tv_pcr_report_date);
				break;
			case R.id.tv_visitor_tocc2_4_3_edate:
				showTimePicker(R.id.tv_visitor_tocc2_4_3_edate);
				break;
			case R.id.tv_visit_time:
				showTimePicker(R.id.tv_visit_time);
				break;
			case R.id.tv_visitor_area:
				areaPicker();
				break;
			case R.id.button_ask:
				// The map is rebuilt first so validation sees the current input.
				generateMap();
				// Stops at the first empty required key in HashMap iteration order, not in
				// mRequiredData order. With several required fields empty, which alert appears
				// depends on that order.
				for (Map.Entry<String, String> entry : mRQMap.entrySet()) {
					for (int i = 0; i < mRequiredData.length; i++) {
						if (entry.getKey().equals(mRequiredData[i]) && TextUtils.isEmpty(entry.getValue())) {
							showMessageDlg(mRequiredDataAlert[i]);
							return;
						}
					}
				}
				// Logs the encoded request before sending. Reaching this line means all four
				// required keys are non-empty.
				LogUtils.d("testMap", APIAddRS.map2QueryString(mRQMap));
				callAddRS();
				break;
			case R.id.tv_vaccine_date1:
				showTimePicker(R.id.tv_vaccine_date1);
				break;
			case R.id.tv_vaccine_date2:
				showTimePicker(R.id.tv_vaccine_date2);
				break;
		}
	}
	
	/**
	 * codeArrayId 0 means there is no code array (the relation, whose code is its position).
	 * Otherwise the code and name arrays must line up by index.
	 */
	private void singleOptionPicker(final int codeArrayId, final int nameArrayId, final int elementId) {
		// The keyboard is hidden first so the bottom picker is not covered by the soft input.
		hideKeyboard();
		final Resources resources = getResources();
		final String[] names = resources.getStringArray(nameArrayId);
		final List<String> nameList = new ArrayList<>(Arrays.asList(names));
		OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this
			, new OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int options2, int options3, View v) {
					String[] nameStrings;
					// The code array is loaded only when one was given. With 0, nameStrings stays
					// null and the country branches store nothing.
					if (codeArrayId != 0 ) {
						nameStrings = resources.getStringArray(codeArrayId);
					}  else {
						nameStrings = null;
					}
					switch (elementId) {
						case R.id.tv_visitor_position:
							TextView tv_visitor_position = findViewById(R.id.tv_visitor_position);
							tv_visitor_position.setText(names[options1]);
							// rel_sw is the relation's 1-based position in visitor_position_array.
							mRel_sw = String.valueOf(options1 + 1);
							break;
						case R.id.tv_visitor_country:
							TextView tv_visitor_country = findViewById(R.id.tv_visitor_country);
							tv_visitor_country.setText(names[options1]);
							if (nameStrings != null) {
								mVisitor_country = nameStrings[options1] ;
								Log.d("tv_visitor_country", nameStrings[options1] );
							}
							break;
						case R.id.tv_visitor_tocc2_1_1:
							TextView tv_visitor_tocc2_1_1 = findViewById(R.id.tv_visitor_tocc2_1_1);
							tv_visitor_tocc2_1_1.setText(names[options1]);
							if (nameStrings != null) {
								mTocc2_1_1 = nameStrings[options1] ;
								Log.d("tv_visitor_country", nameStrings[options1] );
							}
							break;
						case R.id.tv_visitor_tocc2_1_2:
							TextView tv_visitor_tocc2_1_2 = findViewById(R.id.tv_visitor_tocc2_1_2);
							tv_visitor_tocc2_1_2.setText(names[options1]);
							if (nameStrings != null) {
								mTocc2_1_2 = nameStrings[options1] ;
								Log.d("tv_visitor_country", nameStrings[options1] );
							}
							break;
						case R.id.tv_visitor_tocc2_1_3:
							TextView tv_visitor_tocc2_1_3 = findViewById(R.id.tv_visitor_tocc2_1_3);
							tv_visitor_tocc2_1_3.setText(names[options1]);
							if (nameStrings != null) {
								mTocc2_1_3 = nameStrings[options1] ;
								Log.d("tv_visitor_country", nameStrings[options1] );
							}
							break;
					}

				}
			})
			.setSelectOptions(0)
			.setSubmitText(getString(R.string.sure))
			.setCancelText(getString(R.string.cancel))
			.build();
		// One column only; the second and third levels are null.
		optionsPickerView.setPicker(nameList, null, null);
		optionsPickerView.show();
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a view has focus and is attached to a window, so calls with
		// nothing focused do nothing.
		if (null != inputMethodManager && null != getCurrentFocus()) {
			if (null != getCurrentFocus().getWindowToken()) {
				inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					0);
			}
		}
	}

	private void showTimePicker(final int elementId) {
		hideKeyboard();
		TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//選中事件回調
				// Formats the chosen day as a four-digit year, two-digit month and two-digit day
				// joined by hyphens, the same text later read by generateMap.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
				// The result goes to whichever view elementId names, so one method serves the
				// visit time, PCR report date, tocc2_4 end date and both vaccine dates.
				TextView tv_visit_time = findViewById(elementId);
				tv_visit_time.setText(sdf.format(date));
			}
		})
			.setType(new boolean[]{true, true, true, false, false, false})// 只顯示年月日
			.setCancelText("取消")
			.setSubmitText("確認")
			.setLabel("年","月","日","時","分","秒")
			.setOutSideCancelable(false)//点击外部不dismiss
			.build();
		pvTime.show();
	}

	/**
	 * Builds a two-level area-to-district picker from flat resource arrays, with names and codes
	 * in parallel nested lists.
	 */
	private void areaPicker() {
		hideKeyboard();
		Resources resources = getResources();
		String[] areaIdStrings = resources.getStringArray(R.array.tw_area_id);
		String[] areaNameStrings = resources.getStringArray(R.array.tw_area_name);
		String[] citylIdStrings = resources.getStringArray(R.array.tw_sub_area_id);
		String[] citylNameStrings = resources.getStringArray(R.array.tw_sub_area_name);
		final List<String> areaNameList = new ArrayList<>(Arrays.asList(areaNameStrings));
		final List<List<String>> cityNameLists = new ArrayList<>();          // 各縣市的行政區名稱
		final List<List<String>> cityIdLists = new ArrayList<>();          // 各縣市的行政區代碼
		List<String> list = new ArrayList<>();
		List<String> cityIdList = new ArrayList<>();
		// areaIndex walks tw_area_name in step with the sub-area rows. This needs the sub-area
		// rows grouped by area in the same order, each containing its area's name.
		int areaIndex = 0;
		for (int index = 0; index < citylNameStrings.length; index ++) {
			if (index >= 379) {
				Log.d("","");
			}
			//行政區在縣市內
			if (citylNameStrings[index].contains(areaNameStrings[areaIndex])) {
				//排除重疊字串
				if (!citylNameStrings[index].equals(areaNameStrings[areaIndex])) {
					// The area name is removed, leaving only the district part for the second
					// column. The code at the same index goes into cityIdList, keeping names and
					// codes aligned.
					list.add(citylNameStrings[index].replace(areaNameStrings[areaIndex], ""));
					cityIdList.add(citylIdStrings[index]);
				}
				//判斷是否是最後一個
				if (index == citylNameStrings.length -1) {
					cityNameLists.add(list);
					cityIdLists.add(cityIdList);
					break;
				}
			} else {
				// The first row not containing the current area name closes the current group and
				// moves to the next area. That row itself is not added to either list.
				areaIndex++;
				cityNameLists.add(list);
				cityIdLists.add(cityIdList);
				// 建立新的list，不可clear已加入的list
				list = new ArrayList<>();
				cityIdList = new ArrayList<>();
			}
		}
		OptionsPickerView optionsPickerView = new OptionsPickerBuilder(M17_Ask.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				cityPosition = options1;
				areaPosition = options2;
				try {
					// cityIdLists mirrors cityNameLists, so the same two indices give the district
					// code for the chosen name.
					mAreaCode = cityIdLists.get(cityPosition).get(areaPosition);
					TextView tv_visitor_area = findViewById(R.id.tv_visitor_area);
					// Shows area name plus district name, e.g. positions (2, 4) show area 2's name
					// followed by its fifth district.
					tv_visitor_area.setText(areaNameList.get(options1) + cityNameLists.get(options1).get(options2));
					LogUtils.d("dddddd", areaNameList.get(options1) + cityNameLists.get(options1).get(options2) + "(" + mAreaCode + ")");
				} catch (Exception exception) {
				}
			}
		})
			.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
				@Override
				public void onOptionsSelectChanged(int options1, int options2, int options3) {
					//返回的分别是三个级别的选中位置
					Log.d("","");
				}
			})
			.setSelectOptions(cityPosition, areaPosition)
			.setSubmitText(getString(R.string.sure))
			.setCancelText(getString(R.string.cancel)).build();
		// The second column follows the first: choosing area i shows cityNameLists.get(i).
		optionsPickerView.setPicker(areaNameList, cityNameLists, null);
		optionsPickerView.show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, final int count) {

	}

	/**
	 * One watcher serves five TextViews. It finds the source by comparing the received Editable by
	 * reference with each view's getText(), since the watcher gets the view's own text object.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//帶清除按鈕的TextView
		final TextView vaccine_date1 = findViewById(R.id.tv_vaccine_date1);
		final TextView vaccine_date2 = findViewById(R.id.tv_vaccine_date2);
		final TextView tv_visitor_tocc2_1_1 = findViewById(R.id.tv_visitor_tocc2_1_1);
		final TextView tv_visitor_tocc2_1_2 = findViewById(R.id.tv_visitor_tocc2_1_2);
		final TextView tv_visitor_tocc2_1_3 = findViewById(R.id.tv_visitor_tocc2_1_3);
		//item[1]  日期1
		if (vaccine_date1.getText() == s) {
			// Empty text hides the clear button. Otherwise the button is shown and set to empty
			// the text, which runs this watcher again and hides the button.
			if (TextUtils.isEmpty(s.toString())) {
				findViewById(R.id.vaccine_date1_clear).setVisibility(View.GONE);
			} else {
				findViewById(R.id.vaccine_date1_clear).setVisibility(View.VISIBLE);
				// The listener is set again on each change, replacing the previous one.
				findViewById(R.id.vaccine_date1_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vaccine_date1.setText("");
					}
				});
			}
		}
		//item[2]  日期2
		else if (vaccine_date2.getText() == s) {
			if (TextUtils.isEmpty(s.toString())) {
				findViewById(R.id.vaccine_date2_clear).setVisibility(View.GONE);
			} else {
				findViewById(R.id.vaccine_date2_clear).setVisibility(View.VISIBLE);
				findViewById(R.id.vaccine_date2_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vaccine_date2.setText("");
					}
				});
			}
		} 
		//旅遊史與  1.1集合地/旅遊地點
		else if (tv_visitor_tocc2_1_1.getText() == s) {
			if (TextUtils.isEmpty(s.toString())) {
				findViewById(R.id.tocc2_1_1_clear).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tocc2_1_1_clear).setVisibility(View.VISIBLE);
				findViewById(R.id.tocc2_1_1_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_visitor_tocc2_1_1.setText("");
					}
				});
			}
		}
		//旅遊史與  1.2集合地/旅遊地點
		else if (tv_visitor_tocc2_1_2.getText() == s) {
			if (TextUtils.isEmpty(s.toString())) {
				findViewById(R.id.tocc2_1_2_clear).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tocc2_1_2_clear).setVisibility(View.VISIBLE);
				findViewById(R.id.tocc2_1_2_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_visitor_tocc2_1_2.setText("");
					}
				});
			}
		}
		//旅遊史與  1.3集合地/旅遊地點
		else if (tv_visitor_tocc2_1_3.getText() == s) {
			if (TextUtils.isEmpty(s.toString())) {
				findViewById(R.id.tocc2_1_3_clear).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tocc2_1_3_clear).setVisibility(View.VISIBLE);
				findViewById(R.id.tocc2_1_3_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_visitor_tocc2_1_3.setText("");
					}
				});
			}
		}

	}

	/**
	 * 解析 "年/月/日" 字串，以民國年格式顯示於訪視時間
	 */
	@Override
	public void onDialogFragmentClick(int type, int whichButton, String value) {
		// Only the date-picker dialog type is handled. value is split on "/" into year, month and
		// day integers.
		if (type == AlertDialogFragment.TYPE_DATE_PICKER ) {
			String[] date = value.split("/");
			mYear = Integer.parseInt(date[0]);
			mMonth = Integer.parseInt(date[1]);
			mDay = Integer.parseInt(date[2]);

			// The month is treated as zero-based and shifted by one, then padded to two digits.
			// With value "5/2/9", mMM is "03" and mDD is "09".
			final String mMM = ((mMonth + 1) < 10 ? "0" : "") + (mMonth + 1);
			final String mDD = (mDay < 10 ? "0" : "") + mDay;

			mBirth = String.valueOf(mYear);               //年-負數
			// Pads the year to three digits, keeping a minus sign. -3 gives "-03", 7 gives "007",
			// 42 gives "042", and 110 stays "110". With "5/2/9", mBirth ends up as "0050309".
			if (mYear < 0 && mYear > -10) mBirth = "-0" + Math.abs(mYear);  //Math.abs()  負數轉正
			else if (mYear > -1 && mYear < 10) mBirth = "00" + mBirth;     //年-個位數
			else if (mYear > -1 && mYear < 100) mBirth = "0" + mBirth;     //年-十位數
			mBirth += mMM+mDD;

			TextView tv_visit_time = findViewById(R.id.tv_visit_time);
			// Negative years are shown as the before_roc string plus the absolute year, and others
			// as the roc string plus the year. With "5/2/9", the label is roc + "5/03/09".
			tv_visit_time.setText(
				(mYear < 0 ? (getString(R.string.before_roc) + Math.abs(mYear) ) : (getString(R.string.roc) + mYear) )
					+ "/" + mMM + "/" + mDD);
			// Moves focus to the content root after the dialog closes.
			findViewById(android.R.id.content).requestFocus();
		}
	}

	private void callAddRS() {
		final APIAddRS apiAddRS = new APIAddRS();
		// The progress dialog stays up until the Handler receives the worker's message.
		showBaseProgressDialog("預約中...");
		// The Handler is created in callAddRS, which runs from onClick on the main thread, so
		// handleMessage can update dialogs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideBaseProgressDialog();
				// A non-empty error string on the API object takes precedence over the response
				// object.
				if (!TextUtils.isEmpty(apiAddRS.strErrMsg)) {
					showMessageDlg(apiAddRS.strErrMsg);
				} else {
					if (mCaddRS == null) {
						showMessageDlg("資料異常");
						return;
					}
					// isSuccess "Y", in any case, counts as success and goes through showMsg,
					// which finishes the activity. Any other value shows a dialog and leaves the
					// form open.
					if (mCaddRS.getIsSuccess().equalsIgnoreCase("Y")) {
						if (TextUtils.isEmpty(mCaddRS.getMessage())) {
							showMsg("預約成功");
						} else {
							showMsg(mCaddRS.getMessage());
						}
					} else {
						if (TextUtils.isEmpty(mCaddRS.getMessage())) {
							showMessageDlg("預約失敗");
						} else {
							showMessageDlg(mCaddRS.getMessage());
						}
					}
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				// The network call runs off the main thread. mCaddRS is assigned before the
				// message is sent, so the Handler reads the new result.
				mCaddRS = apiAddRS.app_addRS(M17_Ask.this, mRQMap);
				handler.sendEmptyMessage(0x00);
			}
		};
		thread.start();
	}

	/**
	 * Shows a message dialog whose button finishes the activity. It is used only for a successful
	 * submit.
	 */
	private void showMsg(String msg) {
		showMessageDlg("", msg, new ICallback() {
			@Override
			public void onClickListener() {
				finish();
			}
		});
	}
}
