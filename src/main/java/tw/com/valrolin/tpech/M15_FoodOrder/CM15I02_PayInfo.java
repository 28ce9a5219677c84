/*
 * Activity screen for paying hospital food orders: it receives order items from the starting
 * intent, asks the WS603 service for the amount due and per-item details, and lists them. The user
 * picks a payment type (bank debit, credit card, Google Pay when available, or TWPay), passes
 * per-type checks and confirms in a dialog; then doPayment calls the matching payment service.
 * Each service call runs on a worker thread and reports back through a Handler, which updates the
 * UI, shows errors or opens the finish or viewer screen. payTypeSelectedStr, iSum, myOdrDataAry
 * and myPayInfoData are shared by all of these steps, and doWS603 must finish before any payment
 * is made.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wallet.TransactionInfo;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsGooglePay;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsPayInfoData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsPaymentData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsTaiwanPayInfo;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.COdrData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.COdrData4Json;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CPayDataByCreditCard;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.AutoResizeTextView;
import tw.com.valrolin.tpech.paymentActive.BaseGooglePayActivity;
import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.paymentActive.M10_I03_Fee_List;
import tw.com.valrolin.tpech.paymentActive.M11_I05_Bank;
import tw.com.valrolin.tpech.paymentActive.PayViewer;
import tw.com.valrolin.tpech.paymentActive.dataclass.CBank;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CGetTaiwanPayInfo;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.TWPay;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

/**
 * 費用試算(付款頁)
 */
public class CM15I02_PayInfo extends BaseGooglePayActivity implements OnClickListener {


    /**
     * List of order items; it gets its adapter only after WS603 returns, because the rows read
     * myPayInfoData.
     */
    private ListView myListView;
    /**
     * Single shared progress dialog. showProgressDialog reuses it, hideProgressDialog dismisses
     * and nulls it, and bankChange assigns it directly.
     */
    private ProgressDialog progressDialog;

    private String hospitalID;
    private String hospitalName;
    private String patNo;
    private String strBankNo;
    /**
     * Amount due, parsed from WS603's needToPayAmount. It is sent as text to every payment
     * service, shown in the total fields, and a zero value stops the Google Pay request.
     */
    private int iSum;
    private String strBankAccount;
    private String strBankName;
    private String IDNumber;


    private COdrData[] myOdrDataAry;          // 存要 call webservice 是個別的訂單細項資料集合
    /**
     * Result of the bank payment (WS606) or Google Pay (WS612) call; the finish screen gets its
     * first element's orderId.
     */
    private CFmsPaymentData[] myFmsPaymentData;
    /**
     * Result of WS607. The first element's payUrl opens the card viewer, and its orderID goes to
     * the finish screen on success.
     */
    private CPayDataByCreditCard[] myPayDataByCreditCard;
    /**
     * WS603 result. Its dataList is read by position next to myOdrDataAry, so both arrays are
     * expected to have the same length and order.
     */
    private CFmsPayInfoData myPayInfoData;
    private COdrData4Json[] myOdrDataAry4Json;  // 存訂單細項資料 for call webservice
    private CheckBox ck_precautions;
    /**
     * Bank chosen for debit payment; its bankFee is shown only while the bank type is selected.
     */
    private CBank myBank;

    /**
     * Flag values match dialog item positions, so payTypeSelected, which stores the clicked index,
     * lines up with them for the first three entries.
     */
    private static final int FLAG_PAYMENT_BANK = 0;
    private static final int FLAG_PAYMENT_CREDITCARD = 1;
    private static final int FLAG_PAYMENT_GooglePay = 2;
    /**
     * Index checked in the pay-type dialog, so reopening the dialog shows the last choice. All
     * payment branching uses payTypeSelectedStr instead.
     */
    private int payTypeSelected = FLAG_PAYMENT_BANK;
    /**
     * Label of the chosen payment type. Every branch compares it with string resources, so it must
     * equal one of PayBank, PayCredit, PaymentGooglePay or PayTwPay to trigger anything.
     */
    private String payTypeSelectedStr = "";

    /**
     * Request code for the credit-card viewer; onActivityResult sends this code to
     * checkCreditResult.
     */
    private static final int RESULT_VERIFY_PAY = 13;
    private AutoResizeTextView txtBank;

    /**
     * ID number entered for Google Pay. It is cleared on every pay-type change, so the prompt
     * appears again after switching.
     */
    private String mGooglePayIdCard = "";

    @Override
    protected int getLayout() {
        // Layout inflated by the base activity for this screen.
        return R.layout.m15i02_activity_payinfo;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.pay_hospital_food);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default label is the first PaymentType entry, which fits the dialog's default
        // checked index of 0.
        String[] payTypeArray = getResources().getStringArray(R.array.PaymentType);
        // Guards only against null; the array is also assumed to have at least one entry.
        if (null != payTypeArray) {
            payTypeSelectedStr = payTypeArray[0];
        }

