/*
 * Shows a form for adding or editing one family member and saves it into a HashMap of CFamilyInfo
 * keyed by ID number, serialized into the "myFamily" entry of the "myFamilyFile" preferences.
 * onCreate loads that map and reads the launch extras; when an "IDNumber" extra names a stored
 * record, the form is prefilled from it. Bank choice, certification and photo selection run in
 * other screens, and onActivityResult copies their results into fields by request code (100, 300,
 * and the PermissionPresenter photo codes). Save goes through addFamily, which may first ask for
 * re-verification, and then realAdd. realAdd validates the form, re-keys the entry under the typed
 * ID, writes the whole map back and finishes with RESULT_OK.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tw.com.valrolin.tpech.ParentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.SecurityLog;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.presenter.PermissionPresenter;

/**
 * The activity is its own click and spinner listener, so one onClick switch dispatches every
 * button and onItemSelected records the chosen ID type.
 */
public class M11_I03_Family_Add extends ParentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private View btnBack;
    private View btnSave;
    private TextView btnDate;
    private ImageView image1;
    private TextView txtSetBank;
    private TextView txtTitle;
    private EditText edtName;
    private EditText edtIDNumber;
    private EditText edtAccount;
    private Button btnBank;
    private String strFun;
    private String strBankName;
    private String strBankNo;
    private String strBankAccount;
    /**
     * Certification flag. It starts as "N" and is replaced only from a stored record or from a
     * certification result that has a non-empty code; addFamily compares it with "Y", ignoring
     * case.
     */
    private String strAuthResult = "N";
    private String strAuthCode;
    /**
     * Birthday as eight digits yyyyMMdd, set by the date listener, initBirthday or setDate;
     * realAdd stores it unchanged as the record's birthday.
     */
    private String strBirthdayForQuery;
    private LinearLayout llsetAccount;
    private RelativeLayout rlModifyPhoto;
    private SharedPreferences settings;

    private String hospitalName;
    private String hospitalID;
    /**
     * Map key of the record being edited, or null when adding. After a successful certification it
     * is replaced by the ID field's current text, so the next realAdd removes the right key.
     */
    private String strID;
    /**
     * Every saved family member keyed by idNumber. Removals made here only reach storage when
     * realAdd writes the whole map back.
     */
    private HashMap<String, CFamilyInfo> hmFamily;

    protected AlertDialog dialog_datetime;
    private View view_datetime;


    /* 日期Picker */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Zero-padded formatting, for example year 1990, month index 0, day 5 shows
            // "1990/01/05" and stores "19900105"; one is added because DatePicker months are
            // zero-based.
            DecimalFormat df = new DecimalFormat("0000");
            String strYear = df.format(year);
            df = new DecimalFormat("00");
            String strMonth = df.format(month + 1);
            df = new DecimalFormat("00");
            String strDay = df.format(day);
            String strShowYearMonthDay = strYear + "/" + strMonth + "/" + strDay;
            strBirthdayForQuery = new DecimalFormat("0000").format(year) + new DecimalFormat("00").format(month + 1) + new DecimalFormat("00").format(day);
            btnDate.setText(strShowYearMonthDay);
        }
    };

    @Override
    protected String getViewTitle() {
        return getString(R.string.AddFamily);
    }

    @Override
    protected int getLayout() {
        return R.layout.m11_i03_family_add;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same file and key that realAdd writes, so an edit sees every record saved earlier.
        SharedPreferences myfamilyfile = getSharedPreferences("myFamilyFile", MODE_PRIVATE);
        try {
            // The default is a serialized empty map, so a missing preference yields an empty map.
            // If deserializing throws, an empty map is used instead.
            hmFamily = (HashMap<String, CFamilyInfo>) ObjectSerializer.deserialize(myfamilyfile.getString("myFamily", (ObjectSerializer.serialize(new HashMap<String, CFamilyInfo>()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Catches a failed deserialization, which leaves the field null.
        if (hmFamily == null)
            hmFamily = new HashMap<String, CFamilyInfo>();

        Bundle bundle = this.getIntent().getExtras();

        /********** Init **********/
        strBirthdayForQuery = "";
        // The launch intent must carry extras. "hospital" is passed on to the bank and
        // certification screens, "IDNumber" switches on edit mode, and "fun" defaults to "edit"
        // and is handed back unchanged in the result.
        hospitalID = bundle.getString("hospital");
        strID = bundle.getString("IDNumber");
        strFun = bundle.getString("fun") == null ? "edit" : bundle.getString("fun");

        btnBack = this.findViewById(R.id.button_back);
        btnDate = findViewById(R.id.btn_m11i03_Birthday);
        btnSave = this.findViewById(R.id.button_right_2);
        btnSave.setVisibility(View.VISIBLE);
        // The right-hand view is relabelled only when it really is a Button.
        if (btnSave instanceof Button)
            ((Button) btnSave).setText(R.string.Save);


        btnBank = findViewById(R.id.btn_m11i03_Arrow1);

        btnBack.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnBank.setOnClickListener(this);

        edtName = findViewById(R.id.edt_m11i03_name);
        SecurityLog.setEditTextInhibitInputSpecialChar(edtName);
        edtIDNumber = findViewById(R.id.edt_m11i03_id_num);
        edtAccount = findViewById(R.id.edt_m11i03_account);
        txtSetBank = findViewById(R.id.txt_m11i03_Bank);
        txtTitle = findViewById(R.id.textView_title);
        image1 = findViewById(R.id.imageFamily);
        image1.setImageResource(R.drawable.payment_user);
        llsetAccount = findViewById(R.id.ll_SetBank);
        llsetAccount.setOnClickListener(this);

        rlModifyPhoto = findViewById(R.id.relativeLayout2);
        rlModifyPhoto.setOnClickListener(this);

        // The password-toggle end icon is applied only when the layout contains that view.
        if (findViewById(R.id.til) != null) ((TextInputLayout) findViewById(R.id.til)).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);


        // Runs after strID and hmFamily are set, because it reads them to preselect the stored ID
        // type.
        initSpinner();


        // Edit mode. If the key is not in the map, the method returns with the edit title over a
        // blank form.
        if (strID != null) {
            txtTitle.setText(R.string.FamilyEdit);
            CFamilyInfo user = hmFamily.get(strID);
            if (user == null) return;
            // 姓名
            edtName.setTransformationMethod(new CCommon.MyPasswordTransformationMethod(0));
            edtName.setText(user.name);
            // 身分證字號
            edtIDNumber.setTransformationMethod(new CCommon.MyPasswordTransformationMethod(2));
            edtIDNumber.setText(user.idNumber);

            // 出生年月日
            initBirthday(user);
            strBankAccount = user.bankAccount;
            strAuthCode = user.authCode;
            strAuthResult = user.isAuth;

            // Photos are stored as Base64 PNG strings (see ResizePicAndConvertBase64) and are
            // decoded back to a bitmap for the preview.
            byte[] decodedString = Base64.decode(user.photo.getBytes(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            image1.setImageBitmap(decodedByte);


            // Empty bank fields leave strBankNo and strBankName null, so the bank label keeps its
            // layout text.
            if (!"".equals(user.bankNo))
                strBankNo = user.bankNo;

            if (!"".equals(user.bankName))
                strBankName = user.bankName;

            // The account field is filled only when the stored account is non-empty.
            if (strBankAccount.length() > 0) {
                edtAccount.setTransformationMethod(new CCommon.MyPasswordTransformationMethod(4));
                edtAccount.setText(strBankAccount);
            }

            if (strBankNo != null && strBankName != null && strBankNo.length() > 0 && strBankName.length() > 0) {
                txtSetBank.setTransformationMethod(new CCommon.MyPasswordTransformationMethod(0));
                txtSetBank.setTextColor(getResources().getColor(R.color.textColor1));
                txtSetBank.setText(strBankName);
            }

            if (strAuthResult != null && strAuthCode != null) {
                if (strAuthResult.equalsIgnoreCase("Y") && strAuthCode.length() > 0) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Save goes through addFamily rather than realAdd, so an edited, certified ID gets the
        // re-verify prompt first.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            // 儲存
            case R.id.button_right_2:
                addFamily();
                break;
            case R.id.btn_m11i03_Birthday:
                gotoDateWheel();
                break;
            case R.id.ll_SetBank:
                getBank();
                break;
            // 個人照
            case R.id.relativeLayout2:
                showModifyPhoto();
                break;
        }
    }

    /**
     * List positions drive the switch: 0 camera (which asks for permission first, see doAction), 1
     * gallery, 2 default image. "Cancel" at position 3 has no case, so choosing it only closes the
     * list.
     */
    private void showModifyPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.editMethod);
        ArrayAdapter<String> dlgAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        dlgAdapter.add(getString(R.string.takePic));
        dlgAdapter.add(getString(R.string.Photo));
        dlgAdapter.add(getString(R.string.deletePhoto));
        dlgAdapter.add(getString(R.string.cancel));

        builder.setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // 拍照
                    case 0:
                        permissionPresenter.requestCameraPermission(PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC);
                        break;
                    // 選照片
                    case 1:
                        get_pic();
                        break;
                    // 刪除照片
                    case 2:
                        // Resets to the placeholder drawable; realAdd then saves that drawable's
                        // bitmap as the photo.
                        image1.setImageResource(R.drawable.payment_user);
                        break;

                }
            }
        });
        builder.show();
    }

    /**
     * Needs network access and a passing inputDataCheck, then opens certification with the
     * hospital and the trimmed name and ID. The outcome returns under request code 300.
     */
    private void goCertify() {

        if (!CCommon.haveInternet(getApplicationContext())) {
            /********** Show Error Msg **********/
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(M11_I03_Family_Add.this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", "", dlgAlert);
            return;
        }

        if (!inputDataCheck())
            return;

        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("Name", edtName.getText().toString().trim());
        bundle.putString("IDNumber", edtIDNumber.getText().toString().trim());

        Intent intent = new Intent(M11_I03_Family_Add.this, M11_I07_Certify.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 300);
    }

    /**
     * Needs network access. The bank screen receives the hospital under the key "hospitalID", and
     * its choice returns under request code 100.
     */
    private void getBank() {

        if (!CCommon.haveInternet(getApplicationContext())) {
            /********** Show Error Msg **********/
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(M11_I03_Family_Add.this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", "", dlgAlert);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);

        Intent intent = new Intent(M11_I03_Family_Add.this, M11_I05_Bank.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);

    }

    public void get_pic() {
        // The gallery result carries a content URI in data.getData(), which onActivityResult opens
        // through the ContentResolver.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC);
    }

    /**
     * No output URI is given, so the camera app returns only a small thumbnail bitmap in the
     * "data" extra, which is what onActivityResult reads.
     */
    public void take_pic() {
        //开启照相
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**************  選擇銀行帳戶  返回 **************/
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // get bank name and bank number
            Bundle bundle = data.getExtras();
            // The result bundle must contain "BankNo", because its length is read directly.
            String strNumber = bundle.getString("BankNo");
            String strName = bundle.getString("BankName");


            // Only a non-empty bank number replaces the current selection; otherwise the earlier
            // bank stays.
            if (strNumber.length() > 0) {
                txtSetBank.setTextColor(getResources().getColor(R.color.textColor1));
                strBankNo = strNumber;
                strBankName = strName;
                txtSetBank.setText(strName);
            }
        }

        /**************  憑證驗證 返回 **************/
        if (requestCode == 300 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Accepted only when AuthResult is "Y" (trimmed, ignoring case) and AuthCode is
            // non-empty. The old key is dropped in memory and strID moves to the typed ID, so a
            // later realAdd saves the entry under the new number.
            if (bundle.getString("AuthResult").trim().equalsIgnoreCase("Y")) {
                if (bundle.getString("AuthCode").length() > 0) {
                    strAuthCode = bundle.getString("AuthCode");
                    strAuthResult = bundle.getString("AuthResult");
                    hmFamily.remove(strID);
                    /********** Save to var. **********/
                    strID = edtIDNumber.getText().toString();
                }
            }
        }

        // Both photo paths need a non-null data intent, and a cancelled result leaves the current
        // image.
        if ((requestCode == PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC || requestCode == PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC) && data != null) {
            Log.d("onActivityResult", "拍照/選照片完成");
            if (resultCode == RESULT_OK) {
                /* 取得相片 */
                byte[] decodedString = null;
                Bitmap decodedByte = null;
                String qPatientPic;

                if (requestCode == PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC) {
                    Bitmap bitmaptakePic = (Bitmap) data.getExtras().get("data");
                    // Scaled to width 120, encoded, then decoded again, so the preview holds
                    // exactly the bitmap that realAdd later re-encodes without scaling.
                    qPatientPic = ResizePicAndConvertBase64(bitmaptakePic, 120);

                    decodedString = Base64.decode(qPatientPic.getBytes(), Base64.DEFAULT);
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    image1.setImageBitmap(decodedByte);
                } else if (requestCode == PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC) {
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    // try-with-resources closes the stream; an IOException is swallowed and the
                    // previous image stays.
                    try (InputStream in = cr.openInputStream(uri)) {
                        Bitmap bitmapAlbumPic = BitmapFactory.decodeStream(in);
                        qPatientPic = ResizePicAndConvertBase64(bitmapAlbumPic, 120);

                        decodedString = Base64.decode(qPatientPic.getBytes(), Base64.DEFAULT);
                        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        image1.setImageBitmap(decodedByte);
                    } catch (IOException e) {
                    }
                }

            }
        }
    }

    /**
     * One factor, target width divided by source width, scales both axes, so the aspect ratio is
     * kept: a 480x640 bitmap with target 120 gets factor 0.25 and becomes 120x160. PNG is
     * lossless, so the quality of 100 has no effect, and NO_WRAP yields one unbroken Base64 line.
     */
    private String ResizePicAndConvertBase64(Bitmap bitmapOri, int nLenghtWt) {
        String strbase64Old = null;

        // 101 keeps the original size
        float xScale = 1;
        if (nLenghtWt != 101)
            xScale = (float) nLenghtWt / (float) bitmapOri.getWidth();
        final Matrix matrix = new Matrix();
        matrix.setScale(xScale, xScale);
        Bitmap bitmapResize = Bitmap.createBitmap(bitmapOri, 0, 0, bitmapOri.getWidth(), bitmapOri.getHeight(), matrix, false);
        ByteArrayOutputStream baosResize = new ByteArrayOutputStream();
        bitmapResize.compress(Bitmap.CompressFormat.PNG, 100, baosResize);
        strbase64Old = Base64.encodeToString(baosResize.toByteArray(),
                Base64.NO_WRAP);

        return strbase64Old;
    }

    private void gotoDateWheel() {
        // Seeds CCommon's date dialog from getPYear, getPMonth and getPDay, which initBirthday
        // sets for a stored record, and passes this activity, whose setDate override stores the
        // chosen date.
        CCommon.MyDialog.showDialogFragment(this, (byte) 1, null, null, null, getPYear(), getPMonth(), getPDay(), this);
    }


    /**
     * Assumes certificate_array lists types in the same order as arrayListSpinnerContentIdType,
     * positions 0 to 3 standing for "1" to "4". A stored idType "3" selects position 2; an empty,
     * non-numeric or out-of-range value falls back to position 0.
     */
    private void initSpinner() {
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item_green, getResources().getStringArray(R.array.certificate_array));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        if (strID != null && hmFamily != null) {
            CFamilyInfo user = hmFamily.get(strID);
            if (user == null) return;
            String oldIdType = user.idType;
            if (TextUtils.isEmpty(oldIdType) || !CCommon.isInteger(oldIdType)) {
                spinner.setSelection(0);
                return;
            }
            int id = Integer.valueOf(oldIdType);
            if (id >= 1 && id <= 4)
                spinner.setSelection(id - 1);
            else
                spinner.setSelection(0);
        }
    }

    /**
     * Stored "1990/03/09" becomes "19900309". The year minus 1911 gives 79 and the month minus one
     * gives 2, matching the zero-based month the picker expects. A value that is not eight digits
     * returns early, but the stripped string stays in strBirthdayForQuery.
     */
    private void initBirthday(CFamilyInfo user) {
        // 出生年月日 for query
        if (user.birthday == null) return;
        strBirthdayForQuery = user.birthday.replace("/", "");
        if (strBirthdayForQuery.length() != 8 || !CCommon.isInteger(strBirthdayForQuery))
            return;
        if (btnDate != null)
            btnDate.setText(CCommon.dateToTWDate(this, strBirthdayForQuery));
        setPYear(Integer.valueOf(CCommon.myDateFormat(strBirthdayForQuery, "yyyyMMdd", "yyyy")) - 1911);
        setPMonth(Integer.valueOf(CCommon.myDateFormat(strBirthdayForQuery, "yyyyMMdd", "MM")) - 1);
        setPDay(Integer.valueOf(CCommon.myDateFormat(strBirthdayForQuery, "yyyyMMdd", "dd")));
    }

    @Override
    public void setDate(String showDate, String saveDate, String queryDate) {
        super.setDate(showDate, saveDate, queryDate);
        strBirthdayForQuery = queryDate;
        btnDate.setText(showDate);
    }

    /**
     * The month and day read from the calendar are overwritten, so this picker always opens on
     * month index 6, day 15, forty years before the current year. Picks arrive in
     * mDateSetListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // 日期picker
        Calendar cal = Calendar.getInstance();
        int yy = cal.get(Calendar.YEAR) - 40;
        int mm = cal.get(Calendar.MONTH);
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = 6;
        dd = 15;
        return new DatePickerDialog(this, mDateSetListener, yy, mm, dd);
    }

    /**
     * An edited record that is certified and whose ID text no longer matches its key must be
     * confirmed. Confirm drops the old key, clears the flag to "N" and saves. Certify drops the
     * old key and starts certification; a success there re-keys strID, and saving is left to a
     * later press of Save.
     */
    public void addFamily() {
        // 當選擇重新驗證時走以下流程
        if (strID != null) {
            if (strAuthResult.equalsIgnoreCase("Y") && !strID.equalsIgnoreCase(edtIDNumber.getText().toString().trim())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.reVerify);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        hmFamily.remove(strID);
                        strAuthResult = "N";
                        realAdd();
                    }
                });
                builder.setNegativeButton(R.string.Certify, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        hmFamily.remove(strID);
                        goCertify();
                    }
                });
                builder.create();
                builder.show();
                return;
            }
        }
        realAdd();
    }

    private String mCertificateType = "";

    /**
     * The old key is removed before the new one is put, so editing the ID renames the entry, and
     * adding an ID that already exists overwrites it. In add mode strID is null, and removing a
     * null key from a HashMap is allowed.
     */
    private void realAdd() {

        // Stays "" until the spinner reports a selection; the value is read back later by
        // initSpinner.
        String certificateTypeTemp = (!TextUtils.isEmpty(mCertificateType)) ? (mCertificateType) : "";

        LogUtils.d("", mCertificateType);


        if (!inputDataCheck())
            return;
        hmFamily.remove(strID);
        CFamilyInfo familyInfo = new CFamilyInfo();
        // 證號類別
        familyInfo.idType = certificateTypeTemp;
        familyInfo.name = edtName.getText().toString().trim();
        familyInfo.idNumber = edtIDNumber.getText().toString().trim();
        familyInfo.birthday = strBirthdayForQuery;
        // Bank number and name are stored only when a bank number was chosen; otherwise the
        // CFamilyInfo defaults remain.
        if (strBankNo != null && strBankNo.length() > 0) {
            familyInfo.bankNo = strBankNo;
            familyInfo.bankName = strBankName;
        }
        familyInfo.bankAccount = edtAccount.getText().toString();
        familyInfo.authCode = strAuthCode;
        familyInfo.isAuth = strAuthResult;
        // Saves the ImageView's current bitmap unscaled (101), so a new photo keeps the 120-pixel
        // width set when it was picked.
        familyInfo.photo = ResizePicAndConvertBase64(((BitmapDrawable) image1.getDrawable()).getBitmap(), 101);

        if (hmFamily == null)
            hmFamily = new HashMap<String, CFamilyInfo>();
        hmFamily.put(familyInfo.idNumber, familyInfo);

        SharedPreferences myFamilyFile = getSharedPreferences("myFamilyFile", MODE_PRIVATE);
        SharedPreferences.Editor familyEditor = myFamilyFile.edit();
        try {
            // If serialization throws, nothing is put, and apply leaves the previously stored map
            // as it was.
            familyEditor.putString("myFamily", ObjectSerializer.serialize(hmFamily));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply commits in memory at once and writes to disk in the background.
        familyEditor.apply();

        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("fun", strFun);

        // Only the extras matter to the caller through setResult; the target class is not started.
        Intent intent = new Intent(M11_I03_Family_Add.this, getClass());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks name, ID, then the birthday button label, in that order; the first empty one shows
     * its message and returns false, so the user sees one error at a time.
     */
    public boolean inputDataCheck() {
        // 姓名
        if (edtName.getText().toString().trim().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PleaseInputName);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create();
            builder.show();

            return false;
        }

        // 身分證字號
        if (edtIDNumber.getText().toString().trim().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PleaseInputID);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create();
            builder.show();

            return false;
        }

        // 生日
        if (btnDate.getText().toString().trim().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PleaseInputBirthday);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create();
            builder.show();

            return false;
        }

        return true;
    }

    @Override
    public void doAction(int req) {
        // Called once permission for the camera request is granted. The camera result then returns
        // under the same code.
        if (req == PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC) {
            take_pic();
        }
    }

    /**
     * The position is mapped through arrayListSpinnerContentIdType to a type code "1" to "4",
     * which is kept for realAdd and picks the hint for the ID field.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String certificateTypeTemp = arrayListSpinnerContentIdType.get(position);
        mCertificateType = certificateTypeTemp;
        switch (certificateTypeTemp) {
            case "1":
                edtIDNumber.setHint("請輸入身份證字號");
                break;
            case "2":
                edtIDNumber.setHint("請輸入病歷號");
                break;
            case "3":
                edtIDNumber.setHint("請輸入居留證");
                break;
            case "4":
                edtIDNumber.setHint("請輸入護照");
                break;
            default:
                break;
        }
    }

    /**
     * An instance field, so it is built at construction and ready before the spinner reports a
     * selection, even though it appears later in the class.
     */
    ArrayList<String> arrayListSpinnerContentIdType = new ArrayList<String>() {{
        add("1");
        add("2");
        add("3");
        add("4");
    }};

    /**
     * Leaves mCertificateType at its last selected value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //none
    }


}
