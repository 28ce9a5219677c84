/*
 * Runs the screen where a user picks one of three charge types and then either types an ID number
 * and birthday or scans a QR code, and each path opens a fee list or a meal screen. Saved
 * preferences and a stored family list can fill the ID and birthday. The birthday is kept in two
 * forms: strBirthdayForQuery (yyyyMMdd) and formatBirthday (yyyy/MM/dd). A query runs from
 * goQueryActivity; a scan runs from the scan button through doAction and btnScanCode, and
 * onActivityResult then turns the scanned code into a fee list request through
 * getPayInfoByClinicNoIntent. Errors sent back by the fee list arrive in onActivityResult and are
 * shown in a dialog.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tw.com.valrolin.tpech.M15_FoodOrder.CM15I01_FoodInfo;
import tw.com.valrolin.tpech.ParentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CAppReMark;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;
import tw.com.valrolin.tpech.utility.presenter.PermissionPresenter;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

public class M10_I02_ID_Enter extends ParentActivity implements
        View.OnClickListener {
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    protected AlertDialog dialog_datetime;
    private View view_datetime, btnBack;
    private TextView btnDate;
    private Button btnQuery, btnIDEnter, btnScan;
    private CheckBox cbPayReg, cbPayHospitalized, cbRemind, cbPayHospitalfood;
    private EditText edtIDNumber;
    /**
     * formatBirthday is what goQueryActivity sends; strBirthdayForQuery is filled by initBirthday,
     * setDate and the date listener but is not read when building a query.
     */
    private String hospitalName, hospitalID, formatBirthday,
            strBirthdayForQuery;
    private ProgressDialog myDialog;
    private LinearLayout Lin_Remind, Lin_FamilyList, Lin_EnterType;
    private CAppReMark[] myMark;
    /**
     * The checkbox handlers in onClick keep exactly one of the three charge flags true, starting
     * with registration; isSave mirrors the remember checkbox and is stored as RemindCheck on
     * query.
     */
    private Boolean isSave, isPayReg = true, isPayHospitalized = false,
            isPayHospitalFood = false;
    /**
     * Raw map deserialized from the "myFamilyFile" preferences; its values are read as CFamilyInfo
     * when copied into familyList.
     */
    private HashMap hmFamily;
    private int chartNo;
    /**
     * Parallel to familyList after filtering: name i belongs to familyList entry i, which
     * selectedFamily relies on.
     */
    private ArrayList FamilyNameList;
    private ListView lv_Familylist;
    private boolean is_listview_touch = false;
    GestureDetector mGesture = null;

    public static final String ALERT_CONFIRM_TIME = "Alert_confirm_time";
    public static final String SCAN_TIME = "Scan_time";
    public static final String RELATIVE_TIME = "Relative_time";//親屬
    public static final String ID_KEYIN_TIME = "Id_keyin_time";
    public static final String PAY_FROM_ID_KEYIN = "1";
    public static final String PAY_FROM_SCAN = "2";
    public static final String PAY_FROM_RELATIVE = "3";
    /**
     * Static, so it is shared by every instance; onCreate resets it to ID entry and a scan click
     * switches it to scan.
     */
    public static String PAY_FROM;
    private List<CFamilyInfo> familyList;
    /**
     * Request code for the fee list screen, used by both the typed query and the scan path so its
     * errMsg comes back to onActivityResult.
     */
    public final static int RESULT_WS_GET_PAY_INFO = 56;
    private DialogHelper dialogHelper;

    public static String Type_General = "1";
    public static String Type_Hospitalized = "2";
    public static String Type_Food = "3";


    @Override
    protected String getViewTitle() {
        return getString(R.string.p10i02_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras returns null when the caller sent no extras, and the next line would then
        // throw, so callers must pass HOSP_ID and HOSP_NAME.
        Bundle intentExtra = intent.getExtras();

        formatBirthday = "";
        strBirthdayForQuery = "";

        PAY_FROM = PAY_FROM_ID_KEYIN;
        // 另一個Activity傳過來的 Bundle資料
        hospitalID = intentExtra.getString("HOSP_ID");
        hospitalName = intentExtra.getString("HOSP_NAME");

        // Button
        btnBack = findViewById(R.id.button_back);
        btnDate = findViewById(R.id.btn_m10i02_Birthday);
        btnQuery = findViewById(R.id.btn_m10i02_query);
        btnIDEnter = (Button) findViewById(R.id.btnEnterID);
        btnScan = (Button) findViewById(R.id.btnScanCode);

        // Event
        btnBack.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        btnScan.setOnClickListener(this);

        // 身分證字號輸入框
        edtIDNumber = (EditText) findViewById(R.id.edt_m10i02_id_num);
        edtIDNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The family list only opens when at least one saved member passed the idType
                    // filter in GetFaliylistData.
                    if (familyList.size() > 0)
                        ShowFamilyDiv();
                } else {
                    if (familyList.size() > 0)
                        HideFamilyDiv();

                }
            }
        });
        edtIDNumber.setOnClickListener(this);

        edtIDNumber.setOnKeyListener(new KeyBoradOnKeyListener());

        lv_Familylist = findViewById(R.id.lv_m10i02_familylist);
        // 取得家屬清單
        GetFaliylistData();
        // 點選
        lv_Familylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // ArrayAdapter reports an item's id as its position, so this index lines up with
                // familyList.
                selectedFamily((int) id);
            }
        });

        // Reminder
        Lin_Remind = (LinearLayout) findViewById(R.id.lin_m10i02_Remind);
        Lin_FamilyList = (LinearLayout) findViewById(R.id.lin_m10i02_familylist);
        Lin_EnterType = (LinearLayout) findViewById(R.id.lin_m10i02_EnterType);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideFamilyDiv();
            }
        });
        // Must run after all the layouts above are looked up, since HideFamilyDiv touches each of
        // them; it starts the screen with the list closed.
        HideFamilyDiv();
        // 收費型態
        cbPayReg = (CheckBox) findViewById(R.id.cb_pay_reg);
        cbPayReg.setOnClickListener(this);

        cbPayHospitalized = (CheckBox) findViewById(R.id.cb_pay_hospitalized);
        cbPayHospitalized.setOnClickListener(this);

        cbPayHospitalfood = (CheckBox) findViewById(R.id.cb_pay_hospitalfood);
        cbPayHospitalfood.setOnClickListener(this);


        // 記住身分證字號以及生日
        cbRemind = (CheckBox) findViewById(R.id.cb_m10i02_Remind);
        cbRemind.setOnClickListener(this);

        // 取回記憶跟存
        SharedPreferences settings = getSharedPreferences("SaveUserData", MODE_PRIVATE);
        // Remembering defaults to on. When nothing is saved the ID is empty and initBirthday gets
        // an empty string, which fails its length check and leaves the birthday blank. This screen
        // only writes RemindCheck back.
        isSave = settings.getBoolean("RemindCheck", true);
        String IDNumber = settings.getString("RemindIDNumber", "");
        formatBirthday = settings.getString("RemindBirthday", "");// 西元yyyy/mm/dd
        if (isSave) {
            cbRemind.setChecked(isSave);
            edtIDNumber.setText(IDNumber);
            initBirthday( formatBirthday);

        }
        // The meal checkbox is not set here and keeps its layout state, while the flag starts
        // false.
        cbPayReg.setChecked(isPayReg);
        cbPayHospitalized.setChecked(isPayHospitalized);
        dialogHelper = new DialogHelper(this);
    }

    /**
     * Copies the chosen member's ID and birthday into the form. The button and picker come from
     * initBirthday, and formatBirthday is rebuilt as yyyy/MM/dd for the query. CloseSoftKeyBoard
     * hides the list a second time, which has no further effect.
     */
    private void selectedFamily(int position) {
        if (FamilyNameList != null && !FamilyNameList.isEmpty()) {
            edtIDNumber.setText(familyList.get(position).idNumber);
            initBirthday(familyList.get(position).birthday);

            formatBirthday = CCommon.dateFormat(getApplicationContext(), familyList.get(position).birthday, "yyyy/MM/dd", 99);
        }

        HideFamilyDiv();
        CloseSoftKeyBoard();
    }

    /**
     * Accepts yyyy/MM/dd or yyyyMMdd. After the slashes are stripped only an 8-digit number
     * updates the button and picker. The picker takes a Taiwan (Minguo) year and a zero-based
     * month, so year 2000 becomes 89 and month 07 becomes 6. Other input still overwrites
     * strBirthdayForQuery with the stripped text.
     */
    private void initBirthday(String birthday) {
        strBirthdayForQuery = birthday.replace("/", "");
        if(strBirthdayForQuery.length() == 8 && CCommon.isInteger(strBirthdayForQuery)){
            if (btnDate != null) {
                btnDate.setText(CCommon.dateToTWDate(this,strBirthdayForQuery));
            }
            setPYear(Integer.valueOf(CCommon.myDateFormat(strBirthdayForQuery,"yyyyMMdd", "yyyy")).intValue() - 1911);
            setPMonth(Integer.valueOf(CCommon.myDateFormat(strBirthdayForQuery,"yyyyMMdd", "MM")).intValue() - 1);
            setPDay(Integer.valueOf(CCommon.myDateFormat(strBirthdayForQuery,"yyyyMMdd", "dd")).intValue());
        }
    }

     /**
      * The three charge checkboxes behave as a radio group. Checking one clears the other two.
      * Tapping the checked one unchecks it, but its flag is still true, so the else branch
      * re-checks it and one type always stays selected.
      */
     public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                // Wipes the stored scan data before leaving so the next visit starts empty.
                cleanPayList();
                finish();
                break;
            case R.id.cb_pay_reg:
                if (((CheckBox) v).isChecked()) {
                    isPayReg = true;
                    isPayHospitalized = false;
                    isPayHospitalFood = false;
                    cbPayHospitalized.setChecked(isPayHospitalized);
                    cbPayHospitalfood.setChecked(isPayHospitalFood);
                } else {
                    cbPayReg.setChecked(isPayReg);
                }
                break;
            case R.id.cb_pay_hospitalized:
                if (((CheckBox) v).isChecked()) {
                    isPayHospitalized = true;
                    isPayReg = false;
                    isPayHospitalFood = false;
                    cbPayReg.setChecked(isPayReg);
                    cbPayHospitalfood.setChecked(isPayHospitalFood);
                } else {
                    cbPayHospitalized.setChecked(isPayHospitalized);
                }
                break;
            case R.id.cb_pay_hospitalfood:
                if (((CheckBox) v).isChecked()) {
                    isPayHospitalized = false;
                    isPayReg = false;
                    isPayHospitalFood = true;
                    cbPayHospitalized.setChecked(isPayHospitalized);
                    cbPayReg.setChecked(isPayReg);
                } else {
                    cbPayHospitalfood.setChecked(isPayHospitalFood);
                }
                break;
            case R.id.cb_m10i02_Remind:
                if (((CheckBox) v).isChecked())
                    isSave = true;// 要記住
                else
                    isSave = false;// 不要記住
                break;
            case R.id.btn_m10i02_Birthday:
                gotoDateWheel();
                CloseSoftKeyBoard();
                break;
            case R.id.btn_m10i02_query:
                goQueryActivity();
                break;
            case R.id.btnScanCode:
                // Only asks for camera permission here; the scanner itself starts from doAction
                // once the permission flow calls back.
                PAY_FROM = PAY_FROM_SCAN;
                permissionPresenter.requestCameraPermission(PermissionPresenter.PERMISSIONS_REQUEST_SCAN);
                break;
            case R.id.edt_m10i02_id_num:
            	// A tap on an already focused ID field fires no focus change, so the list is
            	// opened here as well.
            	if (familyList.size() > 0)
					ShowFamilyDiv();
            	break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results from either screen are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_WS_GET_PAY_INFO:
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) return;
                    String errMsg = bundle.getString("errMsg");
                    // The fee list sends back an errMsg extra, and it is shown as a one-button
                    // dialog.
                    DialogHelper.staticSimpleDialog(this, DialogInterface.BUTTON_POSITIVE, errMsg);
                    break;
                case IntentIntegrator.REQUEST_CODE:
                    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    if (scanningResult.getContents() != null) {
                        String qrCode = scanningResult.getContents();
                        // Registration sends Type_General; hospitalization and meal both send
                        // Type_Hospitalized. A null intent means the scan came back empty.
                        intent = getPayInfoByClinicNoIntent(this, hospitalID, qrCode, isPayReg ? Type_General : Type_Hospitalized);
                        if(intent != null) startActivityForResult(intent, RESULT_WS_GET_PAY_INFO);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the fee list intent for a scanned code and returns null for an empty one; despite its
     * name, scanType carries the hospital ID.
     */
    public static Intent getPayInfoByClinicNoIntent(Context context, String scanType, String scanResult, String payType){
        if(!TextUtils.isEmpty(scanResult)){
            Log.d("demo", "scanContent: "+scanResult);

            // 解析QRCode
            String chartNo = "";
            try {
                // A 14-character code is used whole as the clinic number, and its first 8
                // characters are the chart number, so a code like ABCDEFGH123456 gives chart
                // ABCDEFGH. Any other code drops its first 8 characters, splits the rest on "/"
                // and uses the fourth piece as the clinic number, with that piece's first 8
                // characters as the chart number.
                if(scanResult.length() == 14){// 長度14：前8碼為病歷號
                    chartNo = scanResult.substring(0,8);
                }else{
                    String[] sprQrCode = scanResult.substring(8).split("/");

                    chartNo = sprQrCode[3].substring(0, 8);
                    scanResult = sprQrCode[3];
                }
            } catch (Exception e) {
                // A code too short, with fewer than four pieces, or with a fourth piece under 8
                // characters, lands here. The intent is still built, with an empty clinic number
                // and, when the failure hit before assignment, an empty chart number.
                scanResult = "";
            }

            Log.d("demo", "chartNo: "+chartNo+", clinicNo: "+scanResult);
            Bundle bundle = new Bundle();
            bundle.putString("hospitalID", scanType);
            bundle.putString("chartNo", chartNo);
            bundle.putString("clinicNo", scanResult);
            bundle.putString("payType", payType);
            bundle.putString("type", "S");

            Intent intent = new Intent(context, M10_I03_Fee_List.class);
            intent.putExtras(bundle);
            return intent;
        }
        return null;
    }
    /**
     * Opens the wheel at the year, month and day last set by initBirthday; the choice comes back
     * through setDate.
     */
    private void gotoDateWheel() {
        CCommon.MyDialog.showDialogFragment(this, (byte) 1, null, null, null, getPYear(), getPMonth(), getPDay(), this);
    }

    @Override
    public void setDate(String TWYYYMMDD, String YYYY, String YYYYMMDD) {
        super.setDate(TWYYYMMDD, YYYY, YYYYMMDD);
        strBirthdayForQuery = YYYYMMDD;
        formatBirthday = CCommon.myDateFormat(YYYYMMDD, "yyyyMMdd", "yyyy/MM/dd");
        btnDate.setText(TWYYYMMDD);
    }

    /**
     * Checks run in order: network, then a non-blank ID, then a non-blank birthday button; the
     * first failure shows a dialog and stops.
     */
    private void goQueryActivity() {// 送出查詢
        // Check Internet
        if (!CCommon.haveInternet(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", builder,
                    "");
        } else {
            if (edtIDNumber.getText().toString().trim().length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.PleaseInputID);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create();
                builder.show();
            } else {
                if (btnDate.getText().toString().trim().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.PleaseInputBirthday);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    // Only the checkbox state is saved; the remembered ID and birthday are not
                    // written here.
                    getSharedPreferences("SaveUserData", MODE_PRIVATE).edit().putBoolean("RemindCheck", isSave).apply();
                    if(isPayHospitalFood == true){
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalID", hospitalID);
                        bundle.putString("hospitalName", hospitalName);
                        bundle.putString("IDNumber", edtIDNumber.getText().toString().toUpperCase());
                        bundle.putString("Birthday", formatBirthday.replace("/", ""));
                        bundle.putString("formatBirthday",formatBirthday);
                        // Meal charges fall into the else branch and are sent as "2", just like
                        // hospitalization.
                        bundle.putString("payType", isPayReg ? "1" : "2");
                        Intent intent = new Intent(M10_I02_ID_Enter.this,CM15I01_FoodInfo.class);
                        intent.putExtras(bundle);
                        // The meal screen is started without a result, so errors from it do not
                        // reach onActivityResult.
                        startActivity(intent);
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalID", hospitalID);
                        bundle.putString("hospitalName", hospitalName);
                        bundle.putString("IDNumber", edtIDNumber.getText().toString().toUpperCase());
                        // The query uses formatBirthday with its slashes stripped, so a yyyy/MM/dd
                        // value becomes yyyyMMdd; the ID is upper-cased first.
                        bundle.putString("Birthday", formatBirthday.replace("/", ""));
                        bundle.putString("formatBirthday",formatBirthday);
                        bundle.putString("payType", isPayReg ? "1" : "2");

                        Intent intent = new Intent(M10_I02_ID_Enter.this,M10_I03_Fee_List.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,RESULT_WS_GET_PAY_INFO);
                    }
                }
            }
        }
    }


    /**
     * Starts the ZXing scanner for QR codes only, on camera 0 with rotation allowed, after
     * clearing old scan data and checking the network. The result comes back to onActivityResult
     * under IntentIntegrator.REQUEST_CODE.
     */
    private void btnScanCode() {
        cleanPayList();
        // Check Internet
        if (!CCommon.haveInternet(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", builder,
                    "");
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats("QR_CODE");
            integrator.setCameraId(0);
            integrator.setOrientationLocked(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        }
    }

    /**
     * Removes every key in the "myScanFile" preferences; commit writes synchronously, so the file
     * is empty when this returns.
     */
    private void cleanPayList(){
        SharedPreferences sPrefs = getSharedPreferences("myScanFile", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPrefs.edit();
        try {
            ed.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ed.commit();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 預設顯示四十年前的 7/15
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR) - 40;

        return new DatePickerDialog(this, mDateSetListener, mYear, 6,
                15);
    }

    /**
     * Picker months are zero-based, so 1 is added. Padding makes month index 0 and day 5 come out
     * as "01" and "05". Unlike setDate, this shows the slashed Gregorian form on the button.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            formatBirthday = new DecimalFormat("0000").format(year) + "/"
                    + new DecimalFormat("00").format(monthOfYear + 1) + "/"
                    + new DecimalFormat("00").format(dayOfMonth);

            // 要回傳給交易的格式就是   "0000" + "00" + "00"
            strBirthdayForQuery = new DecimalFormat("0000").format(year)
                    + new DecimalFormat("00").format(monthOfYear + 1)
                    + new DecimalFormat("00").format(dayOfMonth);
            btnDate.setText(formatBirthday);
        }

    };

    private void GetFaliylistData() {
        SharedPreferences settings = getSharedPreferences("myFamilyFile", MODE_PRIVATE);
        try {
            // When the key is missing, the default is a serialized empty map. Any failure to read
            // or deserialize also gives an empty map, so the list is empty rather than crashing.
            hmFamily = (HashMap) ObjectSerializer.deserialize(settings.getString("myFamily", ObjectSerializer.serialize(new HashMap())));
        } catch (Exception e) {
            e.printStackTrace();
            hmFamily = new HashMap();
        }
        FamilyNameList = new ArrayList();
        // HashMap values have no defined order, so the list follows the map's iteration order.
        familyList = new ArrayList<>(hmFamily.values());
        for (int i = 0; i < familyList.size(); i++) {
            // Only entries with idType "1" get a name row, and only they stay in familyList.
            if(!TextUtils.isEmpty(familyList.get(i).idType) && "1".equals(familyList.get(i).idType))
                FamilyNameList.add(familyList.get(i).name);
            else
                familyList.remove(i--);
        }

        MyArrayAdapter adapter = new MyArrayAdapter(this,
                R.layout.listview_style_01, R.id.et_01,
                FamilyNameList);

        lv_Familylist.setAdapter(adapter);
    }

    /**
     * Row adapter that also puts a click handler on the row text, so tapping the text selects the
     * member directly with the same index as an item click.
     */
    class MyArrayAdapter extends ArrayAdapter<String> {

        public MyArrayAdapter(Context context, int resource,
                              int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(parent.getContext(),
                        R.layout.listview_style_01, null);

            TextView tv = convertView.findViewById(R.id.et_01);
            tv.setText(getItem(position));
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedFamily(position);
                }
            });


            return convertView;
        }
    }

    /**
     * Swaps the form for the family list. The remember row is GONE but the type row only
     * INVISIBLE, so it keeps its space. The list is resized through Utility before the scroll.
     */
    private void ShowFamilyDiv() {
        Lin_Remind.setVisibility(View.GONE);
        btnQuery.setVisibility(View.GONE);
        lv_Familylist.setVisibility(View.VISIBLE);
        Utility.setListViewHeightBasedOnChildren(lv_Familylist, 1);
        // Scrolls after the visibility change, so the scroll runs on a posted callback once layout
        // is redone.
        scrollToTop();
        Lin_FamilyList.setVisibility(View.VISIBLE);
        Lin_EnterType.setVisibility(View.INVISIBLE);
    }

    private final void scrollToTop() {
        // Posting to the main-thread handler delays the read of getTop until after the layout pass
        // from the visibility changes.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                ScrollView svMain = findViewById(R.id.scrollView);
                LinearLayout lin_m10i02_reminder = findViewById(R.id.lin_m10i02_reminder);
                svMain.smoothScrollTo(0, lin_m10i02_reminder.getTop());
            }
        });
    }

    /**
     * Reverses ShowFamilyDiv so the remember row, query button and type row are back and the list
     * takes no visible space.
     */
    private void HideFamilyDiv() {
        Lin_Remind.setVisibility(View.VISIBLE);
        btnQuery.setVisibility(View.VISIBLE);
        lv_Familylist.setVisibility(View.INVISIBLE);
        Utility.setListViewHeightBasedOnChildren(lv_Familylist, 0);
        Lin_FamilyList.setVisibility(View.INVISIBLE);
        Lin_EnterType.setVisibility(View.VISIBLE);
        is_listview_touch = true;
    }

    private class KeyBoradOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //按下enter，隱藏家屬清單並關閉軟鍵盤
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                HideFamilyDiv();
                CloseSoftKeyBoard();
                return true;
            }
            //按下返回鍵，關閉軟鍵盤
            // Back is taken only to close an open family list; otherwise it closes the screen.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is handled on both key down and key up. Key up arrives after the list was
                // hidden on key down, so only the down event is consumed.
                boolean listShown = Lin_FamilyList.getVisibility() == View.VISIBLE;
                HideFamilyDiv();
                CloseSoftKeyBoard();
                return listShown;
            }
            return false;
        }

    }

    private final void scrollReSet() {
        // Resets the top-level layout's scroll on a posted callback, after any pending layout has
        // run.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                LinearLayout REScrollView = findViewById(R.id.ll_m10i02);
                REScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Uses the ID field's window token to hide the keyboard, and also resets the scroll and closes
     * the family list, so callers get all three.
     */
    private void CloseSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtIDNumber.getWindowToken(), 0);
        scrollReSet();
        HideFamilyDiv();
    }

    @Override
    public void doAction(int requestCode) {
        btnScanCode();
    }

	@Override
	protected int getLayout() {
		return R.layout.m10_i02_id_enter;
	}
}