        // Order matters: doWS603 reads hospitalID, patNo and myOdrDataAry set by getBundle, and
        // its handler uses views bound in initUI.
        getBundle();
        initUI();
        doWS603();
    }

    private void getBundle() {
        // The starting intent must carry extras; every value below is read from them.
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        patNo = bundle.getString("patNo");
        // The order array must be present, because doWS603, the adapters and every payment thread
        // use its length.
        myOdrDataAry = (COdrData[]) bundle.getSerializable("OdrDataAry");
        IDNumber = bundle.getString("IDNumber");
    }

    private void initUI() {
        myListView = findViewById(R.id.lst_m15i02_data);
        AutoResizeTextView txtPayData = findViewById(R.id.txt_pay_type);
        // Passes the tapped view so the dialog can write the chosen label into it.
        txtPayData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeDialog(v);
            }
        });

        // An empty bank object lets setTotalAndBankFee show the total and a default fee before any
        // bank is picked.
        myBank = new CBank();
        txtBank = findViewById(R.id.txt_m15i02_Bank);
        // strBankNo is assigned only in onActivityResult, so on first creation this lookup is
        // skipped.
        if (strBankNo != null) {
            bankChange(strBankNo);
        }

        TableRow tr_Bank = findViewById(R.id.tr_m15i02_Bank);
        // The bank row and send button go through this activity's onClick switch.
        tr_Bank.setOnClickListener(this);

        Button btnStep1 = findViewById(R.id.btn_m15i02_SendOrderStep1);
        btnStep1.setOnClickListener(this);

        // Its checked state is read in chkPayment; bank payment is refused until it is ticked.
        ck_precautions = findViewById(R.id.ck_m10i03_precautions);
        ck_precautions.setOnClickListener(this);

        View btnBack = findViewById(R.id.button_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CM15I02_PayInfo.this.finish();
            }
        });

    }

    /**
     * Copies each order item's code, take date and amount into myOdrDataAry4Json, serialises them
     * with Gson, and calls WS603 on a worker thread. On success the handler sets iSum, refreshes
     * the totals and attaches the list adapter. myOdrDataAry4Json stays filled for
     * doPaymentCreditCard to reuse.
     */
    private void doWS603() {
        final CFmsPayInfoData myWebServices = new CFmsPayInfoData();
        showProgressDialog("資料查詢中...");
        // Created during onCreate on the main thread, so the no-argument Handler is bound to the
        // main Looper and handleMessage can touch views.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A non-empty error message means failure; the handler returns before reading
                // myPayInfoData, and the list stays without an adapter.
                if (!myWebServices.strWSErrMsg.equals("")) {
                    Log.d("Error", myWebServices.strWSErrMsg);
                    Toast.makeText(CM15I02_PayInfo.this, myWebServices.strWSErrMsg, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    return;
                }
                for (int i = 0; i < myPayInfoData.dataList.length; i++) {
                    Log.d("odrName", myPayInfoData.dataList[i].odrName);
                }
                // needToPayAmount must be integer text, for example "350" gives 350; other text
                // makes Integer.valueOf throw NumberFormatException.
                iSum = Integer.valueOf(myPayInfoData.needToPayAmount);
                setTotalAndBankFee();
                // The adapter is attached only here because its rows read myPayInfoData.dataList,
                // which exists only after a successful call.
                CM15I02_PayInfo.this.myListView.setAdapter(new MyAdapter(CM15I02_PayInfo.this));

                hideProgressDialog();
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // One JSON element per order item, in the same order as myOdrDataAry.
                myOdrDataAry4Json = new COdrData4Json[myOdrDataAry.length];
                for (int i = 0; i < myOdrDataAry.length; i++) {
                    COdrData4Json d = new COdrData4Json();
                    d.odrCode = myOdrDataAry[i].odrCode;
                    d.takeDate = myOdrDataAry[i].takeDate;
                    d.amount = myOdrDataAry[i].amount;
                    myOdrDataAry4Json[i] = d;
                }

                String json = gson.toJson(myOdrDataAry4Json);
                Log.d("Json", json);

                // This blocking call runs off the UI thread. The field is assigned before the
                // message is sent, so the handler sees the result.
                myPayInfoData = myWebServices.WS603GetFmsPayInfo(hospitalID, patNo, json);
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();

    }

    /**
     * Shows the dialog with a blank title.
     */
    protected void showProgressDialog(String content) {
        showProgressDialog("", content);
    }

    /**
     * Creates and shows the dialog only when none is held; otherwise it just changes the message.
     * title must be non-null because it is trimmed.
     */
    protected void showProgressDialog(String title, String content) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            if (!title.trim().equals("")) {
                progressDialog.setTitle(title);
            }
            progressDialog.setMessage(content);
            // Touches outside the dialog do not dismiss it, so the user waits for the handler to
            // hide it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage(content);
        }
    }

    /**
     * Nulling the field makes the next showProgressDialog build a new dialog instead of updating
     * one that was dismissed.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the items from the PaymentType array and appends the Google Pay label only when
     * getMGooglePayIsReady is true. The label is stored alongside the index because the list
     * length changes with readiness.
     */
    private void showPayTypeDialog(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyTheme);
        dialog.setTitle(R.string.PaymentPayType2);

        Resources res = getResources();
        String[] paymentTypes = res.getStringArray(R.array.PaymentType);
        ArrayList<String> paymentTypeList = new ArrayList<>(Arrays.asList(paymentTypes));
        if (getMGooglePayIsReady()) {
            paymentTypeList.add(getString(R.string.PaymentGooglePay));
        }
        paymentTypes = paymentTypeList.toArray(new String[0]);

        final ArrayList<String> choiceItems = new ArrayList<>(Arrays.asList(paymentTypes));
        // The current index is pre-checked. Choosing an item resets the Google Pay ID, stores the
        // index and label, updates the tapped text and switches the visible input rows.
        dialog.setSingleChoiceItems(choiceItems.toArray(new String[0]), payTypeSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGooglePayIdCard = "";
                payTypeSelected = which;
                payTypeSelectedStr = choiceItems.get(which);

                if (null != v && v instanceof TextView) {
                    ((TextView) v).setText(choiceItems.get(which));
                }
                dialog.dismiss();

                setPayTypeView(payTypeSelectedStr);
            }
        });

        dialog.create().show();
    }

    /**
     * Maps a flag to row visibility and refreshes totals; the bank flag shows the bank, account
     * and privacy rows, and the credit flag shows the ID and phone rows.
     */
    private void setPayTypeView(int payTypeSelected) {
        switch (payTypeSelected) {
            case FLAG_PAYMENT_BANK:
                findViewById(R.id.tr_m15i02_Bank).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_account).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_id_number).setVisibility(View.GONE);
                findViewById(R.id.tr_phone).setVisibility(View.GONE);
                findViewById(R.id.layout_privacy_policy).setVisibility(View.VISIBLE);
                break;
            case FLAG_PAYMENT_CREDITCARD:
                findViewById(R.id.tr_id_number).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_phone).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_m15i02_Bank).setVisibility(View.GONE);
                findViewById(R.id.tr_account).setVisibility(View.GONE);
                findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
                break;
            case FLAG_PAYMENT_GooglePay:
                findViewById(R.id.tr_id_number).setVisibility(View.GONE);
                findViewById(R.id.tr_phone).setVisibility(View.GONE);
                findViewById(R.id.tr_m15i02_Bank).setVisibility(View.GONE);
                findViewById(R.id.tr_account).setVisibility(View.GONE);
                findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
                break;
        }

        setTotalAndBankFee();
    }

    /**
     * Matches the label against string resources. Bank shows the bank, account and privacy-policy
     * rows; credit card shows ID and phone; Google Pay and TWPay hide them all. An unknown label
     * leaves visibility as it was but still refreshes the totals.
     */
    private void setPayTypeView(String payTypeStr) {
        if (getString(R.string.PayBank).equals(payTypeStr)) {
            findViewById(R.id.tr_m15i02_Bank).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_account).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_id_number).setVisibility(View.GONE);
            findViewById(R.id.tr_phone).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.VISIBLE);
        } else if (getString(R.string.PayCredit).equals(payTypeStr)) {
            findViewById(R.id.tr_id_number).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_m15i02_Bank).setVisibility(View.GONE);
            findViewById(R.id.tr_account).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
        } else if (getString(R.string.PaymentGooglePay).equals(payTypeStr)) {
            findViewById(R.id.tr_id_number).setVisibility(View.GONE);
            findViewById(R.id.tr_phone).setVisibility(View.GONE);
            findViewById(R.id.tr_m15i02_Bank).setVisibility(View.GONE);
            findViewById(R.id.tr_account).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
        } else if (getString(R.string.PayTwPay).equals(payTypeStr)) {
            findViewById(R.id.tr_id_number).setVisibility(View.GONE);
            findViewById(R.id.tr_phone).setVisibility(View.GONE);
            findViewById(R.id.tr_m15i02_Bank).setVisibility(View.GONE);
            findViewById(R.id.tr_account).setVisibility(View.GONE);
            findViewById(R.id.layout_privacy_policy).setVisibility(View.GONE);
        }

        setTotalAndBankFee();
    }

    /**
     * Writes iSum as the total and the bank fee only for the bank type, otherwise 0. For example,
     * iSum 350 with bankFee 10 shows 350 and 10, because the fee is not added to the total.
     */
    private void setTotalAndBankFee() {
        // myBank is null before initUI runs and after a failed lookup; in both cases the fields
        // are left unchanged.
        if (myBank == null) {
            return;
        }

        TextView txtTotal = findViewById(R.id.txt_m15i02_total_fee);
        txtTotal.setText(String.valueOf(iSum));

        TextView txtBankFee = findViewById(R.id.txt_m15i02_bank_fee);
        txtBankFee.setText(
                String.valueOf(getString(R.string.PayBank).equals(payTypeSelectedStr) ? myBank.bankFee : 0)
        );
    }

    /**
     * Looks up the chosen bank for this hospital on a worker thread, using "zh-TW", and refreshes
     * the fee when it succeeds. A failure shows a message; a null result also clears the bank
     * selection.
     */
    private void bankChange(String strBkNo) {
        final CCallWebServices myWebServices = new CCallWebServices();
        // Stores a new dialog in the shared field directly, replacing any earlier reference; the
        // handler dismisses and nulls it.
        progressDialog = ProgressDialog.show(CM15I02_PayInfo.this, "", getString(R.string.loading), true);

        final Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                //關閉ProgressDialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;

                // A non-empty strErrorID means the service failed; the message is shown under the
                // "ErrUser" key and the earlier bank text is kept.
                if (!myWebServices.strErrorID.equals("")) {
                    DialogHelper.staticSimpleDialog(CM15I02_PayInfo.this, -1,
                            CCommon.getErrorMessage(getApplicationContext(), "ErrUser", myWebServices.strErrMsg));
                } else if (myBank == null) {
                    strBankNo = "";
                    strBankName = "";
                    txtBank.setText("");
                    DialogHelper.staticSimpleDialog(CM15I02_PayInfo.this, -1, R.string.GetBankByHospital_Failed);
                } else {
                    setTotalAndBankFee();
                }
            }

        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Replaces myBank with the result, which may be null; the handler checks for that.
                myBank = myWebServices.GetBankByHospital(CM15I02_PayInfo.this, hospitalID, strBkNo, "zh-TW", "");
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();

    }

    /**
     * Only the bank row and the send button act; other views, including the precautions checkbox,
     * fall to default.
     */
    @Override
    public void onClick(View v) {
        // 判斷是哪個元件被按
        switch (v.getId()) {

            case R.id.tr_m15i02_Bank:
                getBank();
                break;
            case R.id.btn_m15i02_SendOrderStep1:
                chkPayment();
                break;
            default:
                break;
        }
    }

    /**
     * Checks inputs for the chosen type, then opens the confirmation dialog. Bank needs the
     * precautions box ticked, a chosen bank and a non-blank account; credit card goes to
     * chkCreditCard; Google Pay and TWPay need nothing. Each failed check shows a dialog and stops
     * there.
     */
    private void chkPayment() {
        if (getString(R.string.PayBank).equals(payTypeSelectedStr)) {
            EditText edt_m15i02_account_id = findViewById(R.id.edt_m15i02_account_id);
            if (!ck_precautions.isChecked()) {
                DialogHelper.staticSimpleDialog(this, -1, getString(R.string.NotAgreePrecautions));
            } else if (TextUtils.isEmpty(strBankNo)) {
                DialogHelper.staticSimpleDialog(this, -1, getString(R.string.PleaseInputAccount));
            } else {
                // The typed account replaces any account stored by request 103, so the text field
                // is what is sent to WS606.
                strBankAccount = edt_m15i02_account_id.getText().toString().trim();
                if ("".equals(edt_m15i02_account_id.getText().toString().trim())) {
                    DialogHelper.staticSimpleDialog(this, -1, getString(R.string.BankAccountError));
                } else {
                    showDialogcheck();
                }
            }
        } else if (getString(R.string.PayCredit).equals(payTypeSelectedStr)) {
            chkCreditCard();
        } else if (getString(R.string.PaymentGooglePay).equals(payTypeSelectedStr)) {
            showDialogcheck();
        } else if (getString(R.string.PayTwPay).equals(payTypeSelectedStr)) {
            showDialogcheck();
        }

    }


    /**
     * Runs after confirmation. If no ID is held yet it prompts for one and requests the token once
     * it is entered; otherwise it requests the token at once. The token comes back in
     * getPaymentToken.
     */
    private void doGooglePay() {

        if ((mGooglePayIdCard == null) || mGooglePayIdCard.equals("")) {
            DialogHelper.DialogListener dialogListener = new DialogHelper.DialogListener() {

                @Override
                public void onDismissListener() {
                    //no use
                }

                @Override
                public void getEditTextListener(EditText view) {

                    // Stored before the request so googlePay can send it to WS612 with the token.
                    mGooglePayIdCard = view.getText().toString().trim();
                    requestGooglePayToken();
                }

            };
            DialogHelper dialogHelper = new DialogHelper(CM15I02_PayInfo.this);
            dialogHelper.create(getString(R.string.PaymentIdNumberHint), "", null, getString(R.string.sure), null, getString(R.string.cancel), dialogListener, R.string.PaymentIdNumberHint, 1, 125);

        } else {
            requestGooglePayToken();
        }
    }

    /**
     * Both the ID number and phone fields must be non-blank after trimming before the confirmation
     * dialog opens.
     */
    private void chkCreditCard() {
        // 檢查身分證號碼輸入欄不能為空值
        EditText mIdNumber = findViewById(R.id.txt_id_number);
        EditText mPhone = findViewById(R.id.txt_phone);
        String idNumber = mIdNumber.getText().toString().trim();
        String phoneNumber = mPhone.getText().toString().trim();

        if (idNumber.equalsIgnoreCase("")) {
            DialogHelper.staticSimpleDialog(this, -1, getString(R.string.PaymentIdNumberHint));
        } else if (phoneNumber.equalsIgnoreCase("")) {
            DialogHelper.staticSimpleDialog(this, -1, getString(R.string.PaymentPhoneHint));
        } else {
            showDialogcheck();
        }

    }

    /**
     * Dispatches on the same labels as chkPayment. It is reached only from the confirmation
     * dialog's positive button, so checks have already passed.
     */
    private void doPayment() {
        if (getString(R.string.PayBank).equals(payTypeSelectedStr)) {
            doPaymentBank();
        } else if (getString(R.string.PayCredit).equals(payTypeSelectedStr)) {
            doPaymentCreditCard();
        } else if (getString(R.string.PaymentGooglePay).equals(payTypeSelectedStr)) {
            doGooglePay();
        } else if (getString(R.string.PayTwPay).equals(payTypeSelectedStr)) {
            // TWPay is started with an empty type argument.
            twPay("");
        }
    }

    /**
     * Calls WS607 on a worker thread with the order JSON, iSum, phone and typed ID. On success it
     * opens PayViewer with the returned URL for a result; the outcome comes back through
     * onActivityResult to checkCreditResult.
     */
    private void doPaymentCreditCard() {
        final CPayDataByCreditCard myWebServices = new CPayDataByCreditCard();
        showProgressDialog("資料查詢中...");
        //UI控制
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!myWebServices.strWSErrMsg.equals("")) {
                    Log.d("Error", myWebServices.strWSErrMsg);
                    DialogHelper.staticSimpleDialog(CM15I02_PayInfo.this, -1, myWebServices.strWSErrMsg);
                    hideProgressDialog();
                    return;
                }
                hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("isURL", "Y");
                bundle.putString("title", getString(R.string.PaymentTitle_Credit));
                // Only the first element of the result is used, so a successful call must return
                // at least one entry.
                bundle.putString("URL", myPayDataByCreditCard[0].payUrl);
                Intent intent = new Intent(CM15I02_PayInfo.this, PayViewer.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT_VERIFY_PAY);

            }
        };
        //背景程式
        Thread thread = new Thread() {
            @Override
            public void run() {
                // call webservice
                Gson gson = new Gson();
                // Reuses myOdrDataAry4Json as filled by doWS603 or a later payment call instead of
                // rebuilding it.
                String json = gson.toJson(myOdrDataAry4Json);

                // Reads the same fields that chkCreditCard checked just before the confirmation.
                EditText mIdNumber = findViewById(R.id.txt_id_number);
                EditText mPhone = findViewById(R.id.txt_phone);
                String idNumber = mIdNumber.getText().toString().trim();
                String phoneNumber = mPhone.getText().toString().trim();

                // Sends both the ID number from the starting intent and the one typed on screen.
                myPayDataByCreditCard = myWebServices.WS607GetFmsCreditCardPaymentData(hospitalID, IDNumber, patNo, json, String.valueOf(iSum), phoneNumber, idNumber);
                Log.d("strWSErrMsg", myWebServices.strWSErrMsg);
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Rebuilds the order JSON and calls WS606 with the bank code and account on a worker thread.
     * On success a completion dialog opens the finish screen with the order data and the first
     * orderId.
     */
    private void doPaymentBank() {
        final CFmsPaymentData myWebServices = new CFmsPaymentData();

        showProgressDialog("資料查詢中...");
        //UI控制
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On failure the handler shows the service message and returns, so
                // myFmsPaymentData is not read.
                if (!myWebServices.strWSErrMsg.equals("")) {
                    Log.d("Error", myWebServices.strWSErrMsg);
                    DialogHelper.staticSimpleDialog(CM15I02_PayInfo.this, -1, myWebServices.strWSErrMsg);
                    hideProgressDialog();
                    return;
                }
                hideProgressDialog();

                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CM15I02_PayInfo.this);
                dialog.setTitle("繳費完成");
                dialog.setMessage("繳費完成");
                dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalID", hospitalID);
                        bundle.putString("hospitalName", hospitalName);
                        bundle.putString("patNo", patNo);
                        bundle.putSerializable("OdrDataAry", myOdrDataAry);
                        bundle.putSerializable("myPayInfoData", myPayInfoData);
                        // Reads the first payment record, so WS606 must return at least one entry
                        // on success.
                        bundle.putString("orderId", myFmsPaymentData[0].orderId);
                        bundle.putString("iSum", String.valueOf(iSum));
                        Intent intent = new Intent(CM15I02_PayInfo.this, CM15I03_Finish_Order.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                dialog.create();
                dialog.show();
            }
        };

        //背景程式
        Thread thread = new Thread() {
            @Override
            public void run() {
                // call webservice
                Gson gson = new Gson();

                myOdrDataAry4Json = new COdrData4Json[myOdrDataAry.length];
                for (int i = 0; i < myOdrDataAry.length; i++) {
                    COdrData4Json d = new COdrData4Json();
                    d.odrCode = myOdrDataAry[i].odrCode;
                    d.takeDate = myOdrDataAry[i].takeDate;
                    d.amount = myOdrDataAry[i].amount;
                    myOdrDataAry4Json[i] = d;

                }

                String json = gson.toJson(myOdrDataAry4Json);

                // strBankNo and strBankAccount come from the bank picker and the account field
                // checked in chkPayment.
                myFmsPaymentData = myWebServices.WS606FmsPayment(hospitalID, IDNumber, patNo, json, String.valueOf(iSum), strBankNo, strBankAccount);
                Log.d("strWSErrMsg", myWebServices.strWSErrMsg);
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    // -------- 設定交易訂單確認
    private void showDialogcheck() {
        // Builds the order confirmation dialog from myPayInfoData rows and iSum. The fee row is
        // shown only for the bank type. Confirming calls doPayment; cancel only closes the dialog.
        android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.m15i02_dlg_payment_check, null);

        ListView lstOrderList = layout.findViewById(R.id.lst_m15i02_dlg_order_list);
        // Rows come from WS603 data, not from the order array passed in.
        lstOrderList.setAdapter(new MyAdapterPaymentCheck(this));
        TextView txtTotal = layout.findViewById(R.id.txt_m15i02_dlg_price_total); //總金額
        LinearLayout llBankFee = layout.findViewById(R.id.ll_m15i02_dlg_bank_fee); //手續費
        if (getString(R.string.PayBank).equals(payTypeSelectedStr)) {
            llBankFee.setVisibility(View.VISIBLE);
        } else {
            llBankFee.setVisibility(View.GONE);
        }
        txtTotal.setText(String.valueOf(iSum));

        builder.setView(layout);

        builder.setTitle("訂單確認");
        builder.setPositiveButton("確定繳費", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doPayment();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create();
        builder.show();

    }

    // 設定交易訂單確認------結束

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Shows one row per myOdrDataAry entry: date, name and amount from the order, and unit
         * from the WS603 row at the same position.
         */
        public MyAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // The row count comes from the order array while the unit is read from dataList by the
            // same index, so dataList must be at least as long.
            return myOdrDataAry.length;
        }

        @Override
        public Object getItem(int position) {
            // The position is returned in place of an item; callers get no data object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and caches its text views in a
            // ViewHolder tag to avoid repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m15i02_row_odr_item, null);


                holder = new ViewHolder();
                holder.txtOdrName = convertView.findViewById(R.id.txt_m15i02_row_ordname);
                holder.txtAmount = convertView.findViewById(R.id.txt_m15i02_row_amount);
                holder.txtDate = convertView.findViewById(R.id.txt_m15i02_row_date);
                holder.txtUnit = convertView.findViewById(R.id.txt_m15i02_row_unit);
                holder.txtDateDesc = convertView.findViewById(R.id.txt_m1502_row_date_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtDate.setText(TWDateDisplay(myOdrDataAry[position].takeDate));
            holder.txtOdrName.setText(myOdrDataAry[position].odrName);
            holder.txtAmount.setText(String.valueOf(myOdrDataAry[position].amount));
            // Flag "N" labels the date as the first pickup day and any other value as the pickup
            // day; both branches set the same unit text.
            if (myOdrDataAry[position].opAmountFlag.equals("N")) {
                holder.txtDateDesc.setText("開始取餐日");
                holder.txtUnit.setText(String.valueOf(myPayInfoData.dataList[position].unit));
            } else {
                holder.txtDateDesc.setText("取餐日");
                holder.txtUnit.setText(String.valueOf(myPayInfoData.dataList[position].unit));
            }

            return convertView;
        }

    }

    /**
     * Cached text views for one main list row.
     */
    public final class ViewHolder {

        TextView txtOdrName;

        TextView txtAmount;

        TextView txtDate;

        TextView txtUnit;

        TextView txtDateDesc;
    }

    private class MyAdapterPaymentCheck extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Shows one confirmation row per WS603 dataList entry, reading the date-label flag from
         * myOdrDataAry at the same index.
         */
        public MyAdapterPaymentCheck(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Counts dataList, but the flag below indexes myOdrDataAry, so the order array must be
            // at least as long.
            return myPayInfoData.dataList.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderPaymentCheck holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m15i02_row_dlg_payment_check, null);

                holder = new ViewHolderPaymentCheck();
                holder.txtOdrName = convertView.findViewById(R.id.txt_m15i02_dlg_row_ordname);
                holder.txtAmount = convertView.findViewById(R.id.txt_m15i02_dlg_row_order_num);
                holder.txtDate = convertView.findViewById(R.id.txt_m15i02_dlg_row_date);
                holder.txtUnit = convertView.findViewById(R.id.txt_m15i02_dlg_row_order_unit);
                holder.txtDateDesc = convertView.findViewById(R.id.txt_m15i02_dlg_row_date_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderPaymentCheck) convertView.getTag();
            }

            holder.txtDate.setText(TWDateDisplay(myPayInfoData.dataList[position].takeDate));
            holder.txtOdrName.setText(myPayInfoData.dataList[position].odrName);
            holder.txtAmount.setText(String.valueOf(myPayInfoData.dataList[position].amount));
            if (myOdrDataAry[position].opAmountFlag.equals("N")) {
                holder.txtDateDesc.setText("開始取餐日");
                holder.txtUnit.setText(String.valueOf(myPayInfoData.dataList[position].unit));
            } else {
                holder.txtDateDesc.setText("取餐日");
                holder.txtUnit.setText(String.valueOf(myPayInfoData.dataList[position].unit));
            }
            // Replaces the unit set above: an empty unit stays empty, and any other unit gets a
            // separator prefix, for example "box" becomes " / box".
            if (myPayInfoData.dataList[position].unit.equals("")) {
                holder.txtUnit.setText(String.valueOf(myPayInfoData.dataList[position].unit));
            } else {
                holder.txtUnit.setText(" / " + myPayInfoData.dataList[position].unit);
            }

            return convertView;
        }


    }

    /**
     * Cached text views for one confirmation row.
     */
    public final class ViewHolderPaymentCheck {

        TextView txtOdrName;

        TextView txtAmount;

        TextView txtDate;

        TextView txtUnit;

        TextView txtDateDesc;
    }

    /**
     * Without a connection it shows the "Err01" message; otherwise it opens the bank list for this
     * hospital with request code 200, and onActivityResult handles the choice.
     */
    private void getBank() {
        if (!CCommon.haveInternet(getApplicationContext())) {
            android.app.AlertDialog.Builder builderError = new android.app.AlertDialog.Builder(this);
            CCommon.showErrorMessage(getApplicationContext(), "Err01", builderError, "");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("hospitalID", hospitalID);
            Intent bankList = new Intent(this, M11_I05_Bank.class);
            bankList.putExtras(bundle);

            startActivityForResult(bankList, 200);
        }
    }

    /**
     * 清空以掃下載並支付的單據資料<br>
     */
    private void cleanPayList() {
        // Empties the "myScanFile" preferences.
        SharedPreferences pref = getSharedPreferences("myScanFile", MODE_PRIVATE);
        SharedPreferences.Editor file = pref.edit();
        try {
            file.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 非同步
        file.apply();

    }

    /**
     * Handles results only when resultCode is RESULT_OK and extras are present, then routes by
     * request code. Unknown codes are treated as a possible scan result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // 透過IntentIntegrator取得SCAN結果
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            Bundle bundle = intent.getExtras();
            // Missing extras end handling here, including the scan path.
            if (null == bundle) {
                return;
            }
            switch (requestCode) {
                // The request code used when opening the credit card viewer.
                case RESULT_VERIFY_PAY:
                    try {
                        checkCreditResult(intent);
                    } catch (Exception e) {
                        DialogHelper.staticSimpleDialog(this, -1, e.toString());
                    }
                    break;
                case 103:
                    strBankNo = bundle.getString("BankNo");
                    strBankAccount = bundle.getString("BankAccount");
                    // Drops the first three characters for display, for example "0011234" shows
                    // "1234"; a code shorter than three characters would throw.
                    txtBank.setText(strBankNo.substring(3, strBankNo.length()));

                    // Looks up the bank again so the fee and myBank match the new code.
                    bankChange(strBankNo);
                    break;
                case 104:
                    break;
                case 200:
                    // Result of getBank: the bank name is shown and its details are fetched.
                    strBankNo = bundle.getString("BankNo");
                    strBankName = bundle.getString("BankName");

                    txtBank.setText(strBankName);
                    bankChange(strBankNo);
                    break;
                default:
                    if (scanResult == null) {
                        return;
                    }

                    String scanStr = intent.getStringExtra("SCAN_RESULT");

                    // Needs more than seven characters because the first eight become chartNo; for
                    // example "123456789" gives chartNo "12345678" and clinicNo "123456789", while
                    // a seven-character code shows the nothing-scanned toast.
                    if (scanStr == null || scanStr.length() <= 7) {
                        Toast.makeText(this, R.string.PaymentScanNothing, Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle myBundle = new Bundle();
                        myBundle.putString("hospitalID", hospitalID);
                        myBundle.putString("chartNo", scanStr.substring(0, 8));
                        myBundle.putString("clinicNo", scanStr);
                        myBundle.putString("type", "S");
                        Intent pay = new Intent(this, M10_I03_Fee_List.class);
                        pay.putExtras(myBundle);
                        startActivity(pay);
                    }
                    break;
            }

        }

    }

    /**
     * Reads the card viewer's result. A missing or "N" isSuccess shows the returned message, or
     * PayFail if it is empty. "Y" shows a completion dialog that opens the finish screen with the
     * WS607 orderID. Any other value does nothing.
     */
    private void checkCreditResult(Intent data) throws Exception {
        Bundle bundle = data.getExtras();
        if (null != bundle) {
            String isSuccess = bundle.getString("isSuccess");
            if (null == isSuccess || isSuccess.equals("N")) {
                String msg = bundle.getString("msg");
                if (null == msg || msg.equals("")) {
                    msg = getString(R.string.PayFail);
                }
                DialogHelper.staticSimpleDialog(this, -1, msg);
            } else if (isSuccess.equals("Y")) {
                Log.d("msg", bundle.getString("msg"));

                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CM15I02_PayInfo.this);
                dialog.setTitle("繳費完成");
                dialog.setMessage("繳費完成");
                dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalID", hospitalID);
                        bundle.putString("hospitalName", hospitalName);
                        bundle.putString("patNo", patNo);
                        bundle.putSerializable("OdrDataAry", myOdrDataAry);
                        bundle.putSerializable("myPayInfoData", myPayInfoData);
                        // Reads the first credit-card result, which doPaymentCreditCard filled
                        // before the viewer opened.
                        bundle.putString("orderId", myPayDataByCreditCard[0].orderID);
                        bundle.putString("iSum", String.valueOf(iSum));
                        Intent intent = new Intent(CM15I02_PayInfo.this, CM15I03_Finish_Order.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                dialog.create();
                dialog.show();
            }

        }
    }


    /**
     * Called with the Google Pay token requested in requestGooglePayToken; a null token stops the
     * flow without a message.
     */
    @Override
    public void getPaymentToken(String token) {
        Log.d("getPaymentToken", "getPaymentToken");

        if (null == token)
            return;

        googlePay(token);
    }

    /**
     * Rebuilds the order JSON and sends it to WS612 with iSum, the token and the entered ID on a
     * worker thread. On success a completion dialog leads to the finish screen; on failure the
     * service message is shown under "ErrUser".
     */
    private void googlePay(String token) {
        final CFmsGooglePay mWebService = new CFmsGooglePay();
        showProgressDialog(getString(R.string.loading));
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressDialog();
                if (!mWebService.strWSErrMsg.equals("")) {
                    DialogHelper.staticSimpleDialog(CM15I02_PayInfo.this, -1, CCommon.getErrorMessage(getApplicationContext(), "ErrUser", mWebService.strWSErrMsg));

                } else {
                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CM15I02_PayInfo.this);
                    dialog.setTitle("繳費完成");
                    dialog.setMessage("繳費完成");
                    dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString("hospitalID", hospitalID);
                            bundle.putString("hospitalName", hospitalName);
                            bundle.putString("patNo", patNo);
                            bundle.putSerializable("OdrDataAry", myOdrDataAry);
                            bundle.putSerializable("myPayInfoData", myPayInfoData);
                            // myFmsPaymentData holds the WS612 result here, so the first orderId
                            // comes from the Google Pay call.
                            bundle.putString("orderId", myFmsPaymentData[0].orderId);
                            bundle.putString("iSum", String.valueOf(iSum));
                            Intent intent = new Intent(CM15I02_PayInfo.this, CM15I03_Finish_Order.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    dialog.create();
                    dialog.show();
                }
            }

        };
        //背景程式
        Thread thread = new Thread() {
            @Override
            public void run() {
                // call webservice
                Gson gson = new Gson();
                myOdrDataAry4Json = new COdrData4Json[myOdrDataAry.length];
                for (int i = 0; i < myOdrDataAry.length; i++) {
                    COdrData4Json d = new COdrData4Json();
                    d.odrCode = myOdrDataAry[i].odrCode;
                    d.takeDate = myOdrDataAry[i].takeDate;
                    d.amount = myOdrDataAry[i].amount;
                    myOdrDataAry4Json[i] = d;
                }

                String json = gson.toJson(myOdrDataAry4Json);

                myFmsPaymentData = mWebService.WS612FmsGooglePay(hospitalID, IDNumber, patNo, json, String.valueOf(iSum), token, mGooglePayIdCard);
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();

    }

    /**
     * Asks the base activity's Google Pay client for a payment in TWD for iSum as text, for
     * example 350 becomes "350". Nothing happens when the client is missing or iSum is zero.
     */
    private void requestGooglePayToken() {
        if (null == getMNCPGooglePay()) {
            return;
        }

        //--金額不能是0
        if (iSum == 0) {
            return;
        }

        String mTotalPrice = String.valueOf(iSum);
        getMNCPGooglePay().requestPayment(TransactionInfo.newBuilder().setTotalPriceStatus(3).setTotalPrice(mTotalPrice).setCurrencyCode("TWD").build(), 991);
    }

    /**
     * Reformats a seven-character date into 3/2/2 parts, for example "1130105" becomes
     * "113/01/05"; other lengths are returned unchanged, and a null date throws.
     */
    protected String TWDateDisplay(String strDate) {
        if (strDate.length() == 7) {
            strDate = strDate.substring(0, 3) + "/" + strDate.substring(3, 5) + "/" + strDate.substring(5, 7);
        }
        return strDate;
    }

    /**
     * Filled by the TWPay worker thread and read by its handler; it holds the most recent
     * response.
     */
    CGetTaiwanPayInfo cGetTaiwanPayInfo;

    /**
     * Rebuilds the order JSON and requests TWPay data on a worker thread. If the first result item
     * is present, it stores its result URL, builds an HTML page from its fields and iSum, and
     * opens it in PayViewer; otherwise the service message, or "無資料", is shown.
     */
    private void twPay(final String mPayType) {

        showProgressDialog(getString(R.string.loading));
        final CFmsTaiwanPayInfo myWebServices = new CFmsTaiwanPayInfo();

        //UI控制
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideProgressDialog();
                String errMSg;

                // Only message 1 is handled, and the worker thread here sends only 1.
                if (msg.what == 1) {

                    // A null response shows the "無資料" message.
                    if (null == cGetTaiwanPayInfo) {
                        new DialogHelper(CM15I02_PayInfo.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", "無資料"));
                        return;
                    }

                    if ("Y".equals(cGetTaiwanPayInfo.isSuccess())) {

                        if (cGetTaiwanPayInfo.getResultList() != null &&
                                !cGetTaiwanPayInfo.getResultList().isEmpty()) {

                            try {
                                CGetTaiwanPayInfo.ResultList mResultList = cGetTaiwanPayInfo.getResultList().get(0);

                                // The result URL is saved through TWPay before the viewer opens.
                                TWPay.setTransResUrl(CM15I02_PayInfo.this, mResultList.getTransResUrl());

                                String html = TWPay.getHTML(mResultList.getQrCodeName(),
                                        mResultList.getNoticeNbr(),
                                        mResultList.getTxnType(),
                                        mResultList.getOrderId(),
                                        String.valueOf(iSum),
                                        mResultList.getSecureCode(),
                                        mResultList.getTransDate(),
                                        mResultList.getAcqBank(),
                                        mResultList.getMerchantId(),
                                        mResultList.getTerminalId(),
                                        mResultList.getFeeRefId(),
                                        mResultList.getParamVerifyCode(),
                                        mResultList.getEncryBaseCode());

                                Bundle bundle = new Bundle();

                                bundle.putString("isURL", "Y");
                                bundle.putString("infoUrl", mResultList.getTransResUrl());
                                bundle.putString("html", html);
                                Intent intent = new Intent(CM15I02_PayInfo.this, PayViewer.class);
                                intent.putExtras(bundle);
                                // Started without a result code, so the payment outcome does not
                                // return to onActivityResult.
                                startActivity(intent);

                            } catch (Exception e) {
                                new DialogHelper(CM15I02_PayInfo.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", e.toString()));
                            }
                        } else {
                            errMSg = cGetTaiwanPayInfo.getMessage();
                            if (TextUtils.isEmpty(errMSg)) {
                                errMSg = "無資料";
                            }
                            new DialogHelper(CM15I02_PayInfo.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", errMSg));
                        }
                    } else {
                        errMSg = cGetTaiwanPayInfo.getMessage();
                        if (TextUtils.isEmpty(errMSg)) {
                            errMSg = "無資料";
                        }
                        new DialogHelper(CM15I02_PayInfo.this).creat("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", errMSg));
                    }
                }
            }
        };

        //背景程式
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The notice number sent is always empty in this call.
                String noticeNbr = "";
                // call webservice
                Gson gson = new Gson();
                myOdrDataAry4Json = new COdrData4Json[myOdrDataAry.length];
                for (int i = 0; i < myOdrDataAry.length; i++) {
                    COdrData4Json d = new COdrData4Json();
                    d.odrCode = myOdrDataAry[i].odrCode;
                    d.takeDate = myOdrDataAry[i].takeDate;
                    d.amount = myOdrDataAry[i].amount;
                    myOdrDataAry4Json[i] = d;
                }

                String json = gson.toJson(myOdrDataAry4Json);

                // Blocking call; its result is stored in the field before message 1 is sent.
                cGetTaiwanPayInfo = myWebServices.getFmsTaiwanPayInfo(hospitalID, IDNumber, patNo, json, String.valueOf(iSum), noticeNbr);

                mHandler.sendEmptyMessage(1);
            }
        };
        thread.start();
    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
