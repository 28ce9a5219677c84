/*
 * Shows a patient's unpaid hospital fees as a checkable list and pays the checked rows by bank
 * account debit, a credit card web page, Google Pay or Taiwan Pay. onCreate reads the intent
 * extras and the stored scan and family lists, then calls getData. getData fetches the fee records
 * on a worker thread, either by a scanned clinic number or by ID and birthday, and its Handler
 * fills the list and checks every unlocked row. hmChecked (row indexes) and iSum (their summed
 * payAmt) are the shared selection state that each payment path turns into a "clinicNo:amount"
 * list and a total. Each payment runs its web call on a worker thread and posts back to a
 * main-thread Handler; bank, credit card and Google Pay successes end in
 * paymentOKdoFlurryAndSaveFamilyData, which saves the bank choice and opens the payment record
 * screen.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CBank;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;
import tw.com.valrolin.tpech.paymentActive.dataclass.CGetCreditCardPaymentData;
import tw.com.valrolin.tpech.paymentActive.dataclass.CGetTaiwanPayInfo;
import tw.com.valrolin.tpech.paymentActive.dataclass.CPayInfo;
import tw.com.valrolin.tpech.paymentActive.dataclass.CPayResult;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.TWPay;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

public class M10_I03_Fee_List extends BaseGooglePayActivity implements View.OnClickListener {

    /**
     * Values of msg.what for handlerPayment: goPay posts FLAG_PAYMENT_BANK and goCreditCardPay
     * posts FLAG_PAYMENT_CREDITCARD, and the handler switches on these two.
     */
    private static final int FLAG_PAYMENT_BANK = 0;
    private static final int FLAG_PAYMENT_CREDITCARD = 1;
    private static final int FLAG_PAYMENT_GooglePay = 2;
    private static final int FLAG_PAYMENT_TWPay = 3;

    /**
     * Request code for the credit card PayViewer page; onActivityResult sends this code to
     * checkCreditResult.
     */
    private final static int RESULT_VERIFY_PAY = 13;

    /**
     * Written by the worker thread in goCreditCardPay and read by handlerPayment, which opens its
     * pay URL.
     */
    private CGetCreditCardPaymentData mData;
    /**
     * Recreated by goPay, goCreditCardPay and googlePay before each call; the matching handler
     * reads strErrorID and strErrMsg from it once the worker has posted.
     */
    private CCallWebServices mWebService;
    /**
     * Source of the bank fee. It starts as an empty CBank and is replaced by each bankChange
     * fetch, which can leave it null; setTotalAndBankFee does nothing while it is null.
     */
    private CBank myBank;



    /**
     * Progress dialog shared by every network call; each call shows one and its handler dismisses
     * it.
     */
    private ProgressDialog myDialog;
    private ListView myListView;
    /**
     * Keys are row indexes into myPayInfoList as strings (the value repeats the key); only
     * unlocked rows are ever put in.
     */
    private HashMap<String, String> hmChecked;//勾選清單
    private TextView txtCountInfo;
    private TextView txtBankFee;
    private AutoResizeTextView txtTotal;
    private AutoResizeTextView txtBank;
    private EditText editBankAccount;
    private TextView txtTotalDes;
    /**
     * Integer sum of payAmt over the checked rows, kept in step by getData's handler and the row
     * check clicks; goConfirm stops when it is zero or less.
     */
    private int iSum;//勾選總金額
    /**
     * Number of locked rows found by getData's handler; a non-zero count raises a summary alert.
     */
    private int iLock;
    /**
     * First eight characters of a scanned code; getData compares it with the chart number of the
     * first stored scan to keep one patient per list.
     */
    private String chartNo;
    /**
     * Selects the fetch in getData: null looks up by ID and birthday, "again" rebuilds from the
     * stored scan list, and any other value is a scanned code to fetch.
     */
    private String clinicNo;
    private String hospitalID;
    private String hospitalName;
    private CPayInfo[] myPayInfoList;
    private CPayResult[] myPayResultList;
    private String birthday;
    /**
     * Birthday in the form CCommon.DateToTaiwanDate returns; the ID and birthday path compares it
     * with the fetched record's birthday.
     */
    private String birthdayROC;
    private String IDNumber;
    private String strBankNo;
    private String strBankName;
    private String strBankAccount;
    private String payType;
    private CheckBox ck_precautions;
    /**
     * Passed unchanged to GetPayment as the payment medium.
     */
    private String strPayMedia = "1";
    /**
     * "S" when this screen was opened from a scan; it shows the scan-next button.
     */
    private String strType;
    /**
     * True while a bank or credit card payment is in flight, which makes onBackPressed ignore the
     * back key; handlerPayment clears it.
     */
    private boolean bPaying = false;
    /**
     * Records from every scanned code, kept in "myScanFile" under "myScan" so later scans add to
     * it; it is cleared on back and when a bank payment is confirmed.
     */
    private ArrayList<CPayInfo> scanPayInfoList;
    /**
     * Saved family entries keyed by ID number, kept in "myFamilyFile" under "myFamily".
     */
    private HashMap<String, CFamilyInfo> hmFamily;
    /**
     * True when the records were already paid or listed; getData's handler then skips
     * checkAndAddFamily, and a scan resets it before its duplicate check.
     */
    private boolean alreadyHas;
    /**
     * Mirrors the "RemindCheck" preference (default true), which decides whether the ID, birthday
     * and bank choice are remembered.
     */
    private boolean isSavePNA = true;
    private int totalAmt = 0;
    /**
     * Registered for the FINISH_ACTIVITY broadcast in onCreate and unregistered in onDestroy.
     */
    FinishActivity fActivity;

    /**
     * Built with the activity on the main thread, so its messages run there. It receives goPay's
     * and goCreditCardPay's results, and it dismisses the progress dialog and clears bPaying
     * before anything else so the back key works again even after an error.
     */
    final Handler handlerPayment = new Handler() {

        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // 通知使用者己取得資料
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            bPaying = false;

            // 若有錯誤訊息
            if (!mWebService.strErrorID.equals("")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        M10_I03_Fee_List.this);
                CCommon.showErrorMessage(getApplicationContext(),
                        mWebService.strErrorID, dialog, mWebService.strErrMsg);
            } else {
                switch (msg.what) {
                    case FLAG_PAYMENT_BANK:
                        // A null or empty result list means the server returned nothing for the
                        // payment, so only the failure dialog is shown.
                        if (myPayResultList == null || myPayResultList.length == 0) {
                            // 繳款發生錯誤
                            DialogHelper.staticSimpleDialog(M10_I03_Fee_List.this, -1, R.string.Payment_Failed);
                            return;

                        }

                        // 通知繳費結果
                        String title = getResources().getString(
                                R.string.PaySuccess);
                        String content = getResources().getString(
                                R.string.receiveMedicineNo)
                                + "："
                                + myPayResultList[0].receiveMedicineNo;


                        // Only the first result is read: "N" is a failure, and the server's
                        // errorMessage replaces the generic failure title when it is present.
                        if (myPayResultList[0].isSuccess
                                .equalsIgnoreCase("N")) {
                            // 失敗：未繳費
                            title = getResources()
                                    .getString(R.string.PayFail);

                            if (myPayResultList[0].errorMessage != null
                                    && !myPayResultList[0].errorMessage
                                    .equals("")) {
                                title = myPayResultList[0].errorMessage;
                            }

                            new DialogHelper(M10_I03_Fee_List.this)
                                    .creat("",
                                            CCommon.getErrorMessage(
                                                    getApplicationContext(),
                                                    "ErrUser", title)
                                    );

                        } else {
                            // 成功：己繳費
                            final Dialog custom_dlg = new Dialog(M10_I03_Fee_List.this, R.style.NoticeDialog);
                            custom_dlg.setContentView(R.layout.dialog_confirm);
                            custom_dlg.setCanceledOnTouchOutside(false);
                            ((TextView) custom_dlg.findViewById(R.id.dialog_header)).setVisibility(View.GONE);
                            custom_dlg.findViewById(R.id.header_line).setVisibility(View.GONE);

                            TextView dialog_title = custom_dlg.findViewById(R.id.dialog_title);
                            Button finish = custom_dlg.findViewById(R.id.confirm);

                            dialog_title.setText(title + "\n" + content);
                            custom_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        paymentOKdoFlurryAndSaveFamilyData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    custom_dlg.dismiss();
                                }
                            });
                            finish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    custom_dlg.dismiss();
                                }
                            });
                            custom_dlg.show();
                        }
                        break;
                    case FLAG_PAYMENT_CREDITCARD:
                        //----- 信用卡一次繳清 = 呼叫信用卡繳費頁
                        if (mData.getPayUrl() == null
                                || mData.getPayUrl().equals("")) {
                            // 繳費網址錯誤
                            DialogHelper.staticSimpleDialog(M10_I03_Fee_List.this, -1,
                                    R.string.PaymentCredit_Error01);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("isURL", "Y");
                            bundle.putString("title", getString(R.string.PaymentTitle_Credit));
                            bundle.putString("URL", mData.getPayUrl());
                            Intent intent = new Intent(M10_I03_Fee_List.this, PayViewer.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, RESULT_VERIFY_PAY);
                        }
                        break;
                }

            }

        }
    };

    @Override
    protected String getViewTitle() {
        return getString(R.string.FeeList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is set up first so that findViewById below works on the layout given by
        // getLayout.
        super.onCreate(savedInstanceState);


        // 取得已掃瞄清單
        SharedPreferences myPrefer = getSharedPreferences("myScanFile", MODE_PRIVATE);
        try {
            scanPayInfoList = (ArrayList<CPayInfo>) ObjectSerializer.deserialize(myPrefer.getString("myScan",
                    ObjectSerializer.serialize(new ArrayList<CPayInfo>())));
        } catch (Exception e) {
            // On a read failure the screen stays up but no views are wired and no data is fetched.
            e.printStackTrace();
            Toast.makeText(M10_I03_Fee_List.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        //取得常用家人清單
        SharedPreferences familySP = getSharedPreferences("myFamilyFile", MODE_PRIVATE);
        try {
            hmFamily = (HashMap<String, CFamilyInfo>) ObjectSerializer
                    .deserialize(familySP.getString("myFamily", ObjectSerializer.serialize(new HashMap<String, CFamilyInfo>())));
        } catch (Exception e) {
            e.printStackTrace();
            // A corrupt family list is replaced by an empty map so the screen can still work.
            hmFamily = new HashMap<String, CFamilyInfo>();
        }
        isSavePNA = getSharedPreferences("SaveUserData", MODE_PRIVATE)
                .getBoolean("RemindCheck", true);
        // Selection state starts empty; getData's handler fills it once the records arrive.
        hmChecked = new HashMap<String, String>();

        iSum = 0;
        iLock = 0;

        Bundle bundle = this.getIntent().getExtras();

        // Without extras there is nothing to look up, so the user gets a toast and no fetch
        // starts.
        if (bundle == null) {
            Toast.makeText(M10_I03_Fee_List.this, R.string.Payment_Failed_01, Toast.LENGTH_SHORT).show();
            return;
        }
        strType = bundle.getString("type");
        if (strType != null && strType.equalsIgnoreCase("S")) {
            Button btnNext = findViewById(R.id.button_right_2);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(R.string.scanNext);
            btnNext.setOnClickListener(this);
        }
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        IDNumber = bundle.getString("IDNumber");
        birthday = bundle.getString("Birthday");
        // birthdayROC stays null when no birthday came in, which is the case for the scan paths.
        if (birthday != null && !birthday.equals("")) {
            birthdayROC = CCommon.DateToTaiwanDate(birthday);
        }
        clinicNo = bundle.getString("clinicNo");
        chartNo = bundle.getString("chartNo");
        strBankNo = bundle.getString("BankNo");
        strBankAccount = bundle.getString("BankAccount");
        strBankName = bundle.getString("BankName");
        payType = bundle.getString("payType");
        alreadyHas = bundle.getBoolean("alreadyHas");
        txtBank = findViewById(R.id.txt_m10i03_Bank);
        ((AutoResizeTextView) findViewById(R.id.txt_pay_type)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeDialog(v);
            }
        });
        editBankAccount = findViewById(R.id.edt_m10i03_account_id);
        // The Enter key in the account field hides the soft keyboard.
        editBankAccount.setOnKeyListener(new KeyBoardOnKeyListener());// 設定KEY的監聽事件
        // A bank handed in by the caller is shown at once; its fee is loaded by bankChange after
        // the records arrive.
        if (strBankName != null) {
            txtBank.setText(strBankName);
        }

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.btn_m10i03_Arrow2).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        (findViewById(R.id.tr_m10i03_Bank)).setOnClickListener(this);


        txtCountInfo = findViewById(R.id.textView1);

        txtBankFee = findViewById(R.id.txt_m10i03_bank_fee);
        txtTotal = findViewById(R.id.txt_m10i03_total_fee);
        txtTotalDes = findViewById(R.id.txt_total);
        (findViewById(R.id.txt_m10i03_precautions)).setOnClickListener(this);//繳款注意事項

        ck_precautions = (CheckBox) findViewById(R.id.ck_m10i03_precautions);//繳款注意事項按鈕同意
        ck_precautions.setOnClickListener(this);

        myListView = findViewById(R.id.lst_m10i03_feelist);
        myBank = new CBank();

        // FinishActivity receives this activity, so a FINISH_ACTIVITY broadcast can close it.
        fActivity = new FinishActivity(this, this);
        // 註冊 FINISH_ACTIVITY
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

        // getData runs last because its handler uses the views and fields set above.
        getData();

    }


    // 依繳款方式切換顯示欄位
    private void setPayTypeView(String payTypeName) {
        // payTypeName is the display name chosen in the dialog, compared against the localized
        // string resources.
        final EditText phone = findViewById(R.id.txt_phone);
        // Taiwan Pay gets a phone number prompt; the other types use the PaymentPhoneHint text.
        final String hint = getString(R.string.PayTwPay).equals(payTypeName) ? "請輸入手機號碼" : getString(R.string.PaymentPhoneHint);
        phone.setHint(hint);
        // Bank shows the bank, account and privacy rows; credit card shows the ID and phone rows;
        // Google Pay and Taiwan Pay hide all five.
        if (getString(R.string.PayBank).equals(payTypeName)) {
            findViewById(R.id.tr_m10i03_Bank).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_account).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_id_number).setVisibility(View.GONE);
            findViewById(R.id.tr_phone).setVisibility(View.GONE);
        } else if (getString(R.string.PayCredit).equals(payTypeName)) {
            findViewById(R.id.tr_id_number).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_m10i03_Bank).setVisibility(View.GONE);
            findViewById(R.id.tr_account).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
        } else if (getString(R.string.PaymentGooglePay).equals(payTypeName)) {
            findViewById(R.id.tr_id_number).setVisibility(View.GONE);
            findViewById(R.id.tr_phone).setVisibility(View.GONE);
            findViewById(R.id.tr_m10i03_Bank).setVisibility(View.GONE);
            findViewById(R.id.tr_account).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
        } else if (getString(R.string.PayTwPay).equals(payTypeName)) {
            findViewById(R.id.tr_id_number).setVisibility(View.GONE);
            findViewById(R.id.tr_m10i03_Bank).setVisibility(View.GONE);
            findViewById(R.id.tr_account).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
            findViewById(R.id.tr_phone).setVisibility(View.GONE);
        }
        // The total is recomputed because the bank fee is added only when bank is the chosen type.
        setTotalAndBankFee();
    }

    /**
     * Index of the checked item in the pay type picker, kept so it opens on the last choice.
     */
    private int payTypeSelected = 0;
    /**
     * Label of the chosen pay type. goConfirm and setTotalAndBankFee compare it with the string
     * resources; until a choice is made it is empty, and goConfirm then takes the bank path.
     */
    private String payTypeSelectedStr = "";

    private void showPayTypeDialog(final View v) {

        String[] items;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyTheme);
        builder.setTitle(R.string.PaymentPayType2);
        // Base items come from the PaymentType array; Google Pay is appended only when the base
        // class reports it ready, so it is always the last item.
        items = getResources().getStringArray(R.array.PaymentType);
        final ArrayList<String> choiceItems = new ArrayList(Arrays.asList(items));
        if (getMGooglePayIsReady()) {
            choiceItems.add(getString(R.string.PaymentGooglePay));//add gg pay
        }
        builder.setSingleChoiceItems(choiceItems.toArray(new String[0]), payTypeSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any ID entered for an earlier Google Pay attempt is dropped, so choosing Google
                // Pay asks for it again.
                mGooglePayIdCard = "";
                payTypeSelected = which;
                payTypeSelectedStr = choiceItems.get(which);
                if (v instanceof TextView) {
                    ((TextView) v).setText(choiceItems.get(which));
                }
                dialog.dismiss();
                setPayTypeView(payTypeSelectedStr);
                // Choosing Google Pay starts the payment at once instead of waiting for the pay
                // button.
                if (getString(R.string.PaymentGooglePay).equals(choiceItems.get(which))) {
                    goConfirm();
                }
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // fActivity is null when onCreate returned early, hence the check.
        if (fActivity != null) {
            fActivity.unregistBroad();
        }
    }

    /**
     * Called by name from DialogHelper.creatAndDo once the NeedTheSame alert closes: the scan is
     * dropped and the stored scanned list is shown again.
     */
    public void afterNeedTheSameAlert() {
        showScannedListAgain();
    }

    /**
     * Called by name from DialogHelper.creatAndDo once the DontScanAgain alert closes: the stored
     * scanned list is shown again without a duplicate.
     */
    public void afterAlreadyAlert() {
        showScannedListAgain();
    }

    private void showScannedListAgain() {
        // The stored list belongs to the patient of its first item, as after a fetched scan.
        IDNumber = scanPayInfoList.get(0).idNum;
        birthday = scanPayInfoList.get(0).birthday;
        // "again" makes getData skip the scan checks and the web fetch and rebuild the list from
        // the stored scans.
        clinicNo = "again";
        getData();
    }

    //取得案件資料
    private void getData() {
        // 條碼取得：比對是否為相同病患
        if (clinicNo != null && !clinicNo.equalsIgnoreCase("again")) {
            if (scanPayInfoList.size() > 0) {
                // The first stored scan fixes the patient: a code with a different chart number is
                // rejected, and DialogHelper then calls afterNeedTheSameAlert by name.
                if (!scanPayInfoList.get(0).chartNo
                        .equalsIgnoreCase(chartNo)) {
                    // 非同一病患
                    new DialogHelper(M10_I03_Fee_List.this).creatAndDo(CCommon.getErrorMessage(
                            getApplicationContext(), "ErrUser",
                            getString(R.string.NeedTheSame)), "", "afterNeedTheSameAlert");
                    return;
                } else if (scanPayInfoList.get(0).lockYN
                        .equalsIgnoreCase("Y")) {
                    // 案件鎖定
                    String title = getResources().getString(R.string.ThisErr);
                    String content = getResources().getString(R.string.Present);
                    new DialogHelper(M10_I03_Fee_List.this).creat(title, CCommon.getErrorMessage(getApplicationContext(), "ErrUser", title + "，\n" + content));
                }
            }
            // 檢查是否已在繳費清單中
            for (int i = 0; i < scanPayInfoList.size(); i++) {
                if (scanPayInfoList.get(i).clinicNo
                        .equalsIgnoreCase(clinicNo)) {
                    alreadyHas = true;
                    break;
                }
            }
            if (alreadyHas) {
                // 已存在繳費清單
                new DialogHelper(M10_I03_Fee_List.this).creatAndDo(CCommon.getErrorMessage(
                        getApplicationContext(), "ErrUser",
                        getString(R.string.DontScanAgain))
                        , "", "afterAlreadyAlert");

                return;
            }
        }

        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = android.app.ProgressDialog.show(this, "",
                getString(R.string.loading), true);
        // Created on the main thread, so the layout work below runs there after the worker posts.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }

                // An error closes this screen with RESULT_OK and an "errMsg" extra for the caller
                // to show.
                if (myWebServices.strErrorID != null
                        && !myWebServices.strErrorID.equals("")) {
                    Intent intent = new Intent();
                    Bundle results = new Bundle();
                    results.putString("errMsg",
                            CCommon.getErrorMessage(M10_I03_Fee_List.this, "ErrUser",
                                    myWebServices.strErrMsg));
                    intent.putExtras(results);
                    M10_I03_Fee_List.this.setResult(RESULT_OK,
                            intent);
                    M10_I03_Fee_List.this.finish();
                } else {
                    // 若有取得資料
                    if (myPayInfoList.length > 0 && clinicNo == null
                            && strType == null
                            && !myPayInfoList[0].birthday
                            .equalsIgnoreCase(birthdayROC)) {
                        // 非同一病患
                        Intent intent = new Intent();
                        Bundle results = new Bundle();
                        results.putString("errMsg",
                                getString(R.string.birthErr));
                        intent.putExtras(results);
                        M10_I03_Fee_List.this.setResult(RESULT_OK,
                                intent);
                        M10_I03_Fee_List.this.finish();
                        return;
                    }

                    // An empty list also closes the screen with "errMsg". The check above reads
                    // item 0 only when the list is not empty, so it cannot fail on an
                    // empty list.
                    if (myPayInfoList.length == 0) {
                        Intent intent = new Intent();
                        Bundle results = new Bundle();
                        results.putString("errMsg",
                                getString(R.string.noDataFound));
                        intent.putExtras(results);
                        M10_I03_Fee_List.this.setResult(RESULT_OK,
                                intent);
                        M10_I03_Fee_List.this.finish();
                        return;
                    }

                    //正常繳款後，開啟流程詢繳時不新增
                    if (!alreadyHas)
                        checkAndAddFamily();


                    // TextView
                    String strPatientName = myPayInfoList[0].patientName;
                    // The patient name comes from the first record; the count covers every record,
                    // locked or not.
                    String strCountInfo = strPatientName
                            + getString(R.string.PaymentTotal)
                            + myPayInfoList.length
                            + getString(R.string.PaymentTotalRecord);
                    txtCountInfo.setText(strCountInfo);

                    // 預設為全選
                    String hasErr = "";
                    // Every unlocked row starts checked. For rows of 100 (unlocked), 200 (locked)
                    // and 50 (unlocked), hmChecked gets "0" and "2", iSum grows by 150 and iLock
                    // by 1.
                    for (int i = 0; i < myPayInfoList.length; i++) {
                        if (!myPayInfoList[i].lockYN
                                .equalsIgnoreCase("Y")) {
                            // hmChecked只放未鎖定的部分
                            hmChecked.put(String.valueOf(i), String.valueOf(i));
                            iSum += Integer
                                    .parseInt(myPayInfoList[i].payAmt);
                        } else {
                            if (!myPayInfoList[i].lockDecription
                                    .equalsIgnoreCase("")) {
                                // When several locked rows have descriptions, the last one seen is
                                // the one shown.
                                hasErr = myPayInfoList[i].lockDecription;
                            }
                            iLock += 1;
                        }
                    }

                    txtTotalDes.setText(Html
                            .fromHtml(getString(R.string.total)));
                    // 根據目前記錄數 (myPayInfoList.length) 顯示到 ListView
                    MyAdapter mAdapter = new MyAdapter(M10_I03_Fee_List.this);
                    myListView.setAdapter(mAdapter);

                    // The list height is set to fit every row, measured now that the adapter is
                    // attached.
                    setListViewHeightBasedOnChildren(myListView);
                    // A bank handed in by the caller is fetched so its fee enters the total.
                    if (strBankNo != null) {
                        bankChange(strBankNo);
                    }
                    setTotalAndBankFee();
                    // Locked rows are summed up in one alert, with the last lock description when
                    // there is one.
                    if (iLock > 0) {
                        String error = "您有" + String.valueOf(iLock) + "筆資料異常";
                        String content = getResources().getString(
                                R.string.Present);
                        if (hasErr.equalsIgnoreCase("")) {
                            new DialogHelper(M10_I03_Fee_List.this).creat(error, CCommon.getErrorMessage(getApplicationContext(), "ErrUser", content));
                        } else {
                            new DialogHelper(M10_I03_Fee_List.this).creat(error, CCommon.getErrorMessage(getApplicationContext(), "ErrUser", hasErr + "，\n" + content));
                        }
                    }
                }
            }
        };
        // The web calls run off the main thread; the handler is notified when they finish.
        new Thread() {
            @Override
            public void run() {
                // 取繳費清單
                if (clinicNo != null) {
                    if (!clinicNo.equalsIgnoreCase("again")) {
                        // The scanned code is fetched alone; the first record found decides the
                        // patient and is added to the stored scans.
                        myPayInfoList = myWebServices.GetPayInfo2(
                                M10_I03_Fee_List.this, hospitalID,
                                "", "", clinicNo, "", "N",
                                "zh-TW", payType);//取得繳費資訊2
                        if (myPayInfoList.length > 0) {
                            IDNumber = myPayInfoList[0].idNum;
                            birthday = myPayInfoList[0].birthday;
                            clinicNo = myPayInfoList[0].clinicNo;
                            scanPayInfoList.add(myPayInfoList[0]);
                        }

                        // The grown scan list is saved before display, so later scans and a
                        // reopened screen see it.
                        SharedPreferences myPrefer = getSharedPreferences(
                                "myScanFile", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = myPrefer
                                .edit();
                        try {
                            prefsEditor.putString("myScan",
                                    ObjectSerializer
                                            .serialize(scanPayInfoList));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        prefsEditor.apply();
                    }
                    // 再取一次
                    try {
                        // The screen shows every stored scan, not only the one just fetched.
                        myPayInfoList = scanPayInfoList
                                .toArray(new CPayInfo[scanPayInfoList
                                        .size()]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a clinic number the records are looked up by the patient's ID and
                    // birthday.
                    myPayInfoList = myWebServices.GetPayInfo2(
                            M10_I03_Fee_List.this, hospitalID, IDNumber,
                            birthday, "", "", "N",
                            "zh-TW", payType);//取得繳費資訊2
                }


                // 完成後呼叫 handler
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

        // The pay type row has its own listener in onCreate; these ids are the remaining buttons.
        switch (v.getId()) {

            case R.id.button_right_2: // 條碼自動填入病患資料
                btnScanCode();
                break;
            case R.id.btn_pay: // 立即繳款
                goConfirm();
                break;
            case R.id.button_back: // 返回
                cleanPayList();
                finish();
                break;
            case R.id.tr_m10i03_Bank:// 開啟選單畫面
                getBank();
                break;
            case R.id.txt_m10i03_precautions:// 開啟繳款注意事項頁面
                PaymentNotice();
                break;
        }
    }

    /**
     * Clears the whole "myScanFile" store, so the next visit starts with an empty scan list.
     */
    private void cleanPayList() {
        SharedPreferences myPrefer = getSharedPreferences(
                "myScanFile", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefer
                .edit();
        try {
            prefsEditor.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefsEditor.apply();
    }

    /**
     * Checks the network, then starts a QR scan whose result comes back through onActivityResult's
     * default branch.
     */
    private void btnScanCode() {
        if (!CCommon.haveInternet(getApplicationContext())) {
            // 設定警告窗格 不能連上網路的提示訊息
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    M10_I03_Fee_List.this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01",
                    dialog, "");
            return;
        }
        // Reset so the new code's duplicate check in getData starts from false.
        alreadyHas = false;
        // 呼叫掃瞄QR code功能
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setCameraId(0); // Use a specific camera of the device
        integrator.setOrientationLocked(true);
        integrator.initiateScan();
    }

    /**
     * ID number entered for Google Pay. Once set, goConfirm skips the prompt until a new pay type
     * choice clears it.
     */
    String mGooglePayIdCard = "";

    /**
     * Dispatches on payTypeSelectedStr once something is checked: Google Pay, credit card and
     * Taiwan Pay have their own branches, and anything else, including no choice yet, is the bank
     * path.
     */
    private void goConfirm() {
        // 若沒有勾選任何項目
        if (iSum <= 0) { // 沒有選擇繳款項目
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(M10_I03_Fee_List.this);
            dialog2.setMessage(R.string.PleaseSelectData);
            dialog2.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            dialog2.create();
            dialog2.show();
        } else {
            if (getString(R.string.PaymentGooglePay).equals(payTypeSelectedStr)) {
                // The ID from an earlier prompt is reused, so a retry goes straight to the token
                // request.
                if (mGooglePayIdCard != null && !mGooglePayIdCard.equals("")) {
                    requestGooglePayToken();
                    return;
                }
                DialogHelper.DialogListener listener = new DialogHelper.DialogListener() {
                    @Override
                    public void getEditTextListener(EditText editText) {
                        // The typed ID is trimmed and kept in mGooglePayIdCard before the token is
                        // requested.
                        mGooglePayIdCard = editText.getText().toString().trim();
                        requestGooglePayToken();//google pay token
                    }

                    @Override
                    public void onDismissListener() {
                    }
                };
                DialogHelper helper = new DialogHelper(this);
                helper.create(getString(R.string.PaymentIdNumberHint), "", null, getString(R.string.sure), (DialogInterface.OnClickListener) null, getString(R.string.cancel), listener, R.string.PaymentIdNumberHint, 1, 125);
            } else if (getString(R.string.PayCredit).equals(payTypeSelectedStr)) {
                // Both the ID and phone fields must be filled before the credit card request is
                // sent.
                final EditText id_number = findViewById(R.id.txt_id_number);
                final EditText phone = findViewById(R.id.txt_phone);
                String id_number_str = id_number.getText().toString().trim();
                String phone_str = phone.getText().toString().trim();
                if (id_number_str.equalsIgnoreCase("")) {
                    DialogHelper.staticSimpleDialog(this, -1, getString(R.string.PaymentIdNumberHint));
                    return;
                }
                if (phone_str.equalsIgnoreCase("")) {
                    DialogHelper.staticSimpleDialog(this, -1, getString(R.string.PaymentPhoneHint));
                    return;
                }
                showPayReadyDialog(id_number_str, phone_str);
            } else if (getString(R.string.PayTwPay).equals(payTypeSelectedStr)) {
                twPay("");
            } else {
                //勾選繳款注意事項
                if (!ck_precautions.isChecked()) {
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(M10_I03_Fee_List.this);
                    dialog2.setMessage(R.string.NotAgreePrecautions);
                    dialog2.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dialog2.create();
                    dialog2.show();
                    return;
                }
                //未選擇銀行
                if (strBankNo == null) {
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(M10_I03_Fee_List.this);
                    dialog2.setMessage(R.string.PleaseInputAccount);
                    dialog2.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dialog2.create();
                    dialog2.show();
                    return;
                }
                strBankAccount = editBankAccount.getText().toString()
                        .trim();
                if ("".equals(editBankAccount.getText().toString().trim())) {
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(M10_I03_Fee_List.this);
                    dialog2.setMessage(R.string.BankAccountError);
                    dialog2.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    dialog2.create();
                    dialog2.show();
                } else {
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(M10_I03_Fee_List.this);
                    dialog2.setTitle(getResources().getString(R.string.RealyPay));
                    // The confirmation shows the fee and total as setTotalAndBankFee last
                    // displayed them.
                    dialog2.setMessage(getResources().getString(R.string.bankFee) + txtBankFee.getText().toString() + "\n" + getResources().getString(R.string.totalFee) + txtTotal.getText().toString() + getResources().getString(R.string.yan));
                    dialog2.setPositiveButton(getResources().getString(R.string.sure),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 刪除家人繳費掃描清單
                                    SharedPreferences myPrefer = getSharedPreferences(
                                            "myScanFile",
                                            MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = myPrefer
                                            .edit();
                                    try {
                                        prefsEditor.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    prefsEditor.apply();
                                    // Set before goPay so the back key is ignored until
                                    // handlerPayment clears it.
                                    bPaying = true;
                                    goPay();
                                    // 刪除家人繳費掃描清單
                                    SharedPreferences myPrefer2 = getSharedPreferences(
                                            "myScanFile",
                                            MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor2 = myPrefer2
                                            .edit();
                                    try {
                                        prefsEditor2.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    prefsEditor2.apply();
                                }
                            });
                    dialog2.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    dialog2.create();
                    dialog2.show();
                }
            }
        }
    }

    private void showPayReadyDialog(final String idStr, final String phoneStr) {
        // The typed ID and phone go straight to the credit card request, with no confirmation
        // step.
        goCreditCardPay(idStr, phoneStr);
    }

    private void showPayReadyDialog2(final String idStr, final String phoneStr) {

        DialogHelper.staticCustomDialog(this, -1, R.string.Payment_Alert_01, null,
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goCreditCardPay(idStr, phoneStr);
                    }
                }, android.R.string.cancel, null, null);
    }

    /**
     * Joins the checked rows as "clinicNo:payAmt" pairs separated by commas; rows 0 (clinic A,
     * 100) and 2 (clinic C, 50) give "A:100,C:50" or "C:50,A:100", since HashMap order is not
     * fixed. With nothing checked it returns "".
     */
    private String generatePayList() {
        StringBuilder clinicNoList = new StringBuilder();
        // 勾選的繳費項目串接
        for (String val : hmChecked.keySet()) {
            Log.d("pay", val);
            if (!clinicNoList.toString().equalsIgnoreCase("")) {
                clinicNoList.append(",");
            }
            clinicNoList
                    .append(myPayInfoList[Integer.parseInt(val)].clinicNo);
            clinicNoList.append(":");
            clinicNoList
                    .append(myPayInfoList[Integer.parseInt(val)].payAmt);
        }
        return clinicNoList.toString();
    }

    /**
     * Requests credit card payment data on a worker thread and posts FLAG_PAYMENT_CREDITCARD,
     * after which handlerPayment opens the returned pay URL.
     */
    private void goCreditCardPay(final String id_number, final String phone_number) {
        mWebService = new CCallWebServices();
        myDialog = android.app.ProgressDialog.show(this, "",
                getString(R.string.PayAlert), true);
        bPaying = true;
        new Thread() {
            @Override
            public void run() {

                // IDNumber is the patient's ID from the records or extras; id_number is the one
                // typed on screen, and both are sent.
                mData = mWebService
                        .getCreditCardPaymentData(
                                M10_I03_Fee_List.this,
                                hospitalID,
                                "APP",
                                generatePayList(),
                                String.valueOf(iSum),
                                phone_number,
                                IDNumber,
                                id_number,
                                "zh-TW",
                                payType);

                // 完成後呼叫 handler
                handlerPayment.sendEmptyMessage(FLAG_PAYMENT_CREDITCARD);
            }
        }.start();
    }

    /**
     * go pay 繳費接口
     */
    protected void goPay() {
        mWebService = new CCallWebServices();
        myDialog = android.app.ProgressDialog.show(this, "",
                getString(R.string.PayAlert), true);
        new Thread() {
            @Override
            public void run() {
                // 勾選的繳費項目串接
                StringBuilder clinicNoList = new StringBuilder();
                for (String val : hmChecked.keySet()) {
                    Log.d("pay", val);
                    if (!clinicNoList.toString().equalsIgnoreCase("")) {
                        clinicNoList.append(",");
                    }
                    clinicNoList
                            .append(myPayInfoList[Integer.parseInt(val)].clinicNo);
                    clinicNoList.append(":");
                    clinicNoList
                            .append(myPayInfoList[Integer.parseInt(val)].payAmt);
                }

                // The fee and total are sent as the text currently on screen, and the result list
                // is read by handlerPayment's bank branch.
                myPayResultList = mWebService.GetPayment(
                        M10_I03_Fee_List.this, hospitalID, "APP",
                        clinicNoList.toString(),
                        txtBankFee.getText().toString(),
                        txtTotal.getText().toString(), strPayMedia, "",
                        IDNumber, strBankNo, strBankAccount, "zh-TW",
                        payType);

                // 完成後呼叫 handler
                handlerPayment.sendEmptyMessage(FLAG_PAYMENT_BANK);
            }
        }.start();
    }

    /**
     * 繳費後的動作
     */
    final void paymentOKdoFlurryAndSaveFamilyData() {
        // ----- 儲存使用者偏好設定
        // 儲存戶口名簿狀態
        // An ID without an entry (checkAndAddFamily skipped, alreadyHas was set) has no bank to keep.
        if (isSavePNA && hmFamily.containsKey(IDNumber)) { // 記住姓名 身分字號
            CFamilyInfo family = hmFamily.get(IDNumber);
            // Only non-empty bank values overwrite the saved ones, so a blank field keeps what was
            // stored before.
            if (strBankAccount != null && strBankAccount.length() > 0) {
                family.bankAccount = strBankAccount;
            }
            if (strBankNo != null && strBankNo.length() > 0) {
                family.bankNo = strBankNo;
            }
            if (strBankName != null && strBankName.length() > 0) {
                family.bankName = strBankName;
            }
            // The map is written back whole to "myFamilyFile".
            hmFamily.put(family.idNumber, family);
            SharedPreferences myPrefer = getSharedPreferences(
                    "myFamilyFile", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPrefer.edit();
            try {
                prefsEditor.putString("myFamily", ObjectSerializer
                        .serialize(hmFamily));
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefsEditor.apply();
        }

        // 啟動 M10_I06_Query
        Bundle bundle = new Bundle();
        try {

            // The record screen gets the full record list, but only the checked clinic numbers,
            // joined by commas and without amounts.
            bundle.putString("strMyPayInfoList", ObjectSerializer
                    .serialize(myPayInfoList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder clinicNoList = new StringBuilder();
        for (String val : hmChecked.keySet()) {
            if (!clinicNoList.toString().equalsIgnoreCase("")) {
                clinicNoList.append(",");
            }
            clinicNoList
                    .append(myPayInfoList[Integer.parseInt(val)].clinicNo);
        }
        bundle.putString("clinicNoList", clinicNoList.toString());
        bundle.putString("type", "A");
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("IDNumber", IDNumber);
        bundle.putString("Birthday", birthday);
        bundle.putString("Name", "");
        // payFlag "Y" tells the record screen it follows a payment.
        bundle.putString("payFlag", "Y");// 前面有做繳費才會有的
        bundle.putString("payType", payType);

        Intent intent = new Intent(M10_I03_Fee_List.this, M10_I06_Query.class);//繳款紀錄
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Checks the network, then opens the bank picker; its answer returns through onActivityResult
     * request code 200.
     */
    private void getBank() {

        // 防呆:若無網路連線
        if (!CCommon.haveInternet(getApplicationContext())) {
            // 設定警告窗格
            // 不能連上網路的提示訊息
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    M10_I03_Fee_List.this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01",
                    dialog, "");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        Intent intent = new Intent(M10_I03_Fee_List.this,
                M11_I05_Bank.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
    }

    /**
     * Reads PayViewer's result: a missing or "N" isSuccess is a failure, "Y" is a success, and any
     * other value shows nothing.
     */
    private void checkCreditResult(final Intent data) throws Exception {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            String isSuccess = bundle.getString("isSuccess");

            if (isSuccess == null || isSuccess.equals("N")) {
                String msg = bundle.getString("msg");
                // An empty message from the page is replaced by the generic failure or success
                // text.
                if (msg == null || msg.equals("")) {
                    msg = getString(R.string.PayFail);
                }
                DialogHelper.staticSimpleDialog(M10_I03_Fee_List.this, -1, msg);
            } else if (isSuccess.equals("Y")) {
                String msg = bundle.getString("msg");
                if (msg == null || msg.equals("")) {
                    msg = getString(R.string.PaySuccess);
                }
                // Confirming the success dialog opens the record screen through
                // paymentOKdoFlurryAndSaveFamilyData.
                DialogHelper.staticCustomDialog(M10_I03_Fee_List.this, -1, msg, null, R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paymentOKdoFlurryAndSaveFamilyData();
                    }
                }, -1, null, null);

            }
        }
    }

    @SuppressWarnings("deprecation")
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; cancelled screens are ignored.
        if (resultCode == RESULT_OK) {
            // Parsed before the switch because the default branch uses it to tell a scan result
            // from other codes.
            IntentResult result = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, data);
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            switch (requestCode) {
                // Any exception from reading the credit card result is shown to the user as text.
                case RESULT_VERIFY_PAY:
                    try {
                        checkCreditResult(data);
                    } catch (Exception e) {
                        DialogHelper.staticSimpleDialog(this, -1, e.toString());
                    }
                    break;
                case 200:
                    // 從銀行選擇畫面回來
                    strBankNo = bundle.getString("BankNo");
                    strBankName = bundle.getString("BankName");
                    // 將選擇的金融機構代號名字和繳款額度顯示在輸入欄位中
                    txtBank.setText(strBankName);
                    bankChange(strBankNo);
                    break;

                case 103:
                    // 從銀行選擇畫面回來
                    strBankNo = bundle.getString("BankNo");
                    strBankAccount = bundle.getString("BankAccount");
                    // 將選擇的金融機構代號名字和繳款額度顯示在輸入欄位中
                    txtBank.setText(strBankNo.substring(3, strBankNo.length()));
                    bankChange(strBankNo);
                    break;
                case 104:
                    break;

                default:
                    // A code of 8 or more characters opens a new instance of this screen for that
                    // scan; this one stays underneath.
                    if (result != null) {
                        // 回來的 Request Code
                        // Handle scan intent
                        String contents = data.getStringExtra("SCAN_RESULT");

                        // 防呆若取得的contents長度不足8 無資料
                        if (contents == null || contents.length() <= 7) {
                            Toast.makeText(M10_I03_Fee_List.this, R.string.PaymentScanNothing, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 把條碼內的病歷號碼一到八(chartNo)傳到繳費清單

                        Bundle myBundle = new Bundle();
                        myBundle.putString("hospitalID", hospitalID);
                        myBundle.putString("chartNo", contents
                                .substring(0, 8));
                        myBundle.putString("clinicNo", contents);
                        myBundle.putString("payType", payType);
                        // "S" marks the new screen as a scan, which shows its scan-next button.
                        myBundle.putString("type", "S");

                        Intent feeList = new Intent(M10_I03_Fee_List.this, M10_I03_Fee_List.class);

                        feeList.putExtras(myBundle);
                        startActivity(feeList);

                    }
            }
        }
    }

    /**
     * 設定總計與手續費
     */
    private void setTotalAndBankFee() {
        // iSum plus, on the bank path only, myBank.bankFee: iSum 1500 with a fee of "15" shows a
        // total of 1515 and a fee of 15, while any other pay type shows 1500 and 0.
        if (myBank == null)
            return;
        //如果選擇銀行另外計算手續費。
        txtTotal.setText(String.valueOf(iSum +
                (getString(R.string.PayBank).equals(payTypeSelectedStr) ? Integer.parseInt(myBank.bankFee) : 0)));
        txtBankFee.setText(String.valueOf(getString(R.string.PayBank).equals(payTypeSelectedStr) ? myBank.bankFee : 0));
    }

    /**
     * 改變金融機構 getbank
     */
    private void bankChange(final String strBkNo) {
        // Fetches the bank for this hospital on a worker thread; the handler updates the totals on
        // the main thread.
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = android.app.ProgressDialog.show(this, "",
                getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }

                if (!myWebServices.strErrorID.equals("")) {
                    DialogHelper.staticSimpleDialog(M10_I03_Fee_List.this, -1,
                            CCommon.getErrorMessage(getApplicationContext(), "ErrUser", myWebServices.strErrMsg));
                } else {
                    // 若有取得資料
                    if (myBank == null) {
                        strBankNo = "";
                        strBankName = "";
                        txtBank.setText("");
                        DialogHelper.staticSimpleDialog(M10_I03_Fee_List.this, -1, R.string.GetBankByHospital_Failed);
                    } else {
                        setTotalAndBankFee();
                    }
                }


            }
        };
        new Thread() {
            @Override
            public void run() {
                // 取銀行資料
                myBank = myWebServices.GetBankByHospital(
                        M10_I03_Fee_List.this, hospitalID, strBkNo,
                        "zh-TW", "");
                handler.sendEmptyMessage(0);

            }
        }.start();

    }


    /**
     * OnBackPressed
     */
    @Override
    public void onBackPressed() {

        // The back key does nothing while a bank or credit card payment is in flight.
        if (!bPaying) {
            super.onBackPressed();
        }
    }

    /**
     * Row views cached in each row's tag so recycled rows skip the lookups.
     */
    public final class ViewHolder {
        ImageView imgCheck;
        SingleLineTextView txtDate;
        SingleLineTextView txtDiv;
        SingleLineTextView txtDoctor;
        AutoResizeTextView txtSum;
        Button btnDetail;
    }

    /**
     * One row per record in myPayInfoList; the check state lives in hmChecked, iSum and each
     * record's isCheck, so getItem and getItemId are not used.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myPayInfoList != null ? myPayInfoList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m10_i03_fee_list_item, null);
                holder = new ViewHolder();

                holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_m10i03_imageCheck);
                holder.txtDate = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i03_item_date);
                holder.txtDiv = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i03_item_div);
                holder.txtDoctor = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i03_item_doctor);
                holder.txtSum = (AutoResizeTextView) convertView.findViewById(R.id.txt_m10i03_sum);
                holder.btnDetail = (Button) convertView.findViewById(R.id.btn_m10i03_detail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // payType "1" shows the visit date plus its session name; any other type shows the fee
            // period as a start~end range.
            if (payType.equalsIgnoreCase("1")) {
                String titleDate = CCommon.dateTaiwanFormat(getApplicationContext(),
                        myPayInfoList[position].opdDate, 0, 1);
                titleDate += myPayInfoList[position].opdTimeName;
                holder.txtDate.setText(titleDate);
            } else {
                String titleDate = CCommon.dateFormat(getApplicationContext(),
                        myPayInfoList[position].feesDate, 0)
                        + "~"
                        + CCommon.dateFormat(getApplicationContext(),
                        myPayInfoList[position].feeeDate, 0);
                holder.txtDate.setText(titleDate);
            }

            holder.txtDiv.setText(myPayInfoList[position].deptName);
            holder.txtDoctor.setText(myPayInfoList[position].doctorName);

            holder.txtSum.setText(myPayInfoList[position].payAmt);


            // The image's tag holds the drawable id that stands for the row state, and the click
            // listener reads the state from this tag.
            if (myPayInfoList[position].lockYN.equalsIgnoreCase("Y")) {
                holder.imgCheck.setTag(R.drawable.exclamation);
                holder.imgCheck.setImageResource(R.drawable.exclamation);
            } else {
                if (myPayInfoList[position].isCheck) {
                    holder.imgCheck.setTag(R.drawable.checkbox_check);
                } else {
                    holder.imgCheck.setTag(R.drawable.checkbox);
                }
            }

            holder.imgCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String val = String.valueOf(position);

                    // A locked row only shows its lock description and cannot be checked.
                    if ((Integer) holder.imgCheck.getTag() == R.drawable.exclamation) {
                        // 鎖定
                        String title = getResources().getString(R.string.ThisErr);

                        String content = getResources().getString(R.string.Present);
                        new DialogHelper(M10_I03_Fee_List.this).creat(title,
                                CCommon.getErrorMessage(getApplicationContext(), "ErrUser", myPayInfoList[position].lockDecription + "，\n" + content));
                    } else {
                        // 未繳款
                        if ((Integer) holder.imgCheck.getTag() == R.drawable.checkbox) {
                            holder.imgCheck.setImageResource(R.drawable.checkbox_check);
                            holder.imgCheck.setTag(R.drawable.checkbox_check);
                            myPayInfoList[position].isCheck = true;
                            if (!hmChecked.containsKey(val)) {
                                hmChecked.put(val, val);
                                iSum = iSum
                                        + Integer
                                        .parseInt(myPayInfoList[position].payAmt);

                            }
                        } else {
                            if (hmChecked.containsKey(val)) {
                                holder.imgCheck.setImageResource(R.drawable.checkbox);
                                holder.imgCheck.setTag(R.drawable.checkbox);
                                // 標註為未勾選
                                myPayInfoList[position].isCheck = false;
                                // 移除
                                hmChecked.remove(val);
                                iSum = iSum
                                        - Integer
                                        .parseInt(myPayInfoList[position].payAmt);
                            }
                        }
                    }
                    // The totals are refreshed after each click, including the bank fee when bank
                    // is chosen.
                    setTotalAndBankFee();
                    txtTotalDes.setText(Html.fromHtml(getString(R.string.total)));

                }
            });

            holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 檢視看診記錄明細按鈕
                    // 看診記錄明細
                    Bundle bundle = new Bundle();
                    bundle.putString("hospitalID", hospitalID);
                    bundle.putString("opdTimeName", myPayInfoList[position].opdTimeName);
                    bundle.putString("clinicNo", myPayInfoList[position].clinicNo);
                    bundle.putString("opdDate", myPayInfoList[position].opdDate);
                    bundle.putString("deptName", myPayInfoList[position].deptName);
                    bundle.putString("doctorName", myPayInfoList[position].doctorName);
                    bundle.putString("idNum", myPayInfoList[position].idNum);
                    bundle.putString("idNum_hidden", myPayInfoList[position].idNum_hidden);
                    bundle.putString("chartNo", myPayInfoList[position].chartNo);
                    bundle.putString("patientName", myPayInfoList[position].patientName);
                    bundle.putString("birthday", myPayInfoList[position].birthday);
                    bundle.putString("sex", myPayInfoList[position].sex);
                    bundle.putString("insuranceInfo", myPayInfoList[position].insuranceInfo);
                    bundle.putString("patientClass", myPayInfoList[position].patientClass);
                    bundle.putString("billRecNo", myPayInfoList[position].billRecNo);
                    bundle.putString("regAmt", myPayInfoList[position].regAmt);
                    bundle.putString("helPartAmt", myPayInfoList[position].helPartAmt);
                    bundle.putString("drugPartAmt", myPayInfoList[position].drugPartAmt);
                    // Account entries are flattened into numbered keys from row 1, as M10_I05 reads
                    // them: entry i gives "account" + (i + 1) + "0", "1" and "2".
                    bundle.putInt("a_count", myPayInfoList[position].account.length);

                    for (int i = 0; i < myPayInfoList[position].account.length; i++) {
                        bundle.putString("account" + String.valueOf(i + 1) + "0", myPayInfoList[position].account[i].Category);
                        bundle.putString("account" + String.valueOf(i + 1) + "1", myPayInfoList[position].account[i].NHIInsuranceAmt);
                        bundle.putString("account" + String.valueOf(i + 1) + "2", myPayInfoList[position].account[i].PatientOwnAmt);
                    }
                    bundle.putString("payAmt", myPayInfoList[position].payAmt);
                    bundle.putString("type", "B");

                    Intent intent = new Intent(M10_I03_Fee_List.this, M10_I05_Pay_Detail.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * 設定ListView高
     */
    @SuppressWarnings("deprecation")
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // get listview's adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The same view is passed back as convertView, so each row is measured in one reused
            // view.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than rows, hence the count minus one.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * 開啟繳款注意事項
     */
    private void PaymentNotice() {
        // Opens the payment notice screen for request code 107.
        Intent intent = new Intent(M10_I03_Fee_List.this, M10_I07_PayNotice.class);
        startActivityForResult(intent, 107);
    }

    /**
     * Hides the soft keyboard when Enter is pressed in the bank account field.
     */
    private class KeyBoardOnKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 如果使用者按下 Enter 鍵
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER) {

                // 取出 InputMethodManager （用來操作輸入法）
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // 強制隱藏軟鍵盤（輸入法）
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editBankAccount.getWindowToken(), 0);
                }
                // Returning true consumes the Enter key-down, so it is not also handled as input.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 加入個資權益說明後，要記住姓名、身分證字號時，要增加家人選項
     */
    private void checkAndAddFamily() {
        String tempBirthday = AppHelper.Companion.convertBirthday(birthday);
        //儲存使用者偏好設定
        SharedPreferences mySharedPreferences = getSharedPreferences("SaveUserData", MODE_PRIVATE);
        isSavePNA = mySharedPreferences.getBoolean("RemindCheck", true);

        SharedPreferences.Editor userEdit = mySharedPreferences.edit();
        // 若有啟動
        if (isSavePNA) {
            // 儲存戶口名簿狀態
            userEdit.putBoolean("RemindCheck", true);
            // The ID is saved upper-cased, with the birthday formatted as yyyy/MM/dd.
            userEdit.putString("RemindIDNumber", IDNumber.toUpperCase());
            userEdit.putString("RemindBirthday", CCommon.dateFormat(getApplicationContext(),
                    tempBirthday, "yyyy/MM/dd", 99));
        } else {
            // 儲存戶口名簿狀態
            userEdit.putBoolean("RemindCheck", false);
            userEdit.putString("RemindIDNumber", "");
            userEdit.putString("RemindBirthday", "");
        }
        userEdit.apply();


        //新增至家人清單
        CFamilyInfo family = hmFamily.get(IDNumber);
        if (family == null) {
            //家人清單中沒有就新增
            family = new CFamilyInfo();
            //名稱處理
            if (IDNumber.length() >= 7)
                family.name = IDNumber.substring(0, 3) + "****" + IDNumber.substring(7, IDNumber.length());
            else
                family.name = IDNumber;

            family.idNumber = IDNumber;
            family.birthday = tempBirthday;
            family.bankNo = "";
            family.bankName = "";
            family.bankAccount = "";
            family.authCode = "";
            family.isAuth = "N";
            //帶上預設的圖片
            ImageView im = new ImageView(this);
            im.setImageResource(R.drawable.payment_user);
            // The default user picture is stored as Base64; 101 leaves its size unchanged.
            family.photo = ResizePicAndConvertBase64(((BitmapDrawable) im.getDrawable()).getBitmap(), 101);

            // The new entry is saved at once, so later screens see it before any payment.
            hmFamily.put(family.idNumber, family);
            SharedPreferences myPrefer = getSharedPreferences("myFamilyFile", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPrefer.edit();
            try {
                prefsEditor.putString("myFamily", ObjectSerializer.serialize(hmFamily));
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefsEditor.apply();
        } else {
            //查詢是否已有存銀行資料，若有存就帶進來
            //資料等於空白就不塞進去
            if (!"".equals(family.bankNo) && !"".equals(family.bankName)) {
                strBankNo = family.bankNo;
            }
            if (!"".equals(family.bankName) && !"".equals(family.bankName)) {
                strBankName = family.bankName;
                txtBank.setText(family.bankName);
            }
            if (!"".equals(family.bankAccount)) {
                strBankAccount = family.bankAccount;
                editBankAccount.setText(family.bankAccount);
            }
        }
    }

    /**
     * 頭像依比例縮放轉成Base64，傳入101時不縮放
     */
    private String ResizePicAndConvertBase64(Bitmap bitmap, int Orientation) {
        //縮放比例預設
        float w = 1, h = 1;
        //指定寬度時要做縮放
        if (Orientation != 101) {
            //縮放比 = 設定長度 ÷ 圖長度
            w = (float) (Orientation) / bitmap.getWidth();
            h = (float) (Orientation) / bitmap.getWidth();
        }
        Matrix matrix = new Matrix();

        matrix.setScale(w, h);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }
    @Override
    protected int getLayout() {
        return R.layout.m10_i03_fee_list;
    }


    /**
     * Asks the Google Pay client for a final TWD total equal to iSum: 1500 becomes "1500". Nothing
     * happens without a client or when iSum is 0, and the token arrives through getPaymentToken.
     */
    private void requestGooglePayToken() {
        if (getMNCPGooglePay() == null)
            return;
        if (iSum != 0) {// 合計不能是零
            String price = String.valueOf(iSum);
            getMNCPGooglePay().requestPayment(
                    TransactionInfo.newBuilder()
                            .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                            .setTotalPrice(price)
                            .setCurrencyCode("TWD")
                            .build(),
                    991);
        }
    }

    /**
     * Written by the worker in googlePay and read by its handler.
     */
    private boolean isPaySucceeded = false;

    /**
     * Called with the Google Pay token; a null token is ignored, and any other is sent on by
     * googlePay.
     */
    @Override
    public void getPaymentToken(String paymentToken) {
        if (paymentToken != null)//6. Send this token to your processor
            googlePay(paymentToken);
    }

    /**
     * Sends the token with the checked list, iSum and the typed ID on a worker thread; the handler
     * shows success, leading to the record screen, or the web service's error text.
     */
    private void googlePay(String serverToken) {
        mWebService = new CCallWebServices();
        myDialog = android.app.ProgressDialog.show(this, "",
                getString(R.string.loading), true);

        final Handler mhandler = new Handler() {
            public void handleMessage(Message msg) {
                // 通知使用者己取得資料
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }

                if (isPaySucceeded) {
                    DialogHelper.staticCustomDialog(M10_I03_Fee_List.this, -1, getString(R.string.PaySuccess), null, R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paymentOKdoFlurryAndSaveFamilyData();
                        }
                    }, -1, null, null);
                } else {
                    DialogHelper.staticSimpleDialog(M10_I03_Fee_List.this, -1, CCommon.getErrorMessage(
                            getApplicationContext(), "ErrUser",
                            mWebService.strErrMsg));
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                isPaySucceeded = mWebService
                        .googlePay(
                                M10_I03_Fee_List.this,
                                hospitalID,
                                "APP",
                                generatePayList(),
                                String.valueOf(iSum),
                                serverToken,
                                mGooglePayIdCard,
                                "zh-TW",
                                payType);
                mhandler.sendEmptyMessage(0);
            }
        }.start();


    }

    /**
     * Requests Taiwan Pay data on a worker thread, then builds the payment page from the first
     * result and opens it in PayViewer; this path never calls paymentOKdoFlurryAndSaveFamilyData.
     */
    private void twPay(String phone) {
        final Handler mhandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 通知使用者己取得資料
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }

                switch (msg.what) {

                    case 1:
                        // A null response, a result other than "Y" or an empty result list each
                        // give a "no data" dialog, with the server's message when there is one.
                        if (cGetTaiwanPayInfo == null) {
                            String content = "無資料";
                            new DialogHelper(M10_I03_Fee_List.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", content));
                            return;
                        }
                        if (!"Y".equals(cGetTaiwanPayInfo.isSuccess())
                                || cGetTaiwanPayInfo.getResultList() == null
                                || cGetTaiwanPayInfo.getResultList().isEmpty()) {
                            String message = cGetTaiwanPayInfo.getMessage();
                            String content = "無資料";
                            if (!TextUtils.isEmpty(message)) {
                                content = message;
                            }
                            // 通知繳費結果
                            new DialogHelper(M10_I03_Fee_List.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", content));
                        } else {
                            try {
                                CGetTaiwanPayInfo.ResultList item = cGetTaiwanPayInfo.getResultList().get(0);
                                // The transaction result URL is stored through TWPay and also
                                // passed to PayViewer as "infoUrl".
                                TWPay.setTransResUrl(M10_I03_Fee_List.this, item.getTransResUrl());
                                String payHtml = TWPay.getHTML(
                                        item.getQrCodeName(),
                                        item.getNoticeNbr(),
                                        item.getTxnType(),
                                        item.getOrderId(),
                                        String.valueOf(iSum),
                                        item.getSecureCode(),
                                        item.getTransDate(),
                                        item.getAcqBank(),
                                        item.getMerchantId(),
                                        item.getTerminalId(),
                                        item.getFeeRefId(),
                                        item.getParamVerifyCode(),
                                        item.getEncryBaseCode());
                                Bundle bundle = new Bundle();
                                bundle.putString("isURL", "Y");
                                bundle.putString("infoUrl", item.getTransResUrl());
                                bundle.putString("html", payHtml);

                                Intent intent = new Intent(M10_I03_Fee_List.this, PayViewer.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any exception while building the page is shown as text instead
                                // of opening PayViewer.
                                new DialogHelper(M10_I03_Fee_List.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", e.toString()));
                            }
                        }
                        break;
                }
            }
        };
        // The shared progress dialog is reused when present, created when null, and shown only if
        // not already showing.
        if (myDialog == null) {
            myDialog = new android.app.ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        }
        if (!myDialog.isShowing()) {
            myDialog.setTitle(getString(R.string.loading));
            myDialog.show();
        }

        new Thread() {
            @Override
            public void run() {

                // Sends the checked list, iSum, phone, ID and birthday, and stores the answer in
                // cGetTaiwanPayInfo for the handler.
                cGetTaiwanPayInfo = CCallWebServices
                        .getTaiwanPayInfo(
                                M10_I03_Fee_List.this,
                                hospitalID,          //醫院ID
                                "APP",
                                generatePayList(),           //案件清單
                                String.valueOf(iSum),                //訂單金額
                                phone,         //訂單電話
                                IDNumber,                //訂單身分證字號
                                birthday,                //訂單生日
                                "zh-TW",                //語系
                                payType);
                // 完成後呼叫 handler
                mhandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Written by the Taiwan Pay worker and read by its handler.
     */
    CGetTaiwanPayInfo cGetTaiwanPayInfo;
}
