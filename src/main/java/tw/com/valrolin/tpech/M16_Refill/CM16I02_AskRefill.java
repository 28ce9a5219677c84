/*
 * Collects who is picking up a chronic-prescription refill: a certificate type chosen in a
 * spinner, each type with its own input field, an ID number and a birth date, or a scanned barcode
 * instead. The query button checks the ID by type and requires a birth date. It then calls
 * CChronicInfo.GetChronicInfo on a worker thread. A UI-thread handler reads CChronicInfo's static
 * error fields, then opens the detail screen when exactly one record comes back and the list
 * screen otherwise. Birth dates are held as an ROC year plus MMDD, and a family picker can fill in
 * type, ID and birthday together.
 */
package tw.com.valrolin.tpech.M16_Refill;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfo;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CM16I02_AskRefill extends CM16Base implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnDialogFragmentListener {
    private String hospitalID;
    private String hospitalName;
    /**
     * Spinner index of the current certificate type; it also picks the visible input field and,
     * plus one, is the type code sent to the service.
     */
    private int mCertificateType = 0;
    private String mID;
    /**
     * Stays null until a date is chosen, and the query refuses to run while it is null or empty.
     */
    private String mBirth = null;
    /**
     * Ordered like the certificate types, so the same index selects a spinner position and its
     * field.
     */
    private int[] editTexts = {R.id.editText_certificate_0, R.id.editText_certificate_1,
            R.id.editText_certificate_2, R.id.editText_certificate_3};
    /**
     * Initial date-picker values; mYear is an ROC year (Gregorian minus 1911), and mMonth is
     * zero-based, since setBirthday adds one when formatting it.
     */
    private int mYear = 50;
    private int mMonth = 5;
    private int mDay = 15;
    private CChronicInfo myChronicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();

        // Spinner positions 0 to 3 must line up with editText_certificate_0 to _3 and the type
        // switches below.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item_green, resources.getStringArray(R.array.certificate_array));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner spinner_certificate = findViewById(R.id.spinner_certificate);
        spinner_certificate.setAdapter(adapter);
        spinner_certificate.setOnItemSelectedListener(this);

        findViewById(R.id.textView_birth).setOnClickListener(this);
        findViewById(R.id.button_query).setOnClickListener(this);
        findViewById(R.id.btn_m16i02_scan).setOnClickListener(this);
        findViewById(R.id.btn_family).setOnClickListener(this);

        // Reads the lowercase keys that the refill menu always sends.
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.ReserveRefill);
    }

    /**
     *條碼掃瞄
     */
    private void doScanBarcode() {
        // Scanning is offered only with a network connection; otherwise an error dialog is shown
        // and no scan starts.
        if (!CCommon.haveInternet(getApplicationContext())) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(CM16I02_AskRefill.this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", dlg, "");
        } else {
            // Opens the ZXing scanner with camera 0 and a beep; the result comes back through
            // onActivityResult.
            IntentIntegrator qrScan = new IntentIntegrator(this);
            qrScan.setPrompt("掃描條碼");
            qrScan.setCameraId(0);
            qrScan.setBeepEnabled(true);
            qrScan.setBarcodeImageEnabled(false);
            qrScan.initiateScan();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.textView_birth:   //慢箋領藥者出生年月日
                // The picker opens on the last chosen date, or on the defaults above if none was
                // chosen.
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER,mYear, mMonth, mDay);
                break;
            case R.id.button_query:     //查詢
                /*目的: 判斷慢箋領藥者身分添字資料*/
                switch(mCertificateType){
                    case 0:
                        mID = ((EditText)findViewById(R.id.editText_certificate_0)).getText().toString();
                        if(mID.length() == 0) {
                            showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                            return;
                        }
                        if(!IdentificationCard.verifyTaiwainID(mID)) {
                            showMessageDlg("輸入錯誤", getResources().getString(R.string.certificate_error));
                            return;
                        }
                        break;
                    case 1:
                        mID = ((EditText)findViewById(R.id.editText_certificate_1)).getText().toString();
                        if(mID.length() == 0) {
                            showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                            return;
                        }
                        break;
                    case 2:
                        mID = ((EditText)findViewById(R.id.editText_certificate_2)).getText().toString();
                        if(mID.length() == 0) {
                            showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                            return;
                        }else if(mID.length() < 9) {
                            showMessageDlg("輸入錯誤", getResources().getString(R.string.certificate_error));
                            return;
                        }
                        break;
                    case 3:
                        mID = ((EditText)findViewById(R.id.editText_certificate_3)).getText().toString();
                        if(mID.length() == 0) {
                            showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                            return;
                        } else if(mID.length() < 10) {
                            showMessageDlg("輸入錯誤", getResources().getString(R.string.certificate_error));
                            return;
                        } else if((mID.substring(0,2).matches("[a-zA-Z]+") && mID.substring(2).matches("[0-9]+")) || (mID.substring(0,1).matches("[a-zA-Z]+") && mID.substring(1).matches("[0-9]+"))) {
                            break;
                        } else {
                            showMessageDlg("輸入錯誤", getResources().getString(R.string.certificate_error));
                            return;
                        }
                }
                if(mBirth == null || mBirth.length() == 0) {
                    showMessageDlg("輸入錯誤", getResources().getString(R.string.input_birthday));
                    return;
                }
                // Any source other than "B" takes the certificate path, so "K" means look up by ID
                // and birth date.
                getChronicWSData("K", "");

                break;
            case R.id.btn_m16i02_scan:
                doScanBarcode();
                break;
            case R.id.button_back:
                finish();
                break;
        }
    }

    private void getChronicWSData(String src, String strBarcode)
    {
        // Builds the enclosing class and method name from two anonymous classes for the start log.
        Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        showBaseProgressDialog("資料查詢中...");  //進入轉圈圈畫面
        final Handler h =  new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // Error state is read from static fields on CChronicInfo, not from the returned
                // object; a non-empty message shows its title and text and stops navigation.
                if (!CChronicInfo.strWSErrMsg.equals(""))
                {
                    hideBaseProgressDialog();
                    showMessageDlg(CChronicInfo.strWSErrTitle, CChronicInfo.strWSErrMsg);
                    return;
                }
                hideBaseProgressDialog();
                // 有一筆直接去讀取第一筆
                if (myChronicInfo.ChronicDetailList.length == 1) {
                    goM16I04();
                } else goM16I03Real();
            }
        };
        Thread t = new Thread()
        {
            @SuppressWarnings({"deprecation" })
            @Override
            public void run()
            {
                if (src.equals("B")) {
                    // The barcode path sends empty type, ID and birth fields and only the scanned
                    // text.
                    myChronicInfo = CChronicInfo.GetChronicInfo(CM16I02_AskRefill.this, hospitalID, "", "", "", strBarcode);
                } else {
                    // 依證號來取得慢箋資訊
                    myChronicInfo = CChronicInfo.GetChronicInfo(CM16I02_AskRefill.this, hospitalID, ((mCertificateType+1)+""), mID, mBirth, "");
                }
                h.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    private void goM16I03Real(){
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", this.hospitalID);
        bundle.putString ("hospitalName", this.hospitalName);
        // Both target screens receive the same three extras; the detail screen also gets a
        // position.
        bundle.putSerializable ("ChronicInfo", this.myChronicInfo);

        //呼叫指定的Activity
        Intent intent= new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM16I02_AskRefill.this, CM16I03_RefillList.class);
        startActivity(intent);
    }

    private void goM16I04(){
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", this.hospitalID);
        bundle.putString ("hospitalName", this.hospitalName);
        bundle.putSerializable ("ChronicInfo", this.myChronicInfo);
        // Position 0 selects the single record returned.
        bundle.putInt("position", 0);

        //呼叫指定的Activity
        Intent intent= new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM16I02_AskRefill.this, CM16I04_RefillDetail.class);
        startActivity(intent);
    }

    @Override
    public void onDialogFragmentClick(int type, int which, String value) {
        // Only date-picker results are handled; the value is taken as a picker date, not an NHI
        // date.
        if(type == AlertDialogFragment.TYPE_DATE_PICKER)    // birth
            setBirthday(value, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //關閉鍵盤
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        EditText editText = null;

        /*目的:隱藏輸入資料*/
        switch (mCertificateType) {
            case 0:
                editText = findViewById(R.id.editText_certificate_0);
                break;
            case 1:
                editText = findViewById(R.id.editText_certificate_1);
                break;
            case 2:
                editText = findViewById(R.id.editText_certificate_2);
                break;
            case 3:
                editText = findViewById(R.id.editText_certificate_3);
                break;
        }
        editText.setText("");
        editText.setVisibility(View.GONE);
        // When the field sits inside a TextInputLayout, the code takes its grandparent as that
        // layout and hides it too.
        if (tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.isTextInputLayout(editText))
            ((TextInputLayout) editText.getParent().getParent()).setVisibility(View.GONE);

        /*目的:輸入資料*/
        switch (position) {
            case 0:
                editText = findViewById(R.id.editText_certificate_0);
                break;
            case 1:
                editText = findViewById(R.id.editText_certificate_1);
                break;
            case 2:
                editText = findViewById(R.id.editText_certificate_2);
                break;
            case 3:
                editText = findViewById(R.id.editText_certificate_3);
                break;
        }
        editText.setVisibility(View.VISIBLE);
        if (tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.isTextInputLayout(editText))
            ((TextInputLayout) editText.getParent().getParent()).setVisibility(View.VISIBLE);
        mCertificateType = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void ShowDialogFragment(byte which, int year, int month, int day) {
        // An open fragment with the same tag blocks a second copy of the dialog.
        if (!CheckDialogIsDismiss("AlertDialogFragment"+which))
            return;

        AlertDialogFragment alertDialogFragment = null;
        FragmentManager mFragmentManager = getSupportFragmentManager();

        // Only which value 1 builds a dialog; any other value shows nothing.
        switch(which) {
            case 1:
                alertDialogFragment = AlertDialogFragment.newDatePickerDialog(year, month, day);
                break;
        }
        if (alertDialogFragment != null) {
            alertDialogFragment.setOnDialogFragmentListener(this);
            alertDialogFragment.show(mFragmentManager, "AlertDialogFragment"+which);
        }
    }

    private boolean CheckDialogIsDismiss(String fragmentName) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentName);
        if (fragment == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Requests not from the scanner give a null result and go to the superclass, and a
        // cancelled scan has null contents and is ignored.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                Log.d("Barcode", scanResult.getContents());
                getChronicWSData("B", scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //選取父母與子女資料
    @Override
    protected void onGetFamily(final String name, final String birth, final int relation) {
        // relation is used as both the spinner position and the editTexts index, so it must be
        // between 0 and 3; the callback then sets the NHI birthday.
        setSpinnerAndText(relation, name, (Spinner) findViewById(R.id.spinner_certificate),
                (EditText) findViewById(editTexts[relation]), new MyFragmentActivity.IFamily() {
                    @Override
                    public void onSetText() {
                        setBirthday(birth, true);
                    }
                }
        );
    }

    private void setBirthday(String bday, boolean fromNHI) {
        // NHI dates arrive as yyyyMMdd and are reshaped to yyyy/MM/dd before splitting.
        if (fromNHI)
            bday = CCommon.myDateFormat2(bday, "yyyyMMdd", "yyyy/MM/dd");
        String[] chkDate = bday.split("/");
        mYear = Integer.parseInt(chkDate[0]);
        // Gregorian years become ROC years, e.g. 1985 becomes 74; values under 1911 are kept as
        // given.
        mYear = mYear >= 1911 ? mYear - 1911 : mYear;
        // NHI months are 1-based and made zero-based; picker months are already zero-based. For
        // example "19850307" gives mYear 74, mMonth 2, mDay 7.
        mMonth = !fromNHI ? Integer.parseInt(chkDate[1]) : Integer.parseInt(chkDate[1]) - 1;
        mDay = Integer.parseInt(chkDate[2]);

        String strMonth = mMonth+1 < 10 ? "0"+(mMonth+1) : ""+(mMonth+1);
        String strDate  = mDay   < 10 ? "0"+mDay : ""+mDay;

        // Pads the year to three digits, e.g. 5 becomes "005" and 74 becomes "074", and -3 becomes
        // "-03". With the example above mBirth becomes "0740307".
        mBirth = String.valueOf(mYear);
        if (mYear < 0 && mYear > -10)
            mBirth = "-0"+Math.abs(mYear);
        else if (mYear > -1 && mYear < 10)
            mBirth = "00" + mBirth;
        else if (mYear > -1 && mYear < 100)
            mBirth = "0" + mBirth;
        mBirth += strMonth + strDate;

        ((TextView) findViewById(R.id.textView_birth)).setText((mYear < 0 ? getString(R.string.before_roc) + Math.abs(mYear) : getString(R.string.roc) + mYear) + "/" + strMonth + "/" + strDate);
        // Moves focus to the root content view so no input field keeps it.
        findViewById(android.R.id.content).requestFocus();//讓目前在最上層view取得焦点
    }

    @Override
    protected int getLayout() {
        // onCreate never calls setContentView, yet it looks up views right after super.onCreate,
        // so this is how the layout reaches the screen.
        return R.layout.m16i02_activity_ask_refill;
    }
}
