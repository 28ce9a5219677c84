/*
 * Collects a patient ID and a birth date, runs the web service query on a background thread, and
 * shows the returned Cnm and Ptflow in a dialog. The hospital ID and name arrive as intent extras
 * and are passed on unchanged when the user jumps to CheckRegisterActivity. Tapping the birth
 * field opens a date-picker fragment whose result comes back through onDialogFragmentClick, which
 * stores the picked parts and builds the mBirth string sent to the server. A Handler on the UI
 * thread gets one message when the worker finishes, hides the progress dialog and shows either the
 * error text or the result.
 */
package tw.com.valrolin.tpech.M14_OP_Query;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.valrolin.tpech.M14_OP_Query.BaseClass.COP_Proc;
import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.check.CheckRegisterActivity;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CM14I01_OP_Query extends MyFragmentActivity implements View.OnClickListener, OnDialogFragmentListener {

    private String
            strHosID,
            strHosName;

    /**
     * mBirth stays null until a date is picked, which doQuery treats as no birthday entered.
     */
    private String
            mBirth = null;

    /**
     * These are the starting values for the date picker; each pick overwrites them, so the picker
     * reopens on the last chosen date.
     */
    private int
            mYear = 50,
            mMonth = 5,
            mDay = 15;

    /**
     * Written by the worker thread in doQuery and read by the Handler after the completion
     * message, so it holds the new result only once that message arrives.
     */
    COP_Proc myOPResult;
    /**
     * Null whenever no progress dialog is showing; showProgressDialog and hideProgressDialog keep
     * that rule.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m14i01_opquery);
        this.getResources();


        getBundle();
        initUI();


    }




    // ========================================================================
    private void getBundle(){
        // The activity must be started with extras; without them getExtras returns null and the
        // next line throws.
        Bundle bundle = this.getIntent().getExtras();
        strHosID =bundle.getString("HOSP_ID") ;
        strHosName = bundle.getString("HOSP_NAME");
    }

    private void initUI(){
        findViewById(R.id.btn_m14i01_query).setOnClickListener(this);
        findViewById(R.id.btn_m14i01_2_CheckReg).setOnClickListener(this);
        findViewById(R.id.edt_m14i01_birth).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);

    }


    // ========================================================================
    private void goCheckReg(){
        Bundle b = new Bundle();
        b.putString("HOSP_ID",strHosID);
        b.putString("HOSP_NAME",strHosName);
        Intent intent = new Intent();
        intent.putExtras(b);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing CheckRegisterActivity in the back stack to
        // the front and removes the activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM14I01_OP_Query.this, CheckRegisterActivity.class);
        startActivity(intent);
    }






    private void doQuery(){
        EditText oEdt_id = findViewById(R.id.edt_m14i01_id);
        String strID = oEdt_id.getText().toString().trim();
        // The ID is checked before the birthday, so when both are empty only the ID toast appears.
        if(strID.length() == 0){
            Toast.makeText(CM14I01_OP_Query.this, "請輸入身份證號", Toast.LENGTH_SHORT).show();
            return;
        }
        String strbirth = mBirth;
        if (strbirth == null || strbirth.length() == 0) {
            Toast.makeText(this, R.string.input_birthday, Toast.LENGTH_SHORT).show();
            return;
        }

        // strNow is today's date with the year lowered by 1911 and formatted as yyyMMdd, so
        // 2024-03-05 becomes 1130305; the worker thread writes it to the log.
        Calendar calendar = Calendar.getInstance(), calendarOrigin;
        calendarOrigin = Calendar.getInstance();
        calendarOrigin.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1911);
        calendarOrigin.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
        calendarOrigin.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyMMdd");
        final String strNow = simpleDateFormat.format(calendarOrigin.getTime());


        final COP_Proc myWebServices = new COP_Proc();
        this.showProgressDialog("資料查詢中...");

        // Handler() with no looper argument binds to the calling thread; doQuery runs from onClick
        // on the UI thread, so handleMessage may touch views.
        @SuppressLint("HandlerLeak")  Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                // GetOPRList writes its error text onto myWebServices, the instance it was called
                // on, but puts the data on the new object it returns, so the error is read here
                // and the values come from myOPResult.
                if (!myWebServices.strWSErrMsg.equals(""))
                {
                    Toast.makeText(CM14I01_OP_Query.this, myWebServices.strWSErrMsg, Toast.LENGTH_SHORT).show();
                    CM14I01_OP_Query.this.hideProgressDialog();
                }
                else
                {

                    CM14I01_OP_Query.this.hideProgressDialog();
                    Log.d("Cnm", myOPResult.Cnm);
                    ShowOPResult(myOPResult.Cnm, myOPResult.Ptflow);

                }
            }
        };

        // The SOAP call blocks for the whole network round trip, so it runs off the UI thread,
        // where Android rejects network access.
        new Thread() {
            public void run() {

                Log.d("strHosID",strHosID);
                Log.d("strID",strID);
                Log.d("strNow",strNow);

                // mBirth is sent as the date parameter, in the form built by
                // onDialogFragmentClick.
                myOPResult = myWebServices.GetOPRList(CM14I01_OP_Query.this, strHosID, strID , mBirth);
                Log.d("strWSErrMsg", myWebServices.strWSErrMsg);

                // Message 0 carries no data; it only signals that myOPResult and strWSErrMsg are
                // now set.
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void ShowOPResult(String Cnm,String Ptflow)
    {
        // Inflates the result layout into an AlertDialog titled 手術進度 and fills its two text views
        // from myOPResult.
        LayoutInflater inflater = ((LayoutInflater)LayoutInflater.from(this));
        View view = inflater.inflate(R.layout.m14i02_op_result,null);


        AlertDialog.Builder dialog_Result = new AlertDialog.Builder(CM14I01_OP_Query.this);
        AlertDialog dialog_check = dialog_Result.create();
        dialog_check.setTitle("手術進度");
        dialog_check.setView(view);

        TextView oEdtCum = view.findViewById(R.id.txt_m14i02_Cum);
        TextView oEdtPtflow = view.findViewById(R.id.txt_m14i02_Ptflow);


        oEdtCum.setText(myOPResult.Cnm);
        oEdtPtflow.setText(myOPResult.Ptflow);

        // The listener is empty because an AlertDialog button dismisses the dialog by itself after
        // the click.
        dialog_check.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.sure), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        dialog_check.show();

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_m14i01_2_CheckReg:
                goCheckReg();
                break;
            case R.id.button_back:
                finish();
                break;

            case R.id.btn_m14i01_query:
                doQuery();
                break;
            case R.id.edt_m14i01_birth://點擊日期欄位
                // Passes the last picked year, month and day so the picker opens on them.
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_PICKER,mYear,mMonth,mDay);
                break;
            default:
               break;
        }


    }


    // ========================================================================
    protected void showProgressDialog(String message) {
        showProgressDialog("", message);
    }

    protected void showProgressDialog(String title, String message) {
        // Only the first call creates and shows the dialog; later calls while it is open replace
        // the message and ignore the title.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // A blank title is skipped so the dialog shows no empty title bar.
            if (!title.trim().equals("")) {
                progressDialog.setTitle(title);
            }
            progressDialog.setMessage(message);
            // Touches outside the dialog don't close it, so it stays up until hideProgressDialog
            // runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        } else {
            progressDialog.setMessage(message);
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a new dialog instead of
            // updating a dismissed one.
            progressDialog = null;
        }
    }

    /**
     * Shows a modal message that closes only through its OK button; a blank title is left out.
     */
    protected void showMessageDlg(String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder bld = new androidx.appcompat.app.AlertDialog.Builder(this);
        if (!title.trim().equals(""))
            bld.setTitle(title);
        bld.setMessage(message);
        bld.setNegativeButton(android.R.string.ok, null);
        bld.setCancelable(false);
        bld.create();
        bld.show();
    }


    // ========================================================================
    @Override
    public void onDialogFragmentClick(int dialogId, int which,
                                      String returnValue) {
        // returnValue must be three integers separated by slashes, year/month/day, or parsing
        // throws; the month is zero-based, hence the +1 below.
        if(dialogId == AlertDialogFragment.TYPE_DATE_PICKER){//DIALOG_DATEPICKER_ID
            String[] parts = returnValue.split("/");
            mYear = Integer.parseInt(parts[0]);
            mMonth = Integer.parseInt(parts[1]);
            mDay = Integer.parseInt(parts[2]);
            String strMonth = ((mMonth + 1 < 10) ? "0" : "")
                    + (mMonth + 1);
            String strDay = ((mDay < 10) ? "0" : "") + mDay;
            // The year is padded to three characters with its sign kept: 5 gives 005, 75 gives
            // 075, -5 gives -05, and 113 stays 113.
            mBirth = String.valueOf(mYear);
            if(mYear < 0 && mYear > -10)
            {
                mBirth = "-0"+Math.abs(mYear);
            }
            else if(mYear > -1 && mYear < 10)
            {
                mBirth = "00" + mBirth;
            }
            else if(mYear > -1 && mYear < 100)
            {
                mBirth = "0" + mBirth;
            }
            // For 75/0/9 mBirth becomes 0750109 and the field shows the roc label with 75/01/09;
            // negative years show the before_roc label with their absolute value.
            mBirth += strMonth + strDay;
            ((TextView)(findViewById(R.id.edt_m14i01_birth))).setText(
                    ((mYear < 0) ?
                            getString(R.string.before_roc) +
                                    Math.abs(mYear) :
                            getString(R.string.roc) + mYear) + "/" +
                            strMonth + "/" + strDay);
            findViewById(android.R.id.content).requestFocus();
        }
    }

    private void ShowDialogFragment(byte DIALOGID,int year,int month,int day) {
        // The tag check stops a second picker from opening when the field is tapped again while
        // one is still up.
        if (CheckDialogIsDismiss("AlertDialogFragment" + DIALOGID)) {
            FragmentManager fm = this.getSupportFragmentManager();
            AlertDialogFragment dateDialogFragment = null;
            // Only id 1 builds a dialog; any other id leaves dateDialogFragment null and nothing
            // is shown.
            switch (DIALOGID) {
                case 1:
                    dateDialogFragment = AlertDialogFragment
                            .newDatePickerDialog(year,month,day);
                    break;
            }
            if (dateDialogFragment != null) {
                // Registering this activity as the listener sends the picked date to
                // onDialogFragmentClick.
                dateDialogFragment
                        .setOnDialogFragmentListener((OnDialogFragmentListener) this);
                dateDialogFragment.show(fm, "AlertDialogFragment" + DIALOGID);
            }
        }
    }

    /**
     * Returns true only when no fragment with the given tag is attached to the fragment manager.
     */
    private boolean CheckDialogIsDismiss(String TAG) {
        boolean IsDismiss = false;
        FragmentManager myFM = this.getSupportFragmentManager();
        Fragment dialogFragment = myFM
                .findFragmentByTag(TAG);
        if (dialogFragment == null) {
            IsDismiss = true;
        }
        return IsDismiss;
    }


}
