/*
 * Keeps the reminders for picking up chronic-prescription refills in the SQLite table
 * NEXTSEE_NOTIFICATION, and schedules or cancels the matching AlarmManager broadcasts. Each row
 * ties a bag number and a start/end date pair (the primary key) to an alert time and a
 * notification ID. That ID is both the key of the stored message in CMedUseNotification and the
 * PendingIntent request code. setAlarm saves the message through CMedUseNotification.insertDBData
 * and arms the alarm. The cancel methods read NOTIFYID values through queryDB and hand each one to
 * cancelAlarmReal, which rebuilds an Intent matching the one setAlarm made.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CNextSeeNoti {
    public String NO_BAG;   //藥袋號
    public String DATE_START; //開始日期
    public String DATE_END; //結束日期
    public String ALERTTIME;

    /**
     * Holds numeric text, because setAlarm and cancelAlarmReal parse it with Integer.valueOf to
     * get the PendingIntent request code.
     */
    public String NOTIFYID;

    //建立表格
    public static void createUpdateTable(SQLiteDatabase db_Data){
        try {
            // IF NOT EXISTS lets this run on every launch. The composite key means a second insert
            // for the same bag and date pair fails instead of adding a row.
            db_Data.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "NEXTSEE_NOTIFICATION (" +
                    "NO_BAG VARCHAR," +
                    "DATE_START VARCHAR," +
                    "DATE_END VARCHAR," +
                    "ALERTTIME VARCHAR," +
                    "NOTIFYID VARCHAR, " +
                    "PRIMARY KEY(NO_BAG,DATE_START,DATE_END))");
            Log.i("DB", "建立表格[NEXTSEE_NOTIFICATION]完成");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //查詢資料
    public static Cursor queryDB(SQLiteDatabase db_Data,String strNoBag, String strDateStart,String strDateEnd){
        String strSQL = "";
        List<String> args = new ArrayList<>();

        // An empty string drops that filter, so queryDB(db,"","","") returns every row. A null
        // argument throws here, because equals is called on it.
        if(!strNoBag.equals("")){
            // The constant 1=1 lets each optional condition be appended the same way with AND,
            // whichever filters are present.
            strSQL = "SELECT * FROM NEXTSEE_NOTIFICATION WHERE 1=1 AND NO_BAG=? ";
            args.add(strNoBag);
        }else{
            strSQL = "SELECT * FROM NEXTSEE_NOTIFICATION WHERE 1=1 ";
        }

        if(!strDateStart.equals("")){
            strSQL += "AND DATE_START=? ";
            args.add(strDateStart);
        }

        if(!strDateEnd.equals("")){
            strSQL += "AND DATE_END=? ";
            args.add(strDateEnd);
        }

        Log.i("SQL", "----- [SELECT NEXTSEE_NOTIFICATION] -----");
        Log.i("SQL", strSQL);
        // Values are bound in the order they were added, which matches the order of the ?
        // placeholders. The caller owns the returned Cursor and must close it.
        Cursor cursor = db_Data.rawQuery(strSQL, args.toArray(new String[0]));
        Log.v("SQL", "----- get " + String.valueOf(cursor.getCount())+ " -----");

        return  cursor;
    }

    //刪除指定藥袋資料
    public static void deleteBagNextSee(SQLiteDatabase db_Data,String i_NO_BAG){
        String strSQL = "DELETE FROM NEXTSEE_NOTIFICATION WHERE NO_BAG=? ";
        try {
            db_Data.execSQL(strSQL, new Object[]{String.valueOf(i_NO_BAG)});
            Log.i("DB", "刪除 [NEXTSEE_NOTIFICATION][ "+ i_NO_BAG +" ] 完成");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //刪除所有資料
    public static void deleteAllNextSee(SQLiteDatabase db_Data){
        String strSQL = "DELETE FROM NEXTSEE_NOTIFICATION ";
        try {
            db_Data.execSQL(strSQL);
            Log.i("DB", "刪除 [NEXTSEE_NOTIFICATION] 完成");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //新增資料
    public static void insertNextSeeNoti(SQLiteDatabase db_Data, CNextSeeNoti item){
        String strSQL = "INSERT INTO NEXTSEE_NOTIFICATION (NO_BAG,DATE_START,DATE_END,ALERTTIME,NOTIFYID) VALUES( " +
                "? " +
                ",? " +
                ",? " +
                ",? " +
                ",? " +
                ") ";

        try {
            // String.valueOf turns a null field into the text "null", so such a row stores that
            // text rather than SQL NULL.
            db_Data.execSQL(strSQL, new Object[]{
                    String.valueOf(item.NO_BAG),
                    String.valueOf(item.DATE_START),
                    String.valueOf(item.DATE_END),
                    String.valueOf(item.ALERTTIME),
                    String.valueOf(item.NOTIFYID)});
            Log.i("DB", "新增 [NEXTSEE_NOTIFICATION][ "+item.NO_BAG + " ][ "+item.DATE_START + " ][ "+item.ALERTTIME + " ] 完成");

        } catch (Exception ex) {
            // A duplicate key or other SQL error is only printed, and the caller gets no signal
            // that the row was not written.
            ex.printStackTrace();

        }
    }

    //更新通知編號
    public static void updateNotifyID(SQLiteDatabase db_Data, CNextSeeNoti item){
        // Matches on the full primary key, so only the row for that exact bag and date pair
        // changes. If no row matches, nothing is updated and no error is raised.
        String strSQL = "UPDATE NEXTSEE_NOTIFICATION SET NOTIFYID=? " +
                "WHERE NO_BAG=? AND DATE_START=? AND DATE_END=? " +
                "";
        try {
            db_Data.execSQL(strSQL, new Object[]{
                    String.valueOf(item.NOTIFYID),
                    String.valueOf(item.NO_BAG),
                    String.valueOf(item.DATE_START),
                    String.valueOf(item.DATE_END)});
            Log.i("DB", "更新 [NEXTSEE_NOTIFICATION][ "+item.NO_BAG + " ][ "+item.DATE_START + " ][ "+item.ALERTTIME + " ][ "+item.NOTIFYID + " ]  完成");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //取消所有慢箋領藥通知
    public static void cancelAllNextRemind(SQLiteDatabase db_Data, Context i_Context){

        // Only the alarms are cancelled here. The rows stay in the table until deleteAllNextSee
        // removes them.
        Cursor cursor = queryDB(db_Data,"","","");
        if (cursor.moveToFirst()) {
            for ( int i=0;i<cursor.getCount();i++) {
                String strNotifyID = cursor.getString( cursor.getColumnIndex("NOTIFYID") );
                cancelAlarmReal(db_Data, i_Context, strNotifyID);

                cursor.moveToNext();
            }   ///for
        }
        cursor.close();
    }

    //取消藥袋指定提醒
    public static void cancelBagNoti(SQLiteDatabase db_Data,Context i_Context, String i_NO_BAG){

        // Empty date filters select every row of the bag, so each of its alarms is cancelled. The
        // rows are left for deleteBagNextSee.
        Cursor cursor = queryDB(db_Data,i_NO_BAG,"","");
        if (cursor.moveToFirst()) {
            for ( int i=0;i<cursor.getCount();i++) {
                String strNotifyID = cursor.getString( cursor.getColumnIndex("NOTIFYID") );
                cancelAlarmReal(db_Data, i_Context, strNotifyID);

                cursor.moveToNext();
            }   ///for
        }
        cursor.close();
    }

    //取消實體通知
    public static void cancelAlarmReal(SQLiteDatabase db_Data,Context i_Context, String i_Pid){

        // An empty or missing ID gives no request code to rebuild, so it is skipped.
        if(i_Pid == null || i_Pid.equals("")){
            return;
        }

        // getBroadcast returns the existing PendingIntent only if this Intent matches setAlarm's
        // in component, package and action and uses the same request code. Extras take no part in
        // that match, so the message fetched here only refreshes them.
        Intent n_recIntent = new Intent(i_Context, CMedNotiReceiver.class);
        String strMsg = CMedUseNotification.getMSGbyNotiID(db_Data,i_Pid);

        Bundle b = new Bundle();
        b.putString("title", "北市聯醫");
        b.putString("msg", strMsg);
        b.putString("pid",i_Pid);
        b.putString("aType", "NextSee");    /// [慢箋領藥通知]
        n_recIntent.putExtras(b);
        n_recIntent.setPackage(i_Context.getPackageName());
        n_recIntent.setAction(CMedUseNotification.BC_ACTION);

        AlarmManager am = (AlarmManager) i_Context.getSystemService(Context.ALARM_SERVICE);
        // i_Pid must be numeric text. A non-numeric value throws NumberFormatException out of this
        // method, since nothing here catches it.
        PendingIntent pIntent = PendingIntent.getBroadcast(
                i_Context,
                Integer.valueOf(i_Pid),
                n_recIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        if (am != null) {
            // Cancelling both the alarm and the PendingIntent stops the pending broadcast and
            // drops the token, so a later getBroadcast with this ID builds a fresh one.
            am.cancel(pIntent);
            pIntent.cancel();

        }
        Log.v("Alarm", "NextSee Cancel ID ["+ i_Pid+"]"  );

    }

    /**
     * 設定通知提醒
     * @param i_NotifiID 通知編號
     * @param i_NoticeTime 提醒時間 (yyyyMMddHHmm)，時間已過則不設定
     */
    public static void setAlarm(SQLiteDatabase db_Data, String i_NotifiID, String i_NoticeTime, Context i_Context) {
        try {
            // 解析並設定提醒時間
            Calendar calendar = Calendar.getInstance();
            // Fields are read from yyyyMMddHHmm by fixed position: characters 0-3 give the year,
            // 4-5 the month, 6-7 the day, 8-9 the hour and 10-11 the minute. A shorter or
            // non-numeric string throws into the catch below, so no alarm is set.
            calendar.set(Calendar.YEAR, Integer.valueOf(i_NoticeTime.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.valueOf(i_NoticeTime.substring(4, 6)) - 1); // Calendar月份從0開始
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(i_NoticeTime.substring(6, 8)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(i_NoticeTime.substring(8, 10)));
            calendar.set(Calendar.MINUTE, Integer.valueOf(i_NoticeTime.substring(10, 12)));
            // getInstance starts from the current time, so its seconds and milliseconds are zeroed
            // to make the trigger fall exactly on the given minute.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // 檢查提醒時間是否已過
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                Log.w("Alarm", "提醒時間已過，忽略設定: " + i_NoticeTime);
                // A time equal to now also counts as past. Returning here also skips writing the
                // message row.
                return;
            }

            // 組合通知訊息
            String strMsg = i_NoticeTime.substring(4, 6) + "/" + i_NoticeTime.substring(6, 8) + " 慢箋領藥提醒~";

            Log.v("慢箋領藥提醒 Alarm Set", strMsg);

            // 新增通知並儲存至資料庫
            CMedUseNotification.insertDBData(db_Data, i_NotifiID, strMsg);

            Intent n_recIntent = new Intent(i_Context, CMedNotiReceiver.class);
            Bundle b = new Bundle();
            b.putString("title", "北市聯醫");
            b.putString("msg", strMsg);
            b.putString("pid", i_NotifiID);
            b.putString("aType", "NextSee");       // [慢箋領藥提醒]
            n_recIntent.putExtras(b);
            n_recIntent.setPackage(i_Context.getPackageName());
            n_recIntent.setAction(CMedUseNotification.BC_ACTION);

            // The notification ID doubles as the request code, which keeps one PendingIntent per
            // ID. FLAG_UPDATE_CURRENT replaces the extras when the same ID is set again.
            PendingIntent pIntent = PendingIntent.getBroadcast(
                    i_Context,
                    Integer.valueOf(i_NotifiID),
                    n_recIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // 設定 Alarm
            AlarmManager am = (AlarmManager) i_Context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // set gives inexact delivery on newer Android versions, so the broadcast may
                // arrive somewhat after the chosen minute.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
            }
        } catch (Exception e) {
            Log.e("Alarm", "setAlarm 發生錯誤: " + e.getMessage());
        }
    }

    //取得大於等於今日的預約回診
    public static List getNextSeeRemindBeforeToday(SQLiteDatabase db_Data){

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df= new SimpleDateFormat("yyyyMMdd");
        String strToday =  df.format(calendar.getTime());
        // DATE_END is compared as text against this converted form. The >= filter therefore orders
        // dates correctly only when the stored values use the same fixed-width format.
        strToday = CCommon.DateStr2TwDateStr(strToday);

        /// 1.物件
        List<CNextSeeNoti> list = new ArrayList<CNextSeeNoti>();

        /// 2.查詢資料
        String strSQL = "SELECT * FROM NEXTSEE_NOTIFICATION WHERE DATE_END>='"+ strToday +"' ";

        Log.v("DB SQL", strSQL);
        Cursor cursor = db_Data.rawQuery(strSQL, null);
        Log.v("Count", String.valueOf(cursor.getCount()) );

        if (cursor.moveToFirst()) {
            for ( int i=0;i<cursor.getCount();i++) {
                // Each row becomes a new object with all five columns copied, so changes to the
                // list do not reach the database.
                CNextSeeNoti item = new CNextSeeNoti();
                item.NOTIFYID = cursor.getString( cursor.getColumnIndex("NOTIFYID") );
                item.DATE_START =  cursor.getString( cursor.getColumnIndex("DATE_START") );
                item.DATE_END =  cursor.getString( cursor.getColumnIndex("DATE_END") );
                item.ALERTTIME =  cursor.getString( cursor.getColumnIndex("ALERTTIME") );
                item.NO_BAG =  cursor.getString( cursor.getColumnIndex("NO_BAG") );

                /// 3.加入list
                list.add(item);

                cursor.moveToNext();
            }   ///for

        }

        cursor.close();

        /// 4.回傳
        return list;
    }

}//class
