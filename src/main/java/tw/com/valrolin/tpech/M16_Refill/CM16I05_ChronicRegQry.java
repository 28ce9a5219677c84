/*
 * Looks up chronic-prescription refill bookings at one hospital, either from an ID document number
 * plus a birthday or from a scanned barcode. onCreate reads hospitalID and hospitalName from the
 * launching intent, then wires the certificate spinner and the buttons. The spinner swaps which of
 * four input fields is visible and records the choice in mCertificateType, while setBirthday
 * builds mBirth from the date picker or from a picked family member. The query runs on a worker
 * thread, and a Handler on the main thread then checks the static error fields of CChronicOrder.
 * On success it opens the detail screen for a single result and the list screen otherwise.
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

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicOrder;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.IdentificationCard;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CM16I05_ChronicRegQry extends CM16Base implements View.OnClickListener,OnDialogFragmentListener,AdapterView.OnItemSelectedListener {

    @Override
    protected String getViewTitle(){
        return getString(R.string.ChronicReserveQuery);
    }

    @Override
    protected int getLayout() {
        return R.layout.m16i05_activity_chronic_reg_qry;
    }

    private String hospitalID,hospitalName;
    private CChronicOrder myChronicQryList;
    /**
     * Zero-based certificate type that matches the spinner position and the editTexts order; the
     * query sends it one-based.
     */
    private int mCertificateType = 0;
    /**
     * chkInputData fills mID from the active field; mBirth stays null until setBirthday runs, and
     * chkInputData refuses the query while it is null or empty.
     */
    private String mID,mBirth = null;
    /**
     * Date-picker start values, with the year in the ROC form that setBirthday stores (western
     * year minus 1911). setBirthday overwrites them so the picker reopens on the last chosen date.
     */
    private int
            mYear = 50,
            mMonth = 5,
            mDay = 15;
    /**
     * Input field ids indexed by certificate type; onGetFamily uses a family member's type index
     * to pick the field to fill.
     */
    private int[] editTexts = {
            R.id.edt_m16i05_certificate_0,
            R.id.edt_m16i05_certificate_1,
            R.id.edt_m16i05_certificate_2,
            R.id.edt_m16i05_certificate_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundle();
        initUI();
    }

    /**
     * Needs the launching intent to carry extras; hospitalID is sent with every query, and both
     * values are forwarded to the next screen.
     */
    private void getBundle(){
        Bundle bundle = getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName= bundle.getString("hospitalName");

        Log.d("hospitalID",hospitalID);
    }

    private void initUI(){
        Resources res = getResources();
        // Spinner positions follow certificate_array, and onItemSelected maps positions 0 to 3
        // onto the four certificate fields.
        String[] certificate = res.getStringArray(R.array.certificate_array);
        ArrayAdapter<String> adapterC = new ArrayAdapter<>(this, R.layout.spinner_item_green, certificate);
        adapterC.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinner5 = findViewById(R.id.spinner_m16i05_certificate);
        spinner5.setAdapter(adapterC);
        // A Spinner also reports its initial selection, so onItemSelected runs once at start with
        // position 0.
        spinner5.setOnItemSelectedListener(this);

        findViewById(R.id.txt_m16i05_birthday).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.btn_m16i05_qry).setOnClickListener(this);
        findViewById(R.id.btn_m16i05_scan).setOnClickListener(this);
        findViewById(R.id.btn_family).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the four ids below are handled here, and
        // btn_family falls to default.
        super.onClick(v);
        switch (v.getId()){
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_m16i05_qry:
                EditText myEditText = findViewById(R.id.edt_m16i05_certificate_0);
                if(chkInputData(myEditText)) {
                    Log.d("check", "OK");
                    // Action K queries by document type, number and birthday; every action other
                    // than B takes this path.
                    getChronicQryWSData("K", "");
                }
                break;
            case R.id.btn_m16i05_scan:
                doScanBarcode();
                break;
            case R.id.txt_m16i05_birthday:
                // ShowDialogFragment builds a dialog only for type value 1, seeded here with the
                // last chosen date.
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER, mYear, mMonth, mDay);
                    break;
            default:
                break;
        }
    }

    /**
     * Sends the whole order object together with the chosen index, so the detail screen picks the
     * entry itself; CLEAR_TOP reuses an existing detail screen in the task.
     */
    private void goDetail(int iSheetNo){
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID",hospitalID);
        bundle.putString("hospitalName",hospitalName);
        bundle.putSerializable("ChronicOrder",myChronicQryList);
        bundle.putInt("position",iSheetNo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this,CM16I07_ChronicOrderDetail.class);
        startActivity(intent);
    }

    /**
     * myChronicQryList is written on the worker thread, and the handler reads it only after the
     * worker posts its message.
     */
    private void getChronicQryWSData( final String btnAction, final String barcode){
        Log.d("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        // The progress dialog stays up until the handler runs on either the error path or the
        // success path.
        showBaseProgressDialog("資料查詢中...");

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Success is judged by the static error fields on CChronicOrder, not by the
                // returned object; an empty message means success.
                if (!CChronicOrder.strWSErrMsg.equals("")) {
                    hideBaseProgressDialog();
                    showMessageDlg(CChronicOrder.strWSErrTitle,CChronicOrder.strWSErrMsg);
                } else {
                    hideBaseProgressDialog();
                    // Exactly one entry skips the list and opens that entry's detail at index 0,
                    // while zero or several entries go to the list screen.
                    if(myChronicQryList.ChronicDetailList.length==1){
                        goDetail(0);
                    } else {
                        goM16I06Real();
                    }
                }
            }
        };

        Thread dataThread = new Thread(){
            public void run(){
                // Action B sends only the barcode, with blank type, number and birthday. Otherwise
                // the type goes one-based, so spinner position 2 is sent as "3".
                if(btnAction.equals("B")){
                    myChronicQryList = CChronicOrder.GetChronicOrder(CM16I05_ChronicRegQry.this,hospitalID, "", "", "", barcode);
                } else {
                    myChronicQryList = CChronicOrder.GetChronicOrder(CM16I05_ChronicRegQry.this, hospitalID, Integer.toString(mCertificateType + 1), mID, mBirth, "");
                }
                // The message carries nothing; the handler reads the shared fields.
                handler.sendEmptyMessage(0);
            }
        };
        dataThread.start();
    }

    /**
     * Same extras as goDetail except the position, since the list screen lets the user choose the
     * entry.
     */
    private void goM16I06Real(){
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID",hospitalID);
        bundle.putString("hospitalName",hospitalName);
        bundle.putSerializable("ChronicOrder",myChronicQryList);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this,CM16I06_ChronicOrderList.class);
        startActivity(intent);
    }

    /**
     * Writes mID as a side effect and returns true only when the active field passes its type's
     * rule and a birthday is set. An empty field shows the missing-data dialog, and a bad format
     * shows the input-error dialog.
     */
    private boolean chkInputData(EditText myEditText){
        EditText myEdt1,myEdt2,myEdt3,myEdt4;
        myEdt1 = findViewById(R.id.edt_m16i05_certificate_0);
        // Rules per type. 0 must pass verifyTaiwainID. 1 must not be empty. 2 needs
        // at least 9 characters. 3 needs at least 10 characters in letter-plus-digit form. Every
        // type also needs a birthday.
        switch (mCertificateType ) {
            case 0:
                mID = myEdt1.getText().toString();
                if (mID.length() == 0) {
                    showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                    return false;
                } else {
                    if (!IdentificationCard.verifyTaiwainID(mID)) {
                        showMessageDlg("輸入錯誤", getResources().getString(R.string.certificate_error));
                        return false;
                    }
                }
                break;
            case 1:
                myEdt2= (EditText)findViewById(R.id.edt_m16i05_certificate_1);
                mID = myEdt2.getText().toString();
                if (mID.length() == 0) {
                    showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                    return false;
                }
                break;
            case 2:
                myEdt3= (EditText)findViewById(R.id.edt_m16i05_certificate_2);
                mID = myEdt3.getText().toString();
                if (mID.length() == 0) {
                    showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                    return false;
                } else {
                    if (mID.length() < 9) {
                        showMessageDlg("輸入錯誤", getResources().getString(R.string.certificate_error));
                        return false;
                    }
                }
                break;
            case 3:
                myEdt4 = (EditText)findViewById(R.id.edt_m16i05_certificate_3);
                mID = myEdt4.getText().toString();
                if (mID.length() == 0) {
                    showMessageDlg("欠缺資料", getResources().getString(R.string.input_certificate_number));
                    return false;
                } else {
                    if (mID.length() < 10) {
                        showMessageDlg("輸入錯誤",
                                getResources().getString(R.string.certificate_error));
                        return false;
                    } else {
                        // Accept one or two leading letters followed only by digits
                        if (mID.substring(0, 2).matches("[a-zA-Z]+") && mID.substring(2).matches("[0-9]+") ||
                                mID.substring(0, 1).matches("[a-zA-Z]+") && mID.substring(1).matches("[0-9]+")) {
                        } else {
                            showMessageDlg("輸入錯誤",
                                    getResources().getString(R.string.certificate_error));
                            return false;
                        }
                    }
                }
                break;
        }
        // The birthday is checked only after the ID passes, so when both are wrong only the ID
        // message appears.
        if(mBirth == null ||mBirth.length() ==0){
            showMessageDlg("輸入錯誤", getResources().getString(R.string.input_birthday));
            return false;
        }else{
            return true;
        }
    }

    /**
     * Hides the keyboard, then clears and hides the field of the previous type before showing the
     * field for the new position. Clearing the field stops a number typed for one type from
     * staying behind when the user comes back to it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        EditText editText  = null;

        // This switch must read mCertificateType before it is updated at the end, or the old field
        // would stay visible.
        switch (mCertificateType) {
            case 0:
                editText  = findViewById(R.id.edt_m16i05_certificate_0);
                break;
            case 1:
                editText  = findViewById(R.id.edt_m16i05_certificate_1);
                break;
            case 2:
                editText  = findViewById(R.id.edt_m16i05_certificate_2);
                break;
            case 3:
                editText  = findViewById(R.id.edt_m16i05_certificate_3);
                break;
            default:
                break;
        }
        editText.setText("");
        editText.setVisibility(View.GONE);
        if (CCommon.isTextInputLayout(editText)) {
            // Inside a material TextInputLayout, the EditText sits in an inner frame, so the
            // layout is its grandparent.
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setVisibility(View.GONE);
        }

        switch (pos) {
            case 0:
                editText  = findViewById(R.id.edt_m16i05_certificate_0);
                break;
            case 1:
                editText  = findViewById(R.id.edt_m16i05_certificate_1);
                break;
            case 2:
                editText  = findViewById(R.id.edt_m16i05_certificate_2);
                break;
            case 3:
                editText  = findViewById(R.id.edt_m16i05_certificate_3);
                break;
            default:
                break;
        }
        editText.setVisibility(View.VISIBLE);
        if (CCommon.isTextInputLayout(editText)) {
            TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent();
            textInputLayout.setVisibility(View.VISIBLE);
        }
        // Updated last so the next selection change can find the field to hide.
        mCertificateType = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){

    }

    /**
     * Only date-picker results are used; they arrive slash-separated and go in with isTw false, so
     * their month is taken as already zero-based.
     */
    @Override
    public void onDialogFragmentClick(int dialogId, int whichButton, String result) {
        if (dialogId == AlertDialogFragment.TYPE_DATE_PICKER) {
            setBirthday(result, false);
        }
    }

    /**
     * The tag is "AlertDialogFragment" plus the type. If a dialog with that tag is still attached,
     * nothing opens, so a double tap cannot stack pickers.
     */
    private void ShowDialogFragment(byte fragment, int year, int month, int day) {
        if (!CheckDialogIsDismiss("AlertDialogFragment" + Integer.toString(fragment))) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment dialog = null;
        switch (fragment) {
            case 1:
                dialog = AlertDialogFragment.newDatePickerDialog(year, month, day);
                break;
        }
        if (dialog != null) {
            dialog.setOnDialogFragmentListener(this);
            dialog.show(fm, "AlertDialogFragment" + Integer.toString(fragment));
        }
    }

    private boolean CheckDialogIsDismiss(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    /**
     * Checks connectivity first, since a successful scan goes straight into a web query. With no
     * connection, error Err01 is shown and no scan starts.
     */
    private void doScanBarcode() {
        Boolean internetStatus = tw.com.valrolin.tpech.paymentActive.CCommon.haveInternet(this.getApplicationContext());
        if (!internetStatus) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            tw.com.valrolin.tpech.paymentActive.CCommon.showErrorMessage(getApplicationContext(), "Err01", builder, "");
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt("掃描條碼");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(true);
            integrator.setBarcodeImageEnabled(false);
            integrator.initiateScan();
        }
    }

    /**
     * parseActivityResult returns null for results that are not from the scanner, and those go to
     * super. A cancelled scan gives a result with null contents and is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                Log.d("Barcode", scanResult.getContents());
                getChronicQryWSData("B", scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * indexFamily is both the spinner position and the index into editTexts, so it must be 0 to 3.
     * The family birthday arrives as yyyyMMdd and is applied in the callback with isTw true.
     */
    @Override
    protected void onGetFamily(final String idText, final String bornDay,int indexFamily){
        setSpinnerAndText(indexFamily,idText,(Spinner)findViewById(R.id.spinner_m16i05_certificate),(EditText)findViewById(editTexts[indexFamily]),
                new MyFragmentActivity.IFamily() {
                    @Override
                    public void onSetText() {setBirthday(bornDay, true);}
                });
    }

    /**
     * Accepts two forms. With isTw true it takes yyyyMMdd, reformats it with slashes and turns the
     * 1-based month into zero-based; with isTw false the month is taken as zero-based. Example
     * with isTw true: 19850307 gives y=74, m=2, d=7, mBirth "0740307" and display ROC 74/03/07.
     */
    private void setBirthday(String sBirth,boolean isTw) {
        int y=0, m=0, d=0;
        String day;
        String month;

        if(isTw){
            sBirth = tw.com.valrolin.tpech.paymentActive.CCommon.myDateFormat2(sBirth, "yyyyMMdd", "yyyy/MM/dd");
        }
        String[] date =  sBirth.split("/");

        y = Integer.parseInt(date[0]);
        // Western years become ROC years, while smaller values are taken as already ROC.
        if (y >= 1911) y =y-1911;
        mYear = y;

        if(isTw){
            m = Integer.parseInt(date[1]) - 1;
        }else {
            m= Integer.parseInt(date[1]);
        }
        mMonth = m;

        d = Integer.parseInt(date[2]);
        mDay = d;

        // The month is stored zero-based but shown and sent one-based, with both month and day
        // padded to two digits.
        if ((m + 1) < 10) {
            month = "0" + (m + 1);
        } else {
            month = "" + (m + 1);
        }
        if (d < 10) {
            day = "0" + d;
        } else {
            day = "" + d;
        }
        mBirth = String.valueOf(mYear);
        // Pads the ROC year to three characters: -3 becomes "-03", 5 becomes "005" and 74 becomes
        // "074".
        if (mYear < 0 && mYear > -10) {
            mBirth = "-0" + Math.abs(mYear);
        } else if (mYear > -1 && mYear < 10) {
            mBirth = "00" + mBirth;
        } else if (mYear > -1 && mYear < 100) {
            mBirth = "0" + mBirth;
        }
        mBirth += month + day;
        TextView textView4 = findViewById(R.id.txt_m16i05_birthday);
        // Negative years are shown with the before-ROC label and their absolute value.
        textView4.setText(((mYear < 0) ?  getString(R.string.before_roc) + Math.abs(mYear) :
                getString(R.string.roc) + mYear) + "/" +
                month + "/" + day);
        // Moves focus to the content root so that no input field keeps it after the date is set.
        findViewById(android.R.id.content).requestFocus();
    }
}
