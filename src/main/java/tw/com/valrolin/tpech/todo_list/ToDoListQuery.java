/*
 * Collects a patient ID, ID type and birthday, checks them, and opens either the to-do list or the
 * form print settings screen. The caller's isFrom extra decides the mode. That mode sets the
 * title, whether the "check" box is shown, which request object is serialized, and which activity
 * is started. Pressing the query button runs chkInputData, which calls goNext only when every
 * check passes. goNext packs the JSON request and the raw fields into a bundle. The birthday
 * arrives from the date picker or from a chosen family member, and setBirthday turns either into
 * the ROC-year digit string kept in mBirth.
 */
package tw.com.valrolin.tpech.todo_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import tw.com.valrolin.tpech.BaseActivity;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.todo_list.model.CGetFormPRINTInfoRQ;
import tw.com.valrolin.tpech.todo_list.model.CToDoInfoRQ;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class ToDoListQuery extends BaseActivity implements  OnDialogFragmentListener{

    /**
     * mID is refilled from the ID field on each query. mBirth stays null until setBirthday runs,
     * then holds a three-digit ROC year plus MMdd.
     */
    private String mID = ""
            ,mBirth = null
            ,hospitalID
            ,hospitalName;

    /**
     * mMonth is kept zero-based, because setBirthday prints mMonth + 1; the initial 5 therefore
     * stands for month 06. These values preset the date picker.
     */
    private int mYear = 50,mMonth = 5,mDay = 15, mIdType = 0;

    /**
     * isFrom is assigned only in getViewTitle, so bindView and goNext see the caller's mode only
     * if getViewTitle has run before them; otherwise it stays 0 (to-do mode).
     */
    private int isFrom = 0;
    public static int IsFromToDoList = 0;
    public static int IsFromFormSetting = 1;


    // 身份證字號、持居留證及護照號碼
    AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // The spinner position is used directly as the ID type. chkInputData switches on 0 to
            // 3, and goNext sends position + 1 as ID_TYPE, so position 2 (passport) is sent as
            // "3".
            mIdType = position;
            LogUtils.d("idtype",position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    // 身份證字號、居留證及護照號碼 end
    @Override
    protected String getViewTitle() {
        Bundle bun = getIntent().getExtras();
        if(bun == null){
            return "";
        }
        // A missing isFrom key defaults to to-do mode.
        isFrom = bun.getInt("isFrom",IsFromToDoList);
        return (IsFromToDoList == isFrom ? "待辦事項" : "表單列印設定");
    }

    private void showBirthdayLayout() {

        findViewById(R.id.layout_birthday).setVisibility(View.VISIBLE);
    }

    private boolean isShowBirthdayLayout() {

        // The birthday is required only while this layout is visible; onCreate makes it visible
        // whenever the intent has extras.
        return findViewById(R.id.layout_birthday).getVisibility()  == View.VISIBLE;
    }
    @Override
    protected int getLayout() {
        return R.layout.todo_list_query;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = getIntent().getExtras();
        if(bun == null){
            return;
        }
        // The hospital ID and name are kept for goNext, which passes them on to the next screen
        // and uses the ID as HOSP_ID.
        showBirthdayLayout();

        hospitalID = bun.getString("hospitalID");
        hospitalName = bun.getString("hospitalName");
    }



    @Override
    protected void bindView() {

        super.bindView();

        // 證件字號 SPINNER
        String[] array = getResources().getStringArray(R.array.certificate_array_02);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_green, array);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner mSpinner = findViewById(R.id.spinner_certificate);
        mSpinner.setAdapter(adapter);

        // 證件字號 SPINNER event
        mSpinner.setOnItemSelectedListener(mItemSelectedListener);

        // 日期 event
        findViewById(R.id.txt_birthday).setOnClickListener(this);

        // 查詢 event
        findViewById(R.id.btn_qry).setOnClickListener(this);
        findViewById(R.id.btn_family).setOnClickListener(this);

        CheckBox check = findViewById(R.id.check);
        final View checkMsg = findViewById(R.id.check_msg);

        // The checkbox appears only in to-do mode. Its state decides HOSP_ID in goNext, and
        // check_msg is shown only while it is checked.
        if (IsFromToDoList == isFrom) {
            check.setVisibility(View.VISIBLE);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkMsg.setVisibility(View.VISIBLE);
                    } else {
                        checkMsg.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            check.setVisibility(View.GONE);
            checkMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_qry:      // 查詢

                // chkInputData already starts the next activity through goNext when it returns
                // true, so these logs run after that start.
                if(chkInputData()){
                    LogUtils.d("adfasdf1",(mBirth == null ? "null" : mBirth));
                    LogUtils.d("adfasdf2",((TextView) findViewById(R.id.edt_certificate)).getText().toString());
                }
                break;

            case R.id.txt_birthday:	//日期選擇
                // Opens the picker preset to the current mYear, mMonth and mDay; the chosen date
                // comes back through onDialogFragmentClick.
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, null, null, null, mYear, mMonth, mDay);
                break;
            default:
                break;
        }
    }
    /**
     * 檢查輸入資料
     *
     * @return 資料正確時為 true
     */
    private boolean chkInputData() {
        mID = ((EditText) findViewById(R.id.edt_certificate)).getText().toString();

        // The empty check runs before the type checks, so type 1 (resident permit) needs nothing
        // beyond a non-empty value.
        if(mID.isEmpty()){
            showMsg("欠缺資料", this.getString(R.string.input_certificate_number));
            return false;
        }

        switch (mIdType) {
            case 0:	// 身分證號
                // 1.檢核身分證號碼是否正確
                if (!IdentificationCard.verifyTaiwainID(mID)) {
                    showMsg("輸入錯誤", this.getString(R.string.certificate_error));
                    return false;
                }
                break;

            case 1:	// 持居留證號碼
                break;

            case 2:	// 護照號碼
                // A passport number only needs at least 9 characters; its content is not checked.
                if (mID.length() < 9) {
                    showMsg("輸入錯誤", this.getString(R.string.certificate_error));
                    return false;
                }
                break;

            case 3:	//其它（1~2 碼英文字母接數字，至少10碼）
                if (mID.length() < 10) {
                    showMsg("輸入錯誤", this.getString(R.string.certificate_error));
                    return false;
                }

                // The length of at least 10 keeps these substrings in range. "AB12345678" passes
                // on the first test (letters "AB", then digits). "A123456789" fails there because
                // "A1" is not all letters, then passes on the second test with "A" followed by
                // "123456789".
                String s1 = mID.substring(0, 2), s2 = mID.substring(2),
                        s3 = mID.substring(0, 1), s4 = mID.substring(1);
                if (s1.matches("[a-zA-Z]+") && s2.matches("[0-9]+")) {

                } else if (s3.matches("[a-zA-Z]+") && s4.matches("[0-9]+")) {

                } else {
                    showMsg("輸入錯誤", this.getString(R.string.certificate_error));
                    return false;
                }
                break;
        }

        // This check runs after the ID checks, so an ID error is reported before a missing
        // birthday.
        if (isShowBirthdayLayout()) {
            if (mBirth == null || mBirth.length() == 0) {
                showMsg("輸入錯誤",this.getString(R.string.input_birthday));
                return false;
            }
        }

        goNext();
        return true;
    }

    @Override
    public void onDialogFragmentClick(int id, int num, String args) {
        switch (id) {
            case AlertDialogFragment.TYPE_DATE_PICKER:
                // Picker results use the slash format without the yyyyMMdd conversion, so their
                // month value is stored as given.
                setBirthday(args, false);
                break;
            default:
                break;
        }
    }

    /**
     * args must split on "/" into year, month and day. With the flag true, a yyyyMMdd string is
     * first reformatted and its month shifted to zero-based.
     */
    private void setBirthday(String args, boolean isSetBirthdayUseYyyyMMdd) {
        if (isSetBirthdayUseYyyyMMdd) {
            args = CCommon.myDateFormat2(args, "yyyyMMdd", "yyyy/MM/dd");
        }

        String [] bufSplit = args.split("/");
        mYear = Integer.parseInt(bufSplit[0]);
        // Only years of 1911 or later are converted, so 1985 becomes 74; smaller values are taken
        // as ROC years already.
        if (mYear >= 1911) {
            mYear -= 1911;	// 西元年 -> 民國年
        }

        if (isSetBirthdayUseYyyyMMdd) {
            mMonth = Integer.parseInt(bufSplit[1]) - 1;
        } else {
            mMonth = Integer.parseInt(bufSplit[1]);
        }
        mDay = Integer.parseInt(bufSplit[2]);

        String tmpM = "";
        if ((mMonth + 1) < 10)
            tmpM += "0" + (mMonth+1);
        else
            tmpM += "" + (mMonth+1);

        String tmpD = "";
        if (mDay < 10)
            tmpD += "0" + mDay;
        else
            tmpD += "" + mDay;

        mBirth = String.valueOf(mYear);
        // Pads the year to three digits: 5 gives "005", 74 gives "074", and -3 gives "-03". For
        // example, "19850307" through the yyyyMMdd path gives mYear 74, mMonth 2, tmpM "03", tmpD
        // "07", and mBirth "0740307".
        if(mYear < 0 && mYear > -10)
            mBirth = "-0" + Math.abs(mYear);
        else if(mYear > -1 && mYear < 10)
            mBirth = "00" + mBirth;
        else if(mYear > -1 && mYear < 100)
            mBirth = "0" + mBirth;
        mBirth += tmpM + tmpD;

        String showFormatDate = "";
        // The displayed text puts a before_roc or roc prefix before the absolute year, then adds
        // /MM/dd.
        showFormatDate += mYear < 0 ?
                (getString(R.string.before_roc) + Math.abs(mYear)) : (getString(R.string.roc) + mYear);
        showFormatDate += "/" + tmpM + "/" + tmpD;
        ((TextView) findViewById(R.id.txt_birthday)).setText(showFormatDate);

        // Moves focus to the content root after the date is set.
        findViewById(android.R.id.content).requestFocus();
    }

    @Override
    protected void onGetFamily(final String id, final String birthday, final int IDType) {
        // Fills the spinner and ID field for the chosen family member; the birthday comes
        // afterwards through onSetText in yyyyMMdd form.
        setSpinnerAndText(IDType, id, (Spinner) findViewById(R.id.spinner_certificate), (EditText) findViewById(R.id.edt_certificate), new MyFragmentActivity.IFamily() {
            @Override
            public void onSetText() {
                setBirthday(birthday, true);
            }
        });

    }

    private void goNext() {
        Bundle bun = new Bundle();
        bun.putString("hospitalID", hospitalID );
        bun.putString("hospitalName", hospitalName);

        CToDoInfoRQ info = new CToDoInfoRQ();
        CheckBox check = findViewById(R.id.check);
        // In to-do mode with the box checked, HOSP_ID is "A"; in every other case it is the
        // hospitalID from the intent.
        info.setHOSP_ID(IsFromToDoList ==  isFrom ? (check.isChecked() ? "A" : hospitalID) : hospitalID);
        info.setID_TYPE(String.valueOf(mIdType+1));
        info.setBIRTHDAY(mBirth);
        info.setPAT_ID(mID);

        CGetFormPRINTInfoRQ GetFormPRINTRQ = new CGetFormPRINTInfoRQ();
        GetFormPRINTRQ.setID_TYPE(String.valueOf(mIdType+1));
        GetFormPRINTRQ.setBIRTHDAY(mBirth);
        GetFormPRINTRQ.setPAT_ID(mID);

        // Only one request is serialized. Form-setting mode sends CGetFormPRINTInfoRQ, which has
        // no hospital ID field, and to-do mode sends CToDoInfoRQ.
        String jsonStr = new Gson().toJson(IsFromToDoList != isFrom ? GetFormPRINTRQ : info);
        Intent intent = new Intent();

        bun.putString("json", jsonStr);
        bun.putString("id", mID);
        // idType carries the raw spinner position, unlike ID_TYPE in the JSON, which is position +
        // 1.
        bun.putString("idType", String.valueOf(mIdType));
        bun.putString("birthday", mBirth);
        intent.putExtras(bun);
        // If the target activity is already in the back stack, the activities above it are cleared
        // instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(ToDoListQuery.this, (IsFromToDoList ==  isFrom ? ToDoListQueryList.class : FormSettingActivity.class));
        startActivity(intent);
    }
}
