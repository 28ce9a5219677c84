/*
 * Shows the result of a chronic refill booking and lets the user set a pickup reminder before
 * returning to CM16I02_AskRefill. The booked details come from a CExeChronic, and the selected
 * record comes from CChronicInfo at the passed position. The reminder date defaults to the booked
 * pickup day at 08:00, and the dialog can change it. On confirm, updateAlarm always clears the
 * stored reminder row and the alarm for that prescription. If the toggle is on, it then stores the
 * new time and sets a new alarm. The database is opened in onCreate and closed in onDestroy.
 */
package tw.com.valrolin.tpech.M16_Refill;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfo;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CChronicInfoNoti;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CExeChronic;
import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.notify.AlarmController;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class CM16I08_ChronicRegFinish extends CM16Base implements View.OnClickListener,OnDialogFragmentListener, CompoundButton.OnCheckedChangeListener {
    // 日期時間選擇對話框
    private static final byte DateTimePicker = 2;

    private SQLiteDatabase db;
    private String hospitalID;
    private String hospitalName;
    private String mID;
    private CExeChronic myExeChromicInfo;
    private CChronicInfo myChronicInfo;
    /**
     * Index into myChronicInfo.ChronicDetailList; it must be in range, because every reminder
     * operation reads the record at it.
     */
    private int position;
    private int mCertificateType = 0;
    private String mChornicRegDate = null;
    /**
     * These placeholder values are replaced by initRemindDT before display. The month follows
     * Calendar's zero-based numbering.
     */
    private int mYear = 2021;
    private int mMonth = 5;
    private int mDay = 15;
    private int mHour = 8;
    private int mMinute = 0;
    /**
     * Built from the dialog result as yyyyMMdd.
     */
    private String strRemindDate = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16i08_activity_chronic_reg_finish);
        // The order matters: initUI reads myExeChromicInfo, which getBundle sets, and confirm
        // writes through db, which initDB opens.
        initDB();
        getBundle();
        initUI();
    }

    private void initDB() {
        db = openOrCreateDatabase(CChronicInfoNoti.DB_NAME, MODE_PRIVATE, null);
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.txt_m16i08_hosp_name)).setText(myExeChromicInfo.HOSP_NAME);
        ((TextView) findViewById(R.id.txt_m16i08_reg_date)).setText(TWDateStrDisplay(myExeChromicInfo.REG_DATE));
        ((TextView) findViewById(R.id.txt_m16i08_hdept_name)).setText(myExeChromicInfo.HDEPT_NAME);
        ((TextView) findViewById(R.id.txt_m16i08_dr_name)).setText(myExeChromicInfo.DR_NAME);
        ((TextView) findViewById(R.id.txt_m16i08_phone_num)).setText(myExeChromicInfo.PHONE_NUM);
        ((TextView) findViewById(R.id.txt_m16i08_pha_num)).setText(myExeChromicInfo.PHA_NUM);
        ((TextView) findViewById(R.id.txt_m16i08_book_date)).setText(TWDateStrDisplay(myExeChromicInfo.BOOK_DATE));
        ((TextView) findViewById(R.id.txt_m16i08_notice)).setText(myExeChromicInfo.NOTICE);
        // The reminder time row starts hidden and appears only when the reminder toggle is
        // switched on.
        findViewById(R.id.ll_m16i08_dt_noti).setVisibility(View.GONE);
        findViewById(R.id.v_m16i08_dt_noti_div).setVisibility(View.GONE);
        findViewById(R.id.txt_m16i08_remind_time).setOnClickListener(this);
        findViewById(R.id.btn_m16i08_confirm).setOnClickListener(this);
        initRemindDT();
        ((ToggleButton) findViewById(R.id.tb_m16i08_remind)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            findViewById(R.id.ll_m16i08_dt_noti).setVisibility(View.VISIBLE);
            findViewById(R.id.v_m16i08_dt_noti_div).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_m16i08_dt_noti).setVisibility(View.GONE);
            findViewById(R.id.v_m16i08_dt_noti_div).setVisibility(View.GONE);
        }
    }

    /**
     * Assumes BOOK_DATE is at least seven digits: a three-digit year on the Taiwan (Minguo)
     * calendar, then a two-digit month and a two-digit day.
     */
    private void initRemindDT(){
        // 預設的提醒時間為領藥當天的8點
        String strBookDate = myExeChromicInfo.BOOK_DATE;
        // Calendar.Set(int year, int month, int day, int hourOfDay, int minute, int second)
        String strRemindTime = String.valueOf(Integer.valueOf(strBookDate.substring(0,3))+1911) + strBookDate.substring(3,7) + "0800";
        // For BOOK_DATE "1100615", the year becomes 110+1911=2021 and strRemindTime is
        // "202106150800". That gives mYear 2021, mMonth 5 (zero-based June) and mDay 15. The
        // "0800" part is never parsed back, so the 08:00 shown comes from the field defaults.
        mYear = Integer.valueOf(strRemindTime.substring(0,4));
        mMonth = Integer.valueOf(strRemindTime.substring(4,6)) - 1;
        mDay = Integer.valueOf(strRemindTime.substring(6,8));
        ((TextView) findViewById(R.id.txt_m16i08_remind_time)).setText(formatDT());
        findViewById(R.id.btn_m16i08_confirm).setOnClickListener(this);
    }

    private void getBundle(){
        // 取得上一頁傳來的資料
        Bundle MyBundle = this.getIntent().getExtras();
        hospitalID = MyBundle.getString("hospitalID");
        hospitalName = MyBundle.getString("hospitalName");
        position = MyBundle.getInt("position");
        // Both objects arrive serialized through the Intent, so this screen works on copies of the
        // caller's data.
        myExeChromicInfo = (CExeChronic)MyBundle.getSerializable("ExeChromicInfo");
        myChronicInfo = (CChronicInfo) MyBundle.getSerializable("ChronicInfo");
        Log.d("hospitalID",hospitalID) ;
        Log.d("position",String.valueOf(position)) ;
        // This log also checks early that position is valid: an out-of-range index throws here.
        Log.d("length",String.valueOf(myChronicInfo.ChronicDetailList.length)) ;
        Log.d("myChronicInfo",myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO) ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_m16i08_confirm: {
                Log.d("confirm", "clicked");
                // The current toggle state decides whether a new reminder is stored. The date and
                // time come from fields the dialog may have changed.
                Boolean reminder = ((ToggleButton) findViewById(R.id.tb_m16i08_remind)).isChecked();
                updateAlarm(reminder);
                Bundle SelectBundle = new Bundle();
                SelectBundle.putString("hospitalID", hospitalID);
                SelectBundle.putString("hospitalName", hospitalName);
                Intent myIntent1 = new Intent();
                myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清空Activity
                // Returns to the refill entry screen, passing only the hospital ID and name
                // forward.
                myIntent1.setClass(CM16I08_ChronicRegFinish.this, CM16I02_AskRefill.class);
                myIntent1.putExtras(SelectBundle);
                startActivity(myIntent1);
                break;
            }
            case R.id.txt_m16i08_remind_time: {
                ShowDialogFragment(DateTimePicker,mYear,mMonth,mDay,mHour,mMinute);
                break;
            }
        }
    }

    /**
     * The stored row and the alarm for a prescription are both keyed by SHEET_PRINT_NO followed
     * directly by SHEET_NO. Deleting first leaves room for the insert under the primary key and
     * turns a repeat confirm into a replace.
     */
    private void updateAlarm(boolean isRemind){
        // 清除舊通知紀錄
        CChronicInfoNoti.doDBDelete(db, myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO,
                myChronicInfo.ChronicDetailList[position].SHEET_NO);
        // Cancelling before the branch means that switching the reminder off also removes an
        // earlier alarm.
        AlarmController.cancelAlarm(CM16I08_ChronicRegFinish.this,
                myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO +
                myChronicInfo.ChronicDetailList[position].SHEET_NO);

        if(isRemind) {
            // 紀錄通知時間
            Calendar alarmTime = Calendar.getInstance();
            // Calendar takes the month zero-based, which matches mMonth, and seconds are set to
            // zero. For example, 2021, 5, 15, 8, 0 gives 15 June 2021 at 08:00:00 local time.
            alarmTime.set(mYear, mMonth, mDay, mHour, mMinute, 0);
            long lngRemindTime = alarmTime.getTimeInMillis();
            // Removing the separators from "2021/06/15 08:00" stores "202106150800" as DT_NOTI.
            String strRemindDT = formatDT().replace(" ","")
                    .replace("/","").replace(":","");
            // Stores the row so the reminder can be found later by its two prescription numbers.
            CChronicInfoNoti.doDBInsert(db, myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO,
                    myChronicInfo.ChronicDetailList[position].SHEET_NO, strRemindDT);

            // 設定通知
            Bundle bundle = new Bundle();
            bundle.putString("hospitalID", hospitalID);
            bundle.putString("hospitalName", hospitalName);
            // The extras go with the alarm so the notification can reopen the flow for this
            // hospital and prescription.
            bundle.putString("SHEET_PRINT_NO_SHEET_NO",  myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO +
                    myChronicInfo.ChronicDetailList[position].SHEET_NO);
            Log.d("OK","Set Alerm");
            AlarmController.cancelAlarm(CM16I08_ChronicRegFinish.this,
                    myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO +
                    myChronicInfo.ChronicDetailList[position].SHEET_NO);
            // The alarm is keyed by the same concatenated string used for the cancel calls, so a
            // later cancel with that key finds it.
            AlarmController.setAlarm(CM16I08_ChronicRegFinish.this,
                    bundle,
                    myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO +
                            myChronicInfo.ChronicDetailList[position].SHEET_NO,
                    lngRemindTime);
        }else{
            // 取消通知
            AlarmController.cancelAlarm(CM16I08_ChronicRegFinish.this,
                    myChronicInfo.ChronicDetailList[position].SHEET_PRINT_NO +
                            myChronicInfo.ChronicDetailList[position].SHEET_NO);

        }
    }

    //顯示提示框
    private void ShowDialogFragment(byte DialogType, int Year,int Month,int Day,int Hour,int Minute) {
        // A tag is shown at most once, so a second tap while the picker is open does nothing.
        if (CheckDialogIsDismiss("AlertDialogFragment"+ DialogType)) {
            FragmentManager fm = getSupportFragmentManager();
            AlertDialogFragment DialogFragment = null;
            switch (DialogType) {
                case DateTimePicker:
                    DialogFragment = AlertDialogFragment.newDateTimePickerDialog("設定", "取消",Year,Month,Day,Hour,Minute);
                    break;
            }
            if (DialogFragment != null) {
                DialogFragment.setOnDialogFragmentListener(this);
                DialogFragment.show(fm, "AlertDialogFragment" + DialogType);
            }
        }
    }

    //判斷Dialog是否已關閉
    private boolean CheckDialogIsDismiss(String Tag) {
        boolean rc;
        FragmentManager fm = getSupportFragmentManager();
        // A fragment still registered under the tag means the dialog has not been dismissed yet.
        rc = fm.findFragmentByTag(Tag) == null;
        return rc;
    }

    @Override
    public void onDialogFragmentClick(int type, int which, String ResultData) {
        switch(type) {
            case DateTimePicker: {
                Log.d("msg",ResultData) ;
                // Expects five slash-separated numbers in the order year, month, day, hour,
                // minute. Fewer parts throw ArrayIndexOutOfBoundsException.
                String Data[] = ResultData.split("/");

                mYear = Integer.parseInt(Data[0]);
                // The month is stored as received, and formatDT adds one when displaying it, so
                // the picker must report months zero-based like Calendar.
                mMonth = Integer.parseInt(Data[1]);
                mDay  = Integer.parseInt(Data[2]);
                mHour = Integer.parseInt(Data[3]);
                mMinute = Integer.parseInt(Data[4]);

                // A picked month of 5 gives "06", and a picked day of 7 gives "07".
                String vMonth = (mMonth+1 < 10 ? "0" : "") + (mMonth+1) ;
                String vDay = (mDay < 10 ? "0" : "") + mDay ;


                strRemindDate = String.valueOf(mYear);
                strRemindDate += vMonth;
                strRemindDate += vDay;

                ((TextView) findViewById(R.id.txt_m16i08_remind_time)).setText(formatDT());
                // Moves focus to the root content view once the new time is shown.
                findViewById(android.R.id.content).requestFocus();
                break;
            }
        }
    }

    /**
     * Formats the current fields as yyyy/MM/dd HH:mm, zero-padding each part and adding one to the
     * zero-based month. For example, 2021, 5, 15, 8, 0 gives "2021/06/15 08:00".
     */
    private String formatDT(){
        String vMonth = (mMonth+1 < 10 ? "0" : "") + (mMonth+1) ;
        String vDay = (mDay < 10 ? "0" : "") + mDay ;
        String vHour = (mHour < 10 ? "0" : "") + mHour;
        String vMinute = (mMinute < 10 ? "0" : "") + mMinute;
        return String.valueOf(mYear)+"/"+vMonth+"/"+vDay+" "+vHour+":"+vMinute;
    }


}
