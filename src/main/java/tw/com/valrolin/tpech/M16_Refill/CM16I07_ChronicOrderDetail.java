/*
 * Shows one chronic-prescription refill booking, picked by index from a passed order, and lets the
 * user cancel it or set a reminder alarm for it. Startup opens the local database, reads the
 * intent extras and then fills the screen. It also loads any saved reminder time for the entry, or
 * falls back to the booking date. The date and time fields are shared by the picker callback,
 * formatDT and updateAlarm, and hold a 0-based month as Calendar uses. Cancelling calls the remote
 * service on a worker thread and handles the result on the UI thread. Reminders are keyed by
 * SHEET_PRINT_NO followed by SHEET_NO, both in the database row and in the alarm.
 */
package tw.com.valrolin.tpech.M16_Refill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfoNoti;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicOrder;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CExeChronic;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.notify.AlarmController;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * Handles its own button clicks, picker results and reminder toggle changes as the listener for
 * each.
 */
public class CM16I07_ChronicOrderDetail extends CM16Base implements View.OnClickListener
, OnDialogFragmentListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Assigned on the worker thread started by doCancel.
     */
    private CExeChronic myExeChromicInfo;
    private int mCertificateType = 0;
    private String mChornicRegDate = null;
    private SQLiteDatabase db;

    /**
     * Starting values for the reminder date; mMonth is 0-based, so 5 is June.
     */
    private int mYear = 2021;
    private int mMonth = 5;
    private int mDay = 1;

    /**
     * No branch of initUI sets these when there is no saved reminder, so a new reminder starts at
     * 09:00.
     */
    private int mHour = 9;
    private int mMinute = 0;

    /**
     * Built as yyyyMMdd when the picker returns a value.
     */
    private String strRemindDate = null;
    private String mID;
    private String hospitalID;
    private String hospitalName;

    /**
     * Index into myChronicOrder.ChronicDetailList; every detail read on this screen uses this
     * entry.
     */
    private int position;
    private boolean mChecked;
    private ListView myListView;

    private CChronicOrder myChronicOrder;


    /**
     * initDB must run before initUI because initUI queries db, and getBundle must run before it
     * because initUI reads myChronicOrder.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16i07_chronic_order_detail);
        initDB();
        getBundle();
        initUI();
    }


    /**
     * Expects the extras hospitalID, hospitalName, position and a serialized ChronicOrder;
     * hospitalID and the order are used at once, and position must be a valid index into its
     * detail list.
     */
    private void getBundle(){
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        position = bundle.getInt("position");
        position = bundle.getInt("position");
        myChronicOrder = (CChronicOrder)bundle.getSerializable("ChronicOrder");

        Log.d("hospitalID" , hospitalID);
        Log.d("position" , String.valueOf(position));
        Log.d("myChronicInfo",  myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO );
    }


    private void initUI(){
        TextView mHostName =  findViewById(R.id.txt_m16i07_hosp_name);
        mHostName.setText(myChronicOrder.HOSP_NAME);

        TextView mReg_Date =  findViewById(R.id.txt_m16i07_reg_date);
        mReg_Date.setText(TWDateStrDisplay(myChronicOrder.ChronicDetailList[position].REG_DATE + ""));

        TextView mmHdeptName =  findViewById(R.id.txt_m16i07_hdept_name);
        mmHdeptName.setText(myChronicOrder.ChronicDetailList[position].HDEPT_NAME);

        TextView mDrName =  findViewById(R.id.txt_m16i07_dr_name);
        mDrName.setText(myChronicOrder.ChronicDetailList[position].DR_NAME);

        TextView mSheetNo =  findViewById(R.id.txt_m16i07_sheet_no);
        mSheetNo.setText(myChronicOrder.ChronicDetailList[position].SHEET_NO);

        TextView mBookDate =  findViewById(R.id.txt_m16i07_take_date);
        mBookDate.setText(TWDateStrDisplay(myChronicOrder.ChronicDetailList[position].BOOK_DATE + ""));

        TextView mPhaNum =  findViewById(R.id.txt_m16i07_pha_num);
        mPhaNum.setText(myChronicOrder.ChronicDetailList[position].PHA_NUM);

        TextView mPhoneNum =  findViewById(R.id.txt_m16i07_phone_num);
        mPhoneNum.setText(myChronicOrder.ChronicDetailList[position].PHONE_NUM);

        findViewById(R.id.btn_m16i07_cancel).setOnClickListener(this);
        findViewById(R.id.txt_m16i07_remind_time).setOnClickListener(this);
        findViewById(R.id.btn_m16i07_confirm).setOnClickListener(this);

        // A row for this SHEET_PRINT_NO and SHEET_NO pair means a reminder was saved before.
        Cursor myData = CChronicInfoNoti.queryDB(db, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO, myChronicOrder.ChronicDetailList[position].SHEET_NO);

        if (myData.getCount() > 0) {

            if(myData.moveToFirst()){
                // DT_NOTI is read as 12 digits, yyyyMMddHHmm; for example "202106010900" gives
                // 2021, month index 5, day 1, 09:00.
                String dtNoti = myData.getString(myData.getColumnIndex("DT_NOTI"));
                mYear = Integer.valueOf(dtNoti.substring(0,4));
                mMonth = Integer.valueOf(dtNoti.substring(4,6)) - 1;
                mDay = Integer.valueOf(dtNoti.substring(6,8));
                mHour = Integer.valueOf(dtNoti.substring(8,10));
                mMinute = Integer.valueOf(dtNoti.substring(10,12));
            }
            // The toggle is set before its listener is attached, so onCheckedChanged does not run
            // here and the views are shown directly.
            ToggleButton mRemindbutton = findViewById(R.id.tb_m16i07_remind);
            mRemindbutton.setChecked(true);
            findViewById(R.id.ll_m16i07_dt_noti).setVisibility(View.VISIBLE);
            findViewById(R.id.v_m16i07_dt_noti_div).setVisibility(View.VISIBLE);
        }
        else {
            // BOOK_DATE starts with a three-digit year, and adding 1911 gives the Gregorian year;
            // "1100520" gives 2021, month index 4, day 20.
            mYear = Integer.valueOf(myChronicOrder.ChronicDetailList[position].BOOK_DATE.substring(0,3)) + 1911;
            mMonth = Integer.valueOf(myChronicOrder.ChronicDetailList[position].BOOK_DATE.substring(3,5)) - 1;
            mDay = Integer.valueOf(myChronicOrder.ChronicDetailList[position].BOOK_DATE.substring(5,7));
            findViewById(R.id.ll_m16i07_dt_noti).setVisibility(View.GONE);
            findViewById(R.id.v_m16i07_dt_noti_div).setVisibility(View.GONE);
        }

        myData.close();

        // Shows the chosen start time in the same layout formatDT produces, for example
        // "2021/06/01 09:00".
        TextView mRemindTime =  findViewById(R.id.txt_m16i07_remind_time);
        mRemindTime.setText(formatDT());
        ToggleButton mRemindbutton = findViewById(R.id.tb_m16i07_remind);
        mRemindbutton.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_m16i07_back).setOnClickListener(this);
    }


    private void initDB(){
        //建立或開啟資料庫
        db = openOrCreateDatabase("Hospital.db", MODE_PRIVATE, null);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // db may still be null if the activity is destroyed before initDB has run.
        if (db != null) {
            db.close();
        }
    }


    /**
     * Shows a progress dialog, runs the cancel request off the UI thread, then on success removes
     * the local reminder and shows a confirmation that returns to the query screen.
     */
    private void doCancel(){
        Log.d("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        showBaseProgressDialog("取消預約中...");
        // Built on the UI thread, so handleMessage runs there and may safely touch dialogs and
        // views.
        final Handler handleCancel = new Handler() {
            public void handleMessage(Message msg) {
                // Any non-empty error message left in CExeChronic counts as failure; the reminder
                // is then kept and the user stays on this screen.
                if(!CExeChronic.strWSErrMsg.equals("")){
                    hideBaseProgressDialog();
                    showMessageDlg(CExeChronic.strWSErrTitle, CExeChronic.strWSErrMsg);
                }
                else{
                    hideBaseProgressDialog();
                    // Removes the saved row and the alarm using the same key that updateAlarm
                    // writes, so no reminder fires for the cancelled booking.
                    CChronicInfoNoti.doDBDelete(db, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO, myChronicOrder.ChronicDetailList[position].SHEET_NO);
                    AlarmController.cancelAlarm(CM16I07_ChronicOrderDetail.this, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO + myChronicOrder.ChronicDetailList[position].SHEET_NO);
                    AlertDialog.Builder alertDg = new AlertDialog.Builder(CM16I07_ChronicOrderDetail.this);
                    alertDg.setTitle("取消成功");
                    alertDg.setMessage("您的慢箋預約已取消");
                    alertDg.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Bundle bundle = new Bundle();
                            bundle.putString("hospitalID",hospitalID);
                            bundle.putString("hospitalName",hospitalName);
                            Intent intent = new Intent();
                            // With CLEAR_TOP, an existing query screen in the task is brought
                            // forward and the activities above it, including this one, are
                            // removed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(CM16I07_ChronicOrderDetail.this , CM16I05_ChronicRegQry.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    alertDg.create().show();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                //處理比較長時間的作業
                myExeChromicInfo = CExeChronic.exeChronic(CM16I07_ChronicOrderDetail.this, hospitalID, "2", myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO, myChronicOrder.ChronicDetailList[position].BOOK_DATE, myChronicOrder.ChronicDetailList[position].PHONE_NUM);
                handleCancel.sendEmptyMessage(0);
            }
        }.start();
    }


    @Override
    public void onClick(View view) {
        // Back leaves without saving; confirm is the only path that writes the reminder state.
        switch(view.getId()){
            case R.id.btn_m16i07_cancel:{
                doCancel();
                break;
            }

            case R.id.btn_m16i07_back:{
                finish();
                break;
            }

            case R.id.txt_m16i07_remind_time: {
                ShowDialogFragment(AlertDialogFragment.TYPE_DATE_TIME_PICKER, mYear, mMonth, mDay, mHour, mMinute);
                break;
            }

            case R.id.btn_m16i07_confirm:{
                Log.d("confirm" ,"clicked" );
                ToggleButton mRemindbutton = findViewById(R.id.tb_m16i07_remind);
                // Saves or removes the reminder to match the toggle, whatever its state when the
                // screen opened.
                this.updateAlarm(mRemindbutton.isChecked());
                finish();
                break;
            }
        }
    }


    /**
     * Opens at most one picker per kind, using the kind in the fragment tag. Only kind 2 builds a
     * dialog; any other kind leaves it null and nothing is shown.
     */
    private void ShowDialogFragment(byte bytKind, int Year, int Month, int Day, int Hour, int Minute) {
        if (CheckDialogIsDismiss("AlertDialogFragment" + bytKind)) {
            FragmentManager flag = getSupportFragmentManager();
            AlertDialogFragment dialogFragment;

            switch(bytKind) {
                case 2:

                    dialogFragment = AlertDialogFragment.newDateTimePickerDialog("設定", "取消", Year, Month, Day, Hour, Minute);
                    break;

                default:
                    dialogFragment = null;
                    break;
            }

            if (dialogFragment != null) {
                dialogFragment.setOnDialogFragmentListener(this);
                dialogFragment.show(flag, "AlertDialogFragment" + bytKind);

            }
        }
    }



    /**
     * Returns true when no fragment with this tag is attached.
     */
    private boolean CheckDialogIsDismiss(String strFragmentTag){
        if (getSupportFragmentManager().findFragmentByTag(strFragmentTag) == null)
            return true;
        else
        {
            // A picker with this tag is already showing, and false stops a second picker from
            // opening.
            return false;
        }
    }


    @Override
    public void onDialogFragmentClick(int type, int cmd, String msg) {

        // msg holds five slash-separated integers, year/month/day/hour/minute, and the month is
        // stored as given.
        if(type == AlertDialogFragment.TYPE_DATE_TIME_PICKER) {
            Log.d("msg", msg);
            String[] dtString = msg.split("/");
            mYear = Integer.parseInt(dtString[0]);
            mMonth = Integer.parseInt(dtString[1]);
            mDay = Integer.parseInt(dtString[2]);
            mHour = Integer.parseInt(dtString[3]);
            mMinute = Integer.parseInt(dtString[4]);
            // Zero-pads each part for display; for example "2021/5/1/9/5" shows as "2021/06/01
            // 09:05" and sets strRemindDate to "20210601".
            String mModstrMonth = (mMonth + 1 < 10 ? "0" : "")+(mMonth + 1);
            String mModstrDay = (mDay < 10 ? "0" : "") + mDay;
            String mModstrHour = (mHour < 10 ? "0" : "") + mHour;
            String mModstrMinute = (mMinute < 10 ? "0" : "") + mMinute;
            strRemindDate = String.valueOf(mYear);
            strRemindDate += mModstrMonth + mModstrDay;
            TextView mDateTimeLabel = findViewById(R.id.txt_m16i07_remind_time);
            mDateTimeLabel.setText(mYear + "/" + mModstrMonth + "/" + mModstrDay + " " + mModstrHour + ":" + mModstrMinute);
            // Moves focus to the content root after the label changes.
            findViewById(android.R.id.content).requestFocus();
        }
    }


    /**
     * Always deletes the existing row and alarm first, so an unchecked toggle clears the reminder
     * and a checked one replaces it instead of adding a duplicate.
     */
    private void updateAlarm(boolean blnChecked) {
        CChronicInfoNoti.doDBDelete(db, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO, myChronicOrder.ChronicDetailList[position].SHEET_NO);
        AlarmController.cancelAlarm(this, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO + myChronicOrder.ChronicDetailList[position].SHEET_NO);

        if (blnChecked) {
            Calendar calendar = Calendar.getInstance();
            // Calendar takes a 0-based month, matching how mMonth is held; seconds are zeroed.
            calendar.set(mYear,mMonth,mDay,mHour,mMinute, 0);
            long selectedTimestamp = calendar.getTimeInMillis();
            // Stripping the separators from formatDT turns "2021/06/01 09:00" into "202106010900",
            // the 12-digit layout initUI reads back from DT_NOTI.
            String strSelTimestamp = formatDT();
            strSelTimestamp = strSelTimestamp.replace(" ","");
            strSelTimestamp = strSelTimestamp.replace("/","");
            strSelTimestamp = strSelTimestamp.replace(":","");

            CChronicInfoNoti.doDBInsert(db, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO, myChronicOrder.ChronicDetailList[position].SHEET_NO, strSelTimestamp);

            Bundle bundle = new Bundle();
            bundle.putString("hospitalID",hospitalID);
            bundle.putString("hospitalName",hospitalName);
            // Passes the same SHEET_PRINT_NO plus SHEET_NO key to the alarm, so a later
            // cancelAlarm with that key can find it.
            bundle.putString("SHEET_PRINT_NO_SHEET_NO",  myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO + myChronicOrder.ChronicDetailList[position].SHEET_NO);
            Log.d("OK","Set Alerm");
            AlarmController.setAlarm(this, bundle, myChronicOrder.ChronicDetailList[position].SHEET_PRINT_NO + myChronicOrder.ChronicDetailList[position].SHEET_NO, selectedTimestamp);
        }
    }


    /**
     * Builds yyyy/MM/dd HH:mm from the fields, adding 1 to the 0-based month and zero-padding
     * values below 10.
     */
    private String formatDT(){

        String mModstrMonth = (mMonth + 1 < 10 ? "0" : "") + (mMonth + 1);
        String mModstrDay = (mDay < 10 ? "0" : "") + mDay;
        String mModstrHour = (mHour < 10 ? "0" : "") + mHour;
        String mModstrMinute = (mMinute < 10 ? "0" : "") + mMinute;

        return String.valueOf(mYear) + "/" + mModstrMonth + "/" + mModstrDay + " " + mModstrHour + ":" + mModstrMinute;
    }


    /**
     * Only shows or hides the reminder-time row and its divider; nothing is stored until confirm
     * is pressed.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.ll_m16i07_dt_noti).setVisibility(View.VISIBLE);
            findViewById(R.id.v_m16i07_dt_noti_div).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.ll_m16i07_dt_noti).setVisibility(View.GONE);
            findViewById(R.id.v_m16i07_dt_noti_div).setVisibility(View.GONE);
        }
    }
}
