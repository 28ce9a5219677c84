/*
 * Collects a certificate type, certificate number and birthday, checks them on the main thread,
 * and then opens the registration list screen. When the hospital code is W, a patient number is
 * also required. In that case a background thread first sends the certificate number and birthday
 * to a SOAP service, and the screen moves on only if the returned patient number matches. The UI
 * writes mID, mPat and mBirth before callAPI starts the thread that reads them. The worker stores
 * its outcome in mMyResponse and then posts to mHandler, which reads it back on the main thread to
 * navigate or show a message dialog.
 */
package tw.com.valrolin.tpech.check;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.M14_OP_Query.CM14I01_OP_Query;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CheckRegisterActivity extends MyFragmentActivity implements View.OnClickListener,
        OnDialogFragmentListener, AdapterView.OnItemSelectedListener {
    /**
     * Spinner position 0 to 3; it also picks the matching entry of editTexts and the validation
     * branch in onClick.
     */
    private int mCertificateType = 0; //證件類型選取索引
    private String mBirth = null;
    /**
     * Initial date picker values: an ROC-style year, and a zero-based month (setBirthday adds 1
     * when formatting), so 5 shows as month 06.
     */
    private int mYear = 50;
    private int mMonth = 5;
    private int mDay = 15;
    /**
     * Certificate input fields, indexed by certificate type, so editTexts[patidType] in
     * onGetFamily is the field for that type.
     */
    private int[] editTexts = new int[]{
            R.id.editText_certificate_0,
            R.id.editText_certificate_1,
            R.id.editText_certificate_2,
            R.id.editText_certificate_3};

    private ProgressDialog myDialog;
    private String mID;//看診憑證輸入之ID
    private String mPat;//病歷號碼
    private String mServiceNameSpace;
    private String mServiceMethod;
    private String mServiceAction;
    private String mServiceDomain;
    private String mServiceFile;
    /**
     * These two defaults are overwritten from integer resources each time callAPI runs.
     */
    private int mReconectMaxCount = 3;
    private int mNetDelayMilliseconds = 1000;
    /**
     * Attempt counter for the recursive retries in verifyPatNo; callAPI resets it before each
     * query.
     */
    private byte mCurrentCount = 0;
    private String strHosID;
    private String strHosName;
    private View viewTab;
    /**
     * Written by the worker thread before it posts to mHandler, and read only inside
     * handleMessage.
     */
    private MyResponse mMyResponse;

    @Override //委由父類別設定Action Bar顯示標題
    protected String getViewTitle() {
        return getString(R.string.query_cancel_register);
    }

    @Override //委由父類別設定頁面
    protected int getLayout() {
        // Depends on strHosID, which onCreate sets from the intent before calling super.onCreate.
        if (!TextUtils.isEmpty(strHosID) && strHosID.equals("W")) {
            return R.layout.queryregister_w;
        }
        return R.layout.queryregister;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //取得上一頁資訊
        strHosID = getIntent().getExtras().getString("HOSP_ID");
        strHosName = getIntent().getExtras().getString("HOSP_NAME");
        // The extras are read first so that strHosID is already set if the parent asks getLayout
        // for the layout during super.onCreate.
        super.onCreate(savedInstanceState);
        Resources rc = getResources();


        //門診部隱藏TAB
        View view = (findViewById(R.id.tab_type));
        // The tab row stays visible unless the hospital name contains 門診部; a missing name also
        // keeps it visible.
        view.setVisibility(TextUtils.isEmpty(strHosName) || !strHosName.contains("門診部") ? View.VISIBLE : View.GONE);

        //Spinner控制定義
        MySpinnerAdapter adapter = new MySpinnerAdapter(this,
                R.layout.spinner_item_green,
                rc.getStringArray(R.array.certificate_array));

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner type = findViewById(R.id.spinner_certificate);
        type.setAdapter(adapter);
        type.setOnItemSelectedListener(this);

        //設定生日輸入鈕監聽
        findViewById(R.id.textView_birth).setOnClickListener(this);

        //返回鈕
        findViewById(R.id.button_back).setOnClickListener(this);
        //查詢鈕
        findViewById(R.id.button_query).setOnClickListener(this);

        //橫排TAB設定監聽
        findViewById(R.id.btn_to_m14i01).setOnClickListener(this);
        //家人
        findViewById(R.id.btn_family).setOnClickListener(this);

        //預設選項
        if (!TextUtils.isEmpty(strHosID) && strHosID.equals("W")) {
            // For hospital W the spinner starts at index 0, even though the adapter's isEnabled
            // allows only index 1 for W.
            type.setSelection(0);
        }
    }

    @Override //實作OnClickListener介面
    public void onClick(View v) {
        //v.getId()===>被點下的元件
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_to_m14i01:
                gotoM14I01();
                break;

            case R.id.button_back://返回
                this.finish();
                break;

            case R.id.button_query://查詢
                // Hospital W needs a patient number before any certificate check; mPat keeps its
                // value across later queries.
                if (!TextUtils.isEmpty(strHosID) && strHosID.equals("W")) {
                    mPat = ((EditText) findViewById(R.id.editText_pat)).getText().toString();
                    if (TextUtils.isEmpty(mPat)) {
                        Toast.makeText(this, R.string.input_pat_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Each branch reads only the field for the current type into mID and returns early
                // with a toast on the first failed rule.
                switch (mCertificateType) {
                    case 0:
                        mID = ((EditText) findViewById(R.id.editText_certificate_0)).getText().toString();
                        if (mID.length() == 0) {
                            Toast.makeText(this, R.string.input_certificate_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!IdentificationCard.verifyTaiwainID(mID)) {
                            // The message depends on whether a patient number was entered, so W
                            // users see id_error and others see certificate_error.
                            Toast.makeText(this, TextUtils.isEmpty(mPat) ? R.string.certificate_error : R.string.id_error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        break;
                    case 1:
                        // Type 1 only needs a non-empty value.
                        mID = ((EditText) findViewById(R.id.editText_certificate_1)).getText().toString();
                        if (mID.length() == 0) {
                            Toast.makeText(this, R.string.input_certificate_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case 2:
                        mID = ((EditText) findViewById(R.id.editText_certificate_2)).getText().toString();
                        if (mID.length() == 0) {
                            Toast.makeText(this, R.string.input_certificate_number, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Type 2 accepts any text of at least 9 characters; "12345678" is rejected
                        // here.
                        if (mID.length() < 9) {
                            Toast.makeText(this, R.string.certificate_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case 3:
                        mID = ((EditText) findViewById(R.id.editText_certificate_3)).getText().toString();
                        if (mID.length() == 0) {
                            Toast.makeText(this, R.string.input_certificate_number, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The length check runs before the pattern test, so substring(0, 2) always
                        // has two characters to work on.
                        if (mID.length() < 10) {
                            Toast.makeText(this, R.string.certificate_error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //開頭為1或2碼英文，其餘為數字
                        if ((mID.substring(0, 2).matches("[a-zA-Z]+") && mID.substring(2).matches("[0-9]+"))
                                || (mID.substring(0, 1).matches("[a-zA-Z]+") && mID.substring(1).matches("[0-9]+"))) {

                        } else {
                            // Reached when neither split fits: "AB12345678" passes the two-letter
                            // form and "A123456789" the one-letter form, but "A1B2345678" fails
                            // both.
                            Toast.makeText(this, R.string.certificate_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                }


                // mBirth is filled only by setBirthday, so this blocks a query until a date has
                // been picked or set from a family entry.
                if (mBirth == null || mBirth.length() == 0) {
                    Toast.makeText(this, R.string.input_birthday, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hospital W goes through the remote check and reaches goRegList only from
                // mHandler; the other hospitals open the list directly.
                if (!TextUtils.isEmpty(strHosID) && strHosID.equals("W")) {
                    callAPI();
                    break;
                }
                goRegList(mID, mCertificateType);
                break;
            case R.id.textView_birth://出生日期
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, mYear, mMonth, mDay);
                break;
        }
    }

    @Override
    protected void onGetFamily(String strId, String strBirthday, int patidType) {
        //設定證件類型
        Spinner type = findViewById(R.id.spinner_certificate);

        // The patient field exists only in the W layout, so the instanceof test skips it when
        // findViewById finds nothing.
        if (findViewById(R.id.editText_pat) instanceof EditText) {
            ((EditText) findViewById(R.id.editText_pat)).setText("");
        }

        for (int id : editTexts) {
            ((EditText) findViewById(id)).setText("");
        }

        // With no hospital code, only the first type is selected and no field is filled.
        if (TextUtils.isEmpty(strHosID)) {
            type.setSelection(0);
        } else {
            if (strHosID.equals("W")) {
                type.setSelection(0);
            }

            // The certificate field matching the family member's type; an index outside 0 to 3
            // would overrun editTexts.
            EditText mCert = ((EditText) findViewById(editTexts[patidType]));
            // For W, a type 1 member fills the patient field and any other type fills certificate
            // field 0; for other hospitals, the matching certificate field is used.
            EditText mPat = (EditText) ((strHosID.equals("W")) ? (patidType == 1) ? (EditText) findViewById(R.id.editText_pat) : (EditText) findViewById(editTexts[0]) : mCert);

            // The spinner argument is null for W, so that hospital's type is not changed here.
            setSpinnerAndText(patidType, strId, strHosID.equals("W") ? null : type, mPat, new IFamily() {
                @Override
                public void onSetText() {
                    // The family birthday arrives as yyyyMMdd, so the conversion flag is set to
                    // true.
                    setBirthday(strBirthday, true);
                }
            });
        }
    }

    /*
     * 跳到掛號列表
     * */
    private void goRegList(String strID, int index) {
        // For W the caller passes the verified patient number with type 1, so the list screen
        // receives PAT_IDNO as a patient number.
        Bundle bundle = new Bundle();
        bundle.putInt("PATID_Type", index);//證件類型
        bundle.putString("PAT_IDNO", strID);//看診憑證
        bundle.putString("PAT_BIRTH", mBirth);//生日
        bundle.putString("HOSP_ID", strHosID);// 院所代碼
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//不重複開啟
        intent.setClass(CheckRegisterActivity.this, RegisterListActivity.class);
        startActivity(intent);
    }

    /*
     * 呼叫服務
     * */
    private void callAPI() {
        // One dialog is built lazily and reused; the isShowing check prevents showing it twice on
        // repeated taps.
        if (myDialog == null) {
            myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        }

        if (!myDialog.isShowing()) {
            myDialog.setTitle(getString(R.string.loading));
            myDialog.show();
        }
        // The SOAP call blocks, so it runs off the main thread and reports back only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {

                Resources rc = getResources();

                mServiceNameSpace = rc.getString(R.string.service_name_space);
                mServiceDomain = rc.getString(R.string.service_domain);
                mServiceFile = rc.getString(R.string.service_file);

                mServiceMethod = getString(R.string.service_method_22);
                mServiceAction = getString(R.string.service_soap_action_22);
                mReconectMaxCount = rc.getInteger(R.integer.reconnect_max_count);
                mNetDelayMilliseconds = rc.getInteger(R.integer.net_delay_milliseconds);

                // Resetting the counter here gives every query its own full set of retries.
                mCurrentCount = 0;
                mMyResponse = verifyPatNo(mID, mPat, mBirth);
                // The message content is ignored; handleMessage reads mMyResponse, which has
                // already been assigned on this thread.
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private CheckRegisterActivity.MyResponse verifyPatNo(String mID, String mPat, String mBirth) {
        CheckRegisterActivity.MyResponse response = new CheckRegisterActivity.MyResponse();

        String result = null;
        String strMessage = null;
        SoapObject rpc = new SoapObject(mServiceNameSpace, mServiceMethod);

        rpc.addProperty("strPAT_IDNO", mID);
        // The type is always sent as "1", whatever certificate type is selected in the spinner.
        rpc.addProperty("strPATID_Type", "1");
        rpc.addProperty("strBithDay", mBirth);

        // SOAP 1.2 envelope with .NET-style encoding; MarshalBase64 lets byte arrays be
        // serialized.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        new MarshalBase64().register(envelope);

        try {
            MyHttpsTransportSE ht = new MyHttpsTransportSE(this,
                    "regapp",
                    mServiceDomain, 443,
                    mServiceFile, 15 * 1000);
            ht.call(mServiceAction, envelope);

            // result stays null when there is no response body or the call throws, and the retry
            // logic below handles that case.
            if (envelope.getResponse() != null) {
                result = envelope.bodyIn.toString();
                LogUtils.d("result1", result);
            }
        } catch (Exception e) {
            LogUtils.d("@@@@", "Exception=" + e.getMessage());
            strMessage = e.getMessage();
            response.errMsg = strMessage;
        }

        //無回應時重試
        if (TextUtils.isEmpty(result)) {
            // mCurrentCount is a field reset by callAPI, so tries count per query.
            // Once it reaches mReconectMaxCount, an empty reply is returned without another try.
            mCurrentCount++;
            // With a maximum of 3, attempts one and two fail and retry, and the third failure
            // stops, so three requests are made in total. Each retry builds a new response, and
            // the caller's response is discarded.
            if (mCurrentCount < mReconectMaxCount) {
                LogUtils.d("tpech_retry:", String.valueOf(mCurrentCount));
                return verifyPatNo(this.mID, this.mPat, this.mBirth);
            }
        }

        //沒資料時直接回傳
        if (result == null || result.length() == 0 || result.contains("anyType{}")) {
            // errMsg here is the last exception message or null; when it is null, the handler
            // falls back to the no_data dialog.
            return response;
        }

        if (result.length() == 0 || result.contains("anyType{}")) {
            //無資料
            strMessage = getString(R.string.no_data);
            response.errMsg = strMessage;
            return response;
        } else {
            //開始解析資料
            String content = result.substring(result.indexOf("=") + 1, result.lastIndexOf(";"));
            try {
                JSONObject object = new JSONObject(content);
                // Only the first ResultTb row is read, and its R_Code decides success or error.
                JSONObject objectResult = object.getJSONArray("ResultTb").getJSONObject(0);
                //000獲得結果
                if (objectResult.getString("R_Code").equals("000")) {
                    JSONArray rArray = object.getJSONArray("PatData");

                    JSONObject rObject = rArray.getJSONObject(0);

                    // Success needs the first PatData row's PAT_NO to equal the entered patient
                    // number; a mismatch leaves errMsg null and isSuccess false, which the handler
                    // shows as no_data.
                    if (mPat.equals(rObject.getString("PAT_NO"))) {
                        response.errMsg = null;
                        response.isSuccess = true;
                        response.id = mPat;
                    }
                } else {
                    //錯誤代碼
                    strMessage = objectResult.getString("R_Name");
                    response.errMsg = strMessage;
                }

            } catch (JSONException e) {
                // A missing key, an empty array or malformed JSON all end here, because the JSON
                // getters throw JSONException.
                strMessage = getString(R.string.data_error);
                response.errMsg = strMessage;
            }
        }


        return response;
    }

    /*
     * 單站單查
     * */
    private void gotoM14I01() {
        // Passes the hospital code and name on, so the target screen gets the same hospital
        // context this screen received.
        Bundle bundle = new Bundle();
        bundle.putString("HOSP_ID", strHosID);
        bundle.putString("HOSP_NAME", strHosName);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//不重複開啟
        intent.setClass(this, CM14I01_OP_Query.class);
        startActivity(intent);
    }

    /*
     * 設定生日輸入區
     * source==yyyyMMdd
     * */
    private void setBirthday(String source, boolean needtranstutil) {
        // After conversion the source is split on '/', so it must be in year/month/day form.
        if (needtranstutil) {
            source = CCommon.myDateFormat2(source, "yyyyMMdd", "yyyy/MM/dd");
        }
        String[] result = source.split("/");

        int y = Integer.parseInt(result[0]);
        // Western years of 1911 or later become ROC years, e.g. 1980 becomes 69; smaller values
        // are taken as already ROC, including negative years before the ROC era.
        this.mYear = (y >= 1911) ? y - 1911 : y;
        // Months from the date picker are used as they are, while the 1-based month of a yyyyMMdd
        // string is lowered by 1, keeping mMonth zero-based in both cases.
        this.mMonth = (!needtranstutil) ? Integer.parseInt(result[1]) : Integer.parseInt(result[1]) - 1;
        this.mDay = Integer.parseInt(result[2]);

        String days = (this.mDay < 10) ? "0" + this.mDay : this.mDay + "";
        String months = (this.mMonth + 1 < 10) ? "0" + (this.mMonth + 1) : (this.mMonth + 1) + "";
        // mBirth is the year padded to three characters followed by a two-digit month and day:
        // "19800512" gives 069, 05 and 12, so "0690512".
        this.mBirth = this.mYear + "";
        // Years from -1 to -9 become "-0N", 0 to 9 get two leading zeros and 10 to 99 get one; for
        // example -5 becomes "-05" and -15 stays "-15".
        if (this.mYear < 0 && this.mYear > -10) {
            this.mBirth = "-0" + Math.abs(this.mYear);
        } else if (this.mYear > -1 && this.mYear < 10) {
            this.mBirth = "00" + this.mBirth;
        } else if (this.mYear > -1 && this.mYear < 100) {
            this.mBirth = "0" + this.mBirth;
        }
        this.mBirth = this.mBirth + months + days;

        //民國日期
        ((TextView) findViewById(R.id.textView_birth)).setText(((this.mYear < 0) ? (getString(R.string.before_roc) + Math.abs(this.mYear)) : (getString(R.string.roc) + this.mYear)) + "/" + months + "/" + days);

        //清除生日元件焦點
        View view = findViewById(android.R.id.content);
        // Moving focus to the content root takes it off the birthday view after a date is set.
        view.requestFocus();//取得焦點
    }

    /*
     * 實作 OnDialogFragmentListener
     * */
    @Override
    public void onDialogFragmentClick(int id, int which, String date) {
        // Only date picker results are handled; clicks from message dialogs are ignored here.
        switch (id) {
            case AlertDialogFragment.TYPE_DATE_PICKER:
                setBirthday(date, false);
                break;
        }
    }

    /**
     * isSuccess and a non-empty errMsg are checked in that order by the handler, and id holds the
     * patient number only on success.
     */
    private static class MyResponse {
        String errMsg;
        boolean isSuccess = false;
        String id;
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread where the views can be touched.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((myDialog != null) && (myDialog.isShowing())) {
                myDialog.dismiss();
            }

            // Success takes priority; if the patient number matched, the list opens with type 1
            // and any message is skipped.
            if (mMyResponse != null) {
                if (mMyResponse.isSuccess) {
                    goRegList(mMyResponse.id, 1);
                    return;
                }
                if (!TextUtils.isEmpty(mMyResponse.errMsg)) {
                    ShowDialogFragment2(AlertDialogFragment.TYPE_MESSAGE, null, mMyResponse.errMsg, getString(R.string.confirm));
                    return;
                }
            }

            // Covers a null response, and also a failed response that carries no error text.
            ShowDialogFragment2(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_data), getString(R.string.confirm));
        }
    };

    /**
     * Spinner : 點選
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        View v = getCurrentFocus();
        if (v != null) {
            // 取得系統的InputMethodManager
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 隱藏軟體鍵盤
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // mCertificateType still holds the previous position here and is updated only at the end
        // of this method.
        EditText oldEditText = null, newEditText = null;
        switch (mCertificateType) {
            case 0:
                oldEditText = findViewById(R.id.editText_certificate_0);
                break;
            case 1:
                oldEditText = findViewById(R.id.editText_certificate_1);
                break;
            case 2:
                oldEditText = findViewById(R.id.editText_certificate_2);
                break;
            case 3:
                oldEditText = findViewById(R.id.editText_certificate_3);
                break;
        }

        // The old field is cleared before it is hidden, so a value typed for one type is never
        // reused for another.
        oldEditText.setText("");
        oldEditText.setVisibility(View.GONE);

        // A field wrapped in a TextInputLayout is hidden two parents up, so that its wrapper
        // layout disappears with it.
        if (tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.isTextInputLayout(oldEditText)) {
            ((TextInputLayout) oldEditText.getParent().getParent()).setVisibility(View.GONE);
        }

        // Positions outside 0 to 3 keep the old field, which is made visible again below.
        switch (position) {
            case 0:
                newEditText = (EditText) findViewById(R.id.editText_certificate_0);
                break;
            case 1:
                newEditText = (EditText) findViewById(R.id.editText_certificate_1);
                break;
            case 2:
                newEditText = (EditText) findViewById(R.id.editText_certificate_2);
                break;
            case 3:
                newEditText = (EditText) findViewById(R.id.editText_certificate_3);
                break;
            default:
                newEditText = oldEditText;
                break;
        }

        newEditText.setVisibility(View.VISIBLE);

        if (tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.isTextInputLayout(newEditText)) {
            ((TextInputLayout) newEditText.getParent().getParent()).setVisibility(View.VISIBLE);
        }

        // Saved last, so the next selection and the checks in onClick both work with the field
        // shown now.
        mCertificateType = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The dialog tag is fixed, so while one message dialog exists, later messages are dropped.
     * Only kind 0 builds a dialog.
     */
    private void ShowDialogFragment2(byte kind, String title, String message, String button) {
        if (CheckDialogIsDismiss("AlertDialogFragment")) {
            AlertDialogFragment newFragment = null;
            FragmentManager fm = getSupportFragmentManager();

            if (kind == 0) {
                newFragment = AlertDialogFragment.newMessageDialog(title, message,
                        button, null);
            }

            if (newFragment != null) {
                newFragment.setOnDialogFragmentListener(this);
                newFragment.show(fm, "AlertDialogFragment");
            }
        }
    }


    /*
     * 呼叫dialog
     * */
    private void ShowDialogFragment(byte kind, int year, int month, int day) {
        // The tag includes the kind, so a date picker can open while a message dialog is showing,
        // but not a second picker of the same kind.
        if (CheckDialogIsDismiss("AlertDialogFragment" + kind)) {
            AlertDialogFragment newFragment = null;
            FragmentManager fm = getSupportFragmentManager();

            switch (kind) {
                case 1:
                    newFragment = AlertDialogFragment.newDatePickerDialog(year, month, day);
                    break;
            }

            if (newFragment != null) {
                newFragment.setOnDialogFragmentListener(this);
                newFragment.show(fm, "AlertDialogFragment" + kind);
            }
        }
    }

    /*
     * 檢查Dialog是否已不存在
     * */
    private boolean CheckDialogIsDismiss(String key) {
        // True when no fragment with this tag is attached; both dialog helpers use it to avoid
        // duplicates.
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(key) == null;
    }

    /**
     * 客製化Spinner
     */
    class MySpinnerAdapter extends ArrayAdapter<String> {

        public MySpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TextView text;

            // Recycled views are reused, and a new view is inflated from the same item layout as
            // the adapter's resource.
            if (convertView == null) {
                view = View.inflate(parent.getContext(), R.layout.spinner_item_green, null);
            } else {
                view = convertView;
            }

            // The collapsed spinner view is disabled; only its text is updated for the selected
            // position.
            view.setEnabled(false);
            text = view.findViewById(R.id.tv_title);
            text.setText(getItem(position));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                //院所代碼為W時，不可選的項目以灰色顯示
                if (!TextUtils.isEmpty(strHosID) && strHosID.equals("W")) {
                    // Enabled state follows isEnabled below, so for W, position 1 is drawn black
                    // and every other position gray.
                    if (this.isEnabled(position)) {
                        textView.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.darker_gray));
                    }
                }
            }
            return view;
        }

        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        /**
         * For W, every entry except position 1 is reported as disabled; other hospitals keep the
         * default behavior.
         */
        @Override
        public boolean isEnabled(int position) {
            //院所代碼為W時，僅第二選項可選
            if (!TextUtils.isEmpty(strHosID) && strHosID.equals("W")) {
                if (position == 1) return true;
                return false;
            }
            return super.isEnabled(position);
        }
    }
}
