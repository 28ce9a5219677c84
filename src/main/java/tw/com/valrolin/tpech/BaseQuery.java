/*
 * Base patient-query screen that collects an identity number, its type from a spinner and, when
 * required, a birthday, then checks and forwards them. bindView wires the spinner, the birthday
 * field and the buttons. The query button runs chkInputData, which on success calls the goNext
 * hook with the values. The birthday field opens a date picker; its result, like a family member
 * chosen through onGetFamily, goes through setBirthday into mBirth and the displayed text. The
 * no-argument goNext packs these values and the hospital extras into a JSON request and starts
 * either the to-do list screen or the form setting screen.
 */
package tw.com.valrolin.tpech;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.todo_list.FormSettingActivity;
import tw.com.valrolin.tpech.todo_list.ToDoListQueryList;
import tw.com.valrolin.tpech.todo_list.model.CGetFormPRINTInfoRQ;
import tw.com.valrolin.tpech.todo_list.model.CToDoInfoRQ;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class BaseQuery extends BaseActivity implements OnDialogFragmentListener {

    /**
     * is from function
     */
    public static int IsFromFormSetting = 1;
    /**
     * Compared with isFrom in goNext to choose the request type, the hospital code and the target
     * screen; both start at 0.
     */
    public static int IsFromToDoList;
    /**
     * 證號
     */
    private String mID = "";
    /**
     * Spinner position 0 to 3; validation switches on it, and requests send it plus 1.
     */
    protected int mIdType = 0;
    /**
     * Padded ROC birth string built by setBirthday; chkInputData rejects null or empty when the
     * birthday row is visible.
     */
    private String mBirth = null;
    private String hospitalID;
    private String hospitalName;

    private int mYear = 50;
    private int mMonth = 5;
    private int mDay = 15;

    private int isFrom = 0;

    @Override
    protected String getViewTitle() {
        return "";
    }

    /**
     * Assigns mIdType and mBirth directly rather than through the spinner and setBirthday; the
     * birthday field's text is set separately from mBirth.
     */
    protected void monkData(String hospitalID, String idNo, String birthday, int idType) {
        this.hospitalID = hospitalID;
        ((EditText) findViewById(R.id.edt_certificate)).setText(idNo);
        ((EditText) findViewById(R.id.txt_birthday)).setText("2026/12/12");
        mIdType = idType;
        mBirth = birthday;
    }

    private void showBirthdayLayout() {
        (findViewById(R.id.layout_birthday)).setVisibility(View.VISIBLE);
    }

    protected boolean isShowBirthdayLayout() {
        return (findViewById(R.id.layout_birthday)).getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras, the birthday row keeps its layout visibility and the hospital fields
        // stay unset.
        if (bundle == null)
            return;

        // Showing the birthday row makes a birthday mandatory in chkInputData.
        showBirthdayLayout();
        this.hospitalID = bundle.getString("hospitalID");
        this.hospitalName = bundle.getString("hospitalName");
    }

    public void setHospitalID(String hospitalID) {
        this.hospitalID = hospitalID;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    @Override
    protected void bindView() {
        super.bindView();
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_green, getResources().getStringArray(R.array.certificate_array_02));

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner spinner = findViewById(R.id.spinner_certificate);
        spinner.setAdapter(adapter);
        // The listener only records the position in mIdType; the format check for that type runs
        // at query time.
        spinner.setOnItemSelectedListener(mItemSelectedListener);
        findViewById(R.id.txt_birthday).setOnClickListener(this);

        findViewById(R.id.btn_qry).setOnClickListener(this);

        findViewById(R.id.btn_family).setOnClickListener(this);
    }


    public AdapterView.OnItemSelectedListener getMItemSelectedListener() {
        return mItemSelectedListener;
    }

    /**
     * spinner 選擇的監聽器<br/>
     * 分成Index 0, 2, 3 來檢查一身分證字號<br/>
     * Index 1則直接顯示，不檢查<br/>
     */
    AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            mIdType = position;

            LogUtils.d("idtype", position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Query function
            case R.id.btn_qry:
                // 檢核資料

                if (chkInputData()) {

                    LogUtils.d("adfasdf1", mBirth == null ? "null" : mBirth);
                    LogUtils.d("adfasdf2", ((TextView) findViewById(R.id.edt_certificate)).getText().toString());
                }
                break;

            // birthday select
            case R.id.txt_birthday:
                // The picker is seeded with the last stored year, month and day.
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, null, null, null, mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * 檢核資料
     */
    protected boolean chkInputData() {
        mID = ((EditText) findViewById(R.id.edt_certificate)).getText().toString();
        // An empty number fails first, before any type check.
        if (mID.isEmpty()) {
            showMsg("缺少資料", getString(R.string.input_certificate_number));
            return false;
        }

        // need check id or not
        if (findViewById(R.id.layout_id_type).getVisibility() == View.VISIBLE) {

            switch (mIdType) {
                case 0: // 身分證字號
                    // Type 0 is checked by IdentificationCard.verifyTaiwainID; type 1 has no
                    // format rule.
                    if (!IdentificationCard.verifyTaiwainID(mID)) {
                        showMsg("輸入錯誤", getString(R.string.certificate_error));
                        return false;
                    }

                    break;
                case 1:
                    break;
                case 2:
                    if (mID.length() < 9) {
                        showMsg("輸入錯誤", getString(R.string.certificate_error));
                        return false;
                    }
                    break;
                // Type 3 needs at least 10 characters and passes if the first two are letters and
                // the rest digits, or the first is a letter and the rest digits: "AB12345678" and
                // "A123456789" pass, while "1234567890" fails both.
                case 3:
                    if (mID.length() < 10) {
                        showMsg("輸入錯誤", getString(R.string.certificate_error));
                        return false;
                    }
                    // 前1或2碼為英文，其餘為數字
                    if (((!mID.substring(0, 2).matches("[a-zA-Z]+")
                            || !mID.substring(2).matches("[0-9]+")))
                            &&
                            (!mID.substring(0, 1).matches("[a-zA-Z]+")
                                    || !mID.substring(1).matches("[0-9]+"))
                    ) {
                        showMsg("輸入錯誤", getString(R.string.certificate_error));
                        return false;
                    }


                    break;
            }
        } else {

            if (mID.isEmpty()) {
                showMsg("輸入錯誤", getString(R.string.certificate_error));
                return false;
            }
        }
        // A birthday is required only when its row is shown.
        if (this.isShowBirthdayLayout()) {
            if (mBirth == null || mBirth.length() == 0) {
                showMsg("輸入錯誤", getString(R.string.input_birthday));
                return false;
            }
        }

        // On success, the values go to the overridable goNext hook before true is returned.
        goNext(mIdType, mID, mBirth, hospitalID, hospitalName);
        return true;
    }

    protected void goNext(int mIdType, String mID, String mBirth, String hospitalID, String hospitalName) {
    }

    @Override
    public void onDialogFragmentClick(int type, int which, String val) {
        // 1: 生日的點選，將時間顯示出來
        if (type == AlertDialogFragment.TYPE_DATE_PICKER) {
            setBirthday(val, false);
        }
    }

    private void setBirthday(String date, boolean isFamily) {

        // Family birthdays arrive in the yyyyMMdd pattern and are reformatted with slashes so the
        // split below works.
        if (isFamily)
            date = CCommon.myDateFormat2(date, "yyyyMMdd", "yyyy/MM/dd");

        String[] s = date.split("/");
        mYear = Integer.parseInt(s[0]);
        // Years from 1911 up are treated as Gregorian and converted to ROC; smaller values are
        // kept as ROC years.
        mYear -= mYear >= 1911 ? 1911 : 0;
        if (!isFamily) {
            mMonth = Integer.parseInt(s[1]);
        } else {
            // Family months are one-based and are made zero-based to match picker values, since
            // both paths add 1 when formatting; for example family "19900315" gives year 79, month
            // 2 and mBirth "0790315".
            mMonth = Integer.parseInt(s[1]) - 1;
        }

        mDay = Integer.parseInt(s[2]);

        String sMonth = (mMonth + 1) < 10 ? "0" + (mMonth + 1) : "" + (mMonth + 1);
        String sDay = mDay < 10 ? "0" + mDay : "" + mDay;

        mBirth = String.valueOf(mYear);
        // Same padding as the base class: -9 to -1 become "-0" plus the digit, 0 to 99 are padded
        // to three digits, and other values are left as they are.
        if (mYear < 0 && mYear > -10) {
            mBirth = "-0" + Math.abs(mYear);
        } else if (mYear > -1 && mYear < 10) {
            mBirth = "00" + mBirth;
        } else if (mYear > -1 && mYear < 100) {
            mBirth = "0" + mBirth;
        }

        mBirth += sMonth + sDay;

        ((TextView) findViewById(R.id.txt_birthday)).setText((mYear < 0 ? getString(R.string.before_roc) + Math.abs(mYear) : (getString(R.string.roc) + mYear)) + "/" + sMonth + "/" + sDay);
        // Moves focus to the root content view so it leaves the birthday field.
        findViewById(android.R.id.content).requestFocus();
    }

    @Override
    protected void onGetFamily(String id, String birthday, int type) {
        // The birthday is applied in family mode from the callback passed to setSpinnerAndText.
        setSpinnerAndText(type, id,
                (Spinner) findViewById(R.id.spinner_certificate),
                (EditText) findViewById(R.id.edt_certificate), () -> {
                    setBirthday(birthday, true);
                });
    }

    protected void goNext() {
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        CToDoInfoRQ rq = new CToDoInfoRQ();
        CheckBox check = findViewById(R.id.check);
        // HOSP_ID is "A" only when isFrom equals IsFromToDoList and the check box is ticked;
        // otherwise it is the current hospital ID.
        rq.setHOSP_ID(IsFromToDoList == isFrom && check.isChecked() ? "A" : hospitalID);
        // Spinner positions are zero-based while the request uses one-based types, so position 2
        // is sent as "3".
        rq.setID_TYPE(String.valueOf((mIdType + 1)));
        rq.setBIRTHDAY(mBirth);
        rq.setPAT_ID(mID);

        CGetFormPRINTInfoRQ rq2 = new CGetFormPRINTInfoRQ();
        rq2.setID_TYPE(String.valueOf((mIdType + 1)));
        rq2.setBIRTHDAY(mBirth);
        rq2.setPAT_ID(mID);

        // CToDoInfoRQ is serialized when isFrom equals IsFromToDoList, and CGetFormPRINTInfoRQ
        // otherwise; the target class below is chosen by the same test.
        bundle.putString("json", new Gson().toJson(IsFromToDoList != isFrom ? (Object) rq2 : (Object) rq));

        bundle.putString("id", mID);
        // Unlike the JSON request, the idType extra keeps the zero-based spinner position.
        bundle.putString("idType", String.valueOf(mIdType));
        bundle.putString("birthday", mBirth);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, IsFromToDoList == isFrom ? ToDoListQueryList.class : FormSettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.base_query;
    }
}
