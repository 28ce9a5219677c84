/*
 * Settings hub screen. It takes the hospital ID and name from the intent extras and forwards them
 * to the family list, certification and form-setting screens; other buttons open notification
 * settings, the visit QR screen and the manual. It also manages a staff logon held in the static
 * MainMenuActivity.strMedLoginID. Logon opens a dialog, checks input lengths, calls
 * CMedWebService.doMedProLogin on a worker thread and reports the outcome through a Handler;
 * logout simply clears the field. Certification status comes from the "payment"
 * SharedPreferencesHelper through getAuth, is refreshed when the certify screen returns RESULT_OK,
 * and blocks reopening certification once set.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedWebService;
import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I09_Med_Pic;
import tw.com.valrolin.tpech.M13_VisitQR.M13_I01_VisitQR;
import tw.com.valrolin.tpech.MainMenuActivity;
import tw.com.valrolin.tpech.PermissionActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.remind.RemindSettingActivity;
import tw.com.valrolin.tpech.todo_list.ToDoListQuery;
import tw.com.valrolin.tpech.utility.AppHelper;

/**
 * 我的設定畫面
 * My settings screen
 */
public class  M11_I01_My_Setting extends PermissionActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to know that the certify screen has returned.
     */
    private static final int REQUEST_CERTIFY = 312;

    private Dialog login;
    private SharedPreferencesHelper sp;
    /**
     * Cached from sp by getAuth; onClick reads it to ignore taps on the certify row once
     * certified.
     */
    private Boolean isAuth;

    private String hospitalID, hospitalName;
    private Button btnFamily, btnLogon, btnPrivacy, btnRemind;
    private View btnBack, layout_certify;
    private ProgressDialog myDialog;
    private TextView btnCertify;
    /**
     * Set by the worker thread in doReadLogon and read by the handler after the completion
     * message.
     */
    private boolean bLogonOK;

    @Override
    protected String getViewTitle() {
        return getString(R.string.MySettingTitle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //----- Get activity passed variables -----
        Bundle extras = getIntent().getExtras();
        // Incoming keys are HOSP_ID and HOSP_NAME, but each outgoing screen uses its own key names
        // (HOSP_ID, hospital, hospitalID), so the values are re-put per target.
        hospitalID = extras.getString("HOSP_ID");
        hospitalName = extras.getString("HOSP_NAME");


        btnBack = findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);
        btnFamily = findViewById(R.id.btn_MySetting_edit);
        btnFamily.setOnClickListener(this);
        layout_certify = findViewById(R.id.ll_mySetting_certify);
        layout_certify.setOnClickListener(this);
        btnLogon = (Button) findViewById(R.id.btn_m11i01_emp_logon);
        btnLogon.setOnClickListener(this);

        findViewById(R.id.btn_form_setting).setOnClickListener(this);
        findViewById(R.id.btn_visit).setOnClickListener(this);
        findViewById(R.id.btn_manual).setOnClickListener(this);

        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(AppHelper.Companion.getAppVersionName(this));


        findViewById(R.id.btn_MySetting_noti).setOnClickListener(this);

        // The logon button label mirrors the static logon state shared with MainMenuActivity: null
        // means no staff member is logged on.
        if (MainMenuActivity.strMedLoginID == null) {
            btnLogon.setText(getResources().getText(R.string.EmpLogon));
        } else {
            btnLogon.setText(getResources().getText(R.string.EmpLogout));
        }

        // sp must be assigned before getAuth, which reads the certification flag from it.
        sp = SharedPreferencesHelper.getInstance(this, "payment");
        getAuth();
        setToggle();

    }

    /**
     * 設定螢幕截圖開關Toggle
     */
    private void  setToggle() {
        ToggleButton toggleButton = findViewById(R.id.toggleButton_screenshot);
        // The setting is stored as an int, with 1 meaning checked and 0 meaning unchecked; each
        // click writes the toggle's new state straight back.
        toggleButton.setChecked(Constant.Companion.getScreenShotSetting(this) == 1);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.Companion.setScreenShotSetting(M11_I01_My_Setting.this,
                        toggleButton.isChecked() ? 1 : 0);

            }
        });
    }

    /**
     * Reads the certification flag into isAuth and styles the label: certified text in textColor1,
     * uncertified text in colorRed. It is called again from onActivityResult after a successful
     * certification.
     */
    public void getAuth() {
        TextView btnCertify = findViewById(R.id.btn_mySetting_cer);
        isAuth = sp.isAuth();
        if (isAuth) {
            btnCertify.setText(getString(R.string.certified));
            btnCertify.setTextColor(getResources().getColor(R.color.textColor1));
        } else {
            btnCertify.setText(getString(R.string.noCertify));
            btnCertify.setTextColor(getResources().getColor(R.color.colorRed));
        }

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.button_back://--- 回上一頁 ---
                finish();
                break;
            case R.id.btn_MySetting_edit://--- 編輯家庭成員 ---
                goFamilyList();
                break;
            case R.id.ll_mySetting_certify:
                // Once certified, a tap on the certify row does nothing.
                if (isAuth) break;
                goCertify();
                break;
            case R.id.btn_m11i01_emp_logon:
                empLognonout();
                break;
            case R.id.btn_MySetting_noti:
                goNoti();
                break;
            case R.id.btn_visit:
                goVisit();
                break;
            case R.id.btn_form_setting:
                goFormSetting();
                break;
            case R.id.btn_manual:
                loadManual();
                break;
        }
    }

    private void loadManual() {
        Bundle bundle = new Bundle();
        bundle.putString("URL", getString(R.string.app_manual_url));
        bundle.putString("Title", getString(R.string.app_manual));
        Intent mIntent = new Intent(this, M12_I09_Med_Pic.class);
        mIntent.putExtras(bundle);
        this.startActivity(mIntent);
    }

    private void goNoti() {
        //----- 前進到下一頁 -----
        Intent mIntent = new Intent();
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setClass(this, RemindSettingActivity.class);
        startActivity(mIntent);
    }

    private void empLognonout() {
        // A null login ID selects logon; any other value selects logout.
        if (MainMenuActivity.strMedLoginID == null) {
            doProLogon();
        } else {
            doProLogout();
        }
    }

    /**
     * Builds the logon dialog and keeps it in the login field, because doReadLogon's handler
     * dismisses it later.
     */
    private void doProLogon() {
        //----- Build Logon screen and logon dialog -----
        //----- Dialog Page - Show activity screen -----
        login = new Dialog(this);

        //----- Dialog Page - Set title -----
        login.setContentView(R.layout.m12_i08_med_por_logon);
        login.setTitle(getResources().getText(R.string.EmpLogon));

        //----- Dialog Page - Set page view -----
        Button loginButton = login.findViewById(R.id.btnLogin);
        Button cancelButton = login.findViewById(R.id.btnCancel);
        final EditText txtUsername = login.findViewById(R.id.txt_m12i08_username);
        final EditText txtPassword = login.findViewById(R.id.txt_m12i08_password);

        txtUsername.setTransformationMethod(new CCommon.MyPasswordTransformationMethod(0));
        txtPassword.setTransformationMethod(new CCommon.MyPasswordTransformationMethod(4));

        //----- Dialog Page - Set button object event -----
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strLength;
                // The checks run in order. Both fields empty gives a prompt to enter both. A
                // trimmed username outside 4–5 characters gives a username length error. A trimmed
                // password outside 8–20 characters gives a password length error. For example, a
                // 4-character username with an empty password fails only the password check. Only
                // input that passes every check reaches doReadLogon.
                if ((txtUsername.getText().toString().trim()).length() == 0 && (txtPassword.getText().toString().trim()).length() == 0) {
                    strLength = "請輸入使用者帳號與密碼";
                    Toast.makeText(M11_I01_My_Setting.this, strLength, Toast.LENGTH_LONG).show();
                } else if ((txtUsername.getText().toString().trim()).length() < 4 || (txtUsername.getText().toString().trim()).length() > 5) {
                    strLength = "帳號長度不正確";
                    Toast.makeText(M11_I01_My_Setting.this, strLength, Toast.LENGTH_LONG).show();
                } else if ((txtPassword.getText().toString().trim()).length() < 8 || (txtPassword.getText().toString().trim()).length() > 20) {
                    strLength = "密碼長度不正確";
                    Toast.makeText(M11_I01_My_Setting.this, strLength, Toast.LENGTH_LONG).show();
                } else {
                    doReadLogon(txtUsername.getText().toString().trim(), txtPassword.getText().toString().trim());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.dismiss();
            }
        });
        login.show();
    }

    private void doReadLogon(String strID, String strPass) {
        //----- Call to WebService -----
        final CMedWebService myWebServices = new CMedWebService();
        // Reset so that a success left over from an earlier attempt cannot be read as this
        // attempt's result.
        bLogonOK = false;

        //----- Create and start progress dialog -----
        myDialog = new ProgressDialog(this);
        myDialog.setTitle(getString(R.string.loading));
        myDialog.show();

        //----- Create and start background thread for the HTTP communication -----
        final String finalStrID = strID;
        final String finalStrPass = strPass;

        Handler handler = new Handler() {
            //----- Re-write the handleMessage method on the main thread -----
            @Override
            public void handleMessage(Message msg) {
                // A non-empty strErrMsg is treated as a service error: it is shown, both dialogs
                // are closed and the whole screen finishes. Otherwise bLogonOK decides the
                // outcome.
                if (!myWebServices.strErrMsg.equals("")) {
                    Toast.makeText(M11_I01_My_Setting.this, myWebServices.strErrMsg, Toast.LENGTH_LONG).show();
                    myDialog.dismiss();
                    login.dismiss();
                    finish();
                } else {
                    if (bLogonOK) {
                        Toast.makeText(M11_I01_My_Setting.this, "登入成功", Toast.LENGTH_SHORT).show();
                        // Stored statically so that other screens see the logon; the button
                        // switches to the logout label, and only on success is the dialog closed.
                        MainMenuActivity.strMedLoginID = finalStrID;
                        btnLogon.setText(getResources().getText(R.string.EmpLogout));
                        //----- Close logon dialog -----
                        login.dismiss();
                    } else
                        Toast.makeText(M11_I01_My_Setting.this, "登入失敗\n請檢查您的使用者帳號與密碼是否正確\n或稍後再試", Toast.LENGTH_LONG).show();

                    //----- Dismiss the progress dialog -----
                    myDialog.dismiss();
                }
            }
        };

        Thread regThread = new Thread() {
            @Override
            public void run() {
                //----- Retrieve data from Web server method -----
                bLogonOK = myWebServices.doMedProLogin(M11_I01_My_Setting.this, finalStrID, finalStrPass);
                //----- Send message id to handler to tell it we are done, handler will need to dismiss the progress circle -----
                handler.sendEmptyMessage(0);
            }
        };
        regThread.start();
    }

    private void doProLogout() {
        // Logout is local only: no web service call, just clearing the shared ID and resetting the
        // label.
        MainMenuActivity.strMedLoginID = null;
        btnLogon.setText(getResources().getText(R.string.EmpLogon));
        Toast.makeText(M11_I01_My_Setting.this, "登出成功", Toast.LENGTH_SHORT).show();
    }

    private void goFamilyList() {
        // Without a connection, error Err01 is shown through CCommon and the screen stays put
        // instead of navigating.
        if (!CCommon.haveInternet(getApplicationContext())) {
            AlertDialog.Builder myMsg = new AlertDialog.Builder(this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", "", myMsg);
            return;
        }
        //----- 前進到下一頁 -----
        Bundle bundle = new Bundle();
        bundle.putString("HOSP_ID", hospitalID);
        bundle.putString("HOSP_NAME", hospitalName);
        // The "fun" extra set to "edit" is passed along to the family list screen.
        bundle.putString("fun", "edit");
        Intent mIntent = new Intent(this, M11_I02_My_Family_List.class);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    private void goCertify() {
        if (!CCommon.haveInternet(getApplicationContext())) {
            AlertDialog.Builder myMsg = new AlertDialog.Builder(this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", "", myMsg);
            return;
        }
        //----- 前進到下一頁 -----
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        Intent mIntent = new Intent(this, M11_I07_Certify.class);
        mIntent.putExtras(bundle);
        // Started for a result so that onActivityResult can refresh the certification label.
        startActivityForResult(mIntent, REQUEST_CERTIFY);//--- 請求下一頁回傳的值 ---
    }

    private void goVisit() {
        //----- 前進到下一頁 -----
        Intent mIntent = new Intent();
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are cleared rather than stacking another copy on top.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setClass(this, M13_I01_VisitQR.class);
        startActivity(mIntent);
    }

    private void goFormSetting() {
        Bundle bundle = new Bundle();
        //----- Store infomation for next page -----
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putInt("isFrom", ToDoListQuery.IsFromFormSetting);
        Intent intent = new Intent(this, ToDoListQuery.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the certify screen re-reads the flag; a cancelled return leaves
        // the label unchanged.
        if (requestCode == REQUEST_CERTIFY && resultCode == RESULT_OK) {
            getAuth();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.m11_i01_my_setting;
    }

}
