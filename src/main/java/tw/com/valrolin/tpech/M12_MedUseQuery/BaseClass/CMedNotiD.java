/*
 * Stores and queries medication reminder rows in MED_NOTI_D_v2 and schedules or cancels the
 * matching AlarmManager broadcasts. Each row ties a bag number, medicine ID, alert time, frequency
 * and dose to one reminder date and a reminder ID. The table must first be created by
 * dbCreateNotiDTable or createMedNotiD_ARC, and copyOld2New fills it from MED_NOTI_D joined with
 * CMedNotiH's old table. setAlarm stores the message through CMedUseNotification and posts a
 * broadcast to CMedNotiReceiver keyed by the numeric reminder ID, which cancelAlarmReal rebuilds
 * to cancel. Query methods return open cursors that the caller must close.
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

/**
 * 提醒服藥時間
 *
 */

public class CMedNotiD {


    /**
     * Public fields mirror the table's columns one to one; no method here reads or fills them.
     */
    public String NO_BAG;
    public String MEDICINEID;
    public String ALERTTIME;
    public String NOFIID;
    public String DATENOTI;
    public String FREQUENCY;
    public String DOSE;

    /**
     * Mutable statics: changing either one redirects every statement in this class that uses it.
     */
    public static String strTableName="MED_NOTI_D_v2";
    public static String strTableNameOld="MED_NOTI_D";
    private static final String TAG = "AlarmUtils";
    public CMedNotiD(){

    }

    /**
     * Clears the new table, then copies into it; each step only logs its errors, so a failed copy
     * leaves the new table empty.
     */
    public static void copyOld2New(SQLiteDatabase db){

        // Emptying first lets the copy be rerun without clashing with primary keys copied earlier.
        String sql = "DELETE FROM "+ strTableName +" ";
        try {
            db.execSQL(sql);
            Log.v("DB","DELETE "+strTableName+" DATA ");
        }catch (Exception e){
            e.printStackTrace();
        }
        // DOSE comes from CMedNotiH's old table, matched on bag, medicine, alert time and
        // frequency, so a reminder row with no matching header row is not copied. A primary-key
        // clash aborts the whole statement.
        sql = "INSERT INTO "+ strTableName +" ( NO_BAG,MEDICINEID ,ALERTTIME,NOFIID,DATENOTI,FREQUENCY, DOSE) "
                +"SELECT "+ strTableNameOld +".NO_BAG,"
                + strTableNameOld +".MEDICINEID ," + strTableNameOld +".ALERTTIME,"
                + strTableNameOld +".NOFIID," + strTableNameOld +".DATENOTI,"
                + strTableNameOld +".FREQUENCY, " + CMedNotiH.strTableNameOld +".DOSE FROM "+ strTableNameOld +","+ CMedNotiH.strTableNameOld +" WHERE"
                + " "+ strTableNameOld +".NO_BAG="+ CMedNotiH.strTableNameOld +".NO_BAG AND "
                + strTableNameOld +".MEDICINEID="+ CMedNotiH.strTableNameOld +".MEDICINEID AND "
                + strTableNameOld +".ALERTTIME="+ CMedNotiH.strTableNameOld +".ALERTTIME AND "
                + strTableNameOld +".FREQUENCY="+ CMedNotiH.strTableNameOld +".FREQUENCY ";
        try {
            db.execSQL(sql);
            Log.v("DB","COPY FROM "+strTableNameOld+" To "+strTableName+" Table");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Repeats the same join only to log how many rows it matches; the cursor is closed at
        // once.
        sql = " SELECT "+ strTableNameOld +".NO_BAG,"
            + strTableNameOld +".MEDICINEID ,"
            + strTableNameOld +".ALERTTIME," + strTableNameOld +".NOFIID,"
            + strTableNameOld +".DATENOTI," + strTableNameOld +".FREQUENCY, "
            + CMedNotiH.strTableNameOld +".DOSE FROM "+ strTableNameOld +","+ CMedNotiH.strTableNameOld +" WHERE"
            +" "+ strTableNameOld +".NO_BAG="+ CMedNotiH.strTableNameOld +".NO_BAG AND "
            + strTableNameOld +".MEDICINEID="+ CMedNotiH.strTableNameOld +".MEDICINEID AND "
            + strTableNameOld +".ALERTTIME="+ CMedNotiH.strTableNameOld +".ALERTTIME AND "
            + strTableNameOld +".FREQUENCY="+ CMedNotiH.strTableNameOld +".FREQUENCY ";

        Log.v("SQL",sql);
        Cursor myCursor = db.rawQuery(sql, null);
        Log.v("SQL","----- get "+String.valueOf( myCursor.getCount())+" -----");
        myCursor.close();
    }

    /**
     * The primary key spans every column except NOFIID, so one reminder with a different dose is a
     * separate row. IF NOT EXISTS makes this a no-op when the table already exists, even if it was
     * created without DOSE.
     */
    public static void dbCreateNotiDTable(SQLiteDatabase db){
        String strSQL= "CREATE TABLE IF NOT EXISTS "+ strTableName +" (NO_BAG VARCHAR,MEDICINEID VARCHAR,ALERTTIME VARCHAR,"
                + "NOFIID VARCHAR,DATENOTI VARCHAR, FREQUENCY VARCHAR(20) , DOSE VARCHAR(20) "
                +", PRIMARY KEY(NO_BAG,MEDICINEID,ALERTTIME,DATENOTI,FREQUENCY,DOSE))";
        try {
            db.execSQL(strSQL);
            Log.v("DB","Create "+strTableName+" Table");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 建立不含 DOSE 欄位的提醒資料表
     * @param db 使用的database
     */
    public static void createMedNotiD_ARC(SQLiteDatabase db){
        String strSQL= "CREATE TABLE IF NOT EXISTS "+ strTableName +" (NO_BAG VARCHAR,MEDICINEID VARCHAR,ALERTTIME VARCHAR,"
                + "NOFIID VARCHAR,DATENOTI VARCHAR, FREQUENCY VARCHAR(20) "
                +", PRIMARY KEY(NO_BAG,MEDICINEID,ALERTTIME,DATENOTI,FREQUENCY))";
        try {
            db.execSQL(strSQL);
            Log.v("DB","Create "+strTableName+" Table");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns a null ID into the text null, so the query searches for that text
     * instead of failing.
     */
    public Cursor getDataByNotiID(SQLiteDatabase db,String strNotiID){
        Cursor myCursor = null;
        String strSQL = "SELECT * FROM " + CMedNotiD.strTableName + " WHERE NOFIID=? ";
        Log.v("SQL", "----- [CMedNotiD.getDataByNotiID] -----");
        Log.v("SQL", strSQL);
        myCursor = db.rawQuery(strSQL, new String[]{String.valueOf(strNotiID)});
        Log.v("SQL", "----- get " + String.valueOf(myCursor.getCount()) + " -----");

        return myCursor;
    }

    /**
     * DISTINCT lists each reminder ID of the bag once, since updateNotiID can give one ID to many
     * rows.
     */
    public Cursor getNotiIDList(SQLiteDatabase db,String strBagNo){
        Cursor myCursor = null;
        String strSQL = "";
        strSQL = "SELECT DISTINCT NOFIID FROM "+strTableName+" WHERE NO_BAG=? ";

        Log.v("SQL","----- [CMedNotiD.getNotiIDList] -----");
        Log.v("SQL",strSQL);
        myCursor = db.rawQuery(strSQL, new String[]{String.valueOf(strBagNo)});
        Log.v("SQL","----- get "+String.valueOf( myCursor.getCount())+" -----");
        return myCursor;
    }

    /**
     * 查詢提醒服藥時間
     * @param db 查詢使用的database
     * @param BagNo 關鍵字 - 1 袋號
     * @param MedicineID  關鍵字 - 2 藥品序號
     * @param stsrAlertTime  關鍵字 - 3 提醒時間
     * @return 查詢結果 Cursor
     */
    public Cursor getDBMedNotiD(SQLiteDatabase db,String BagNo,String MedicineID,String stsrAlertTime){
        Cursor myCursor = null;
        List<String> args = new ArrayList<>();
        String strSQL= "SELECT * FROM "+ strTableName +" WHERE 1=1 ";
        if(!BagNo.equals("")){
            strSQL+="AND NO_BAG=? ";
            args.add(BagNo);
        }
        if (!MedicineID.equals("")){
            strSQL+="AND MEDICINEID=? ";
            args.add(MedicineID);
        }
        if (!stsrAlertTime.equals("")){
            strSQL+="AND ALERTTIME=? ";
            args.add(stsrAlertTime);
        }
        Log.v("SQL","----- [CMedNotiD.getDBMedNotiD] -----");
        Log.v("SQL",strSQL);
        myCursor = db.rawQuery(strSQL, args.toArray(new String[0]));
        Log.v("SQL","----- get "+String.valueOf( myCursor.getCount())+" -----");
        return myCursor;
    }

    /**
     * 寫入資料庫提醒服藥時間
     * @param db 查詢使用的database
     * @param bagNo 關鍵字 - 1 袋號
     * @param medId  關鍵字 - 2 藥品序號
     * @param alertTime  關鍵字 - 3 提醒時間
     * @param notiFiID  關鍵字 - 4 提醒id
     * @param dateNoti  關鍵字 - 5 提醒日期
     * @param stFreq  關鍵字 - 6 頻率
     * @param dos  關鍵字 - 7 劑量
     */
    public void insertDB(SQLiteDatabase db,String bagNo,String medId,String alertTime,String notiFiID,String dateNoti,String stFreq,String dos){
        String strSQL = "INSERT INTO "+ strTableName +" ( NO_BAG,MEDICINEID ,ALERTTIME,NOFIID,DATENOTI,FREQUENCY,DOSE) VALUES( "
                +"?,"
                +"?,"
                +"?,"
                +"?,"
                +"?,"
                +"?,"
                +"? ) ";
        Log.v("SQL", "----- [Insert "+strTableName+"] -----");
        Log.v("SQL", strSQL);
        try{
            db.execSQL(strSQL, new Object[]{bagNo, medId, alertTime, notiFiID, dateNoti, stFreq, dos});
            Log.v("SQL", "----- Insert ["+strTableName+"] Finish -----");
        }catch (Exception e){
            Log.v("SQL", "----- [Error] Insert ["+strTableName+"] -----");
            e.printStackTrace();
        }
    }

    /**
     * 刪除資料庫提醒服藥時間
     * @param db 查詢使用的database
     * @param bagNo 關鍵字 - 1 袋號
     * @param medId  關鍵字 - 2 藥品序號
     */
    public void doDBDelete(SQLiteDatabase db, String bagNo, String medId){
        // Removes every row for the bag and medicine, whatever its time, frequency or dose.
        doDBDelete(db, bagNo,medId,"","","");
    }
    /**
     * Same rule as getDBMedNotiD, where an empty string drops that filter, so all empty arguments
     * delete every row in the table.
     */
    public void doDBDelete(SQLiteDatabase db, String bagNo, String medId, String alertTime, String resFreq, String dos){
        List<Object> args = new ArrayList<>();
        String strSQL = "DELETE FROM "+ strTableName +" WHERE 1=1 ";
        if(!bagNo.equals("")){
            strSQL+="AND NO_BAG=? ";
            args.add(bagNo);
        }
        if (!medId.equals("")){
            strSQL+="AND MEDICINEID=? ";
            args.add(medId);
        }
        if (!alertTime.equals("")){
            strSQL+="AND ALERTTIME=? ";
            args.add(alertTime);
        }
        if (!resFreq.equals("")){
            strSQL+="AND FREQUENCY=? ";
            args.add(resFreq);
        }
        if (!alertTime.equals("")){
            strSQL+="AND ALERTTIME=? ";
            args.add(alertTime);
        }
        if (!dos.equals("")){
            strSQL+="AND DOSE=? ";
            args.add(dos);
        }

        Log.v("SQL", "----- [Delete "+strTableName+"] -----");
        Log.v("SQL", strSQL);
        try{
            db.execSQL(strSQL, args.toArray());
            Log.v("SQL", "----- Delete ["+strTableName+"] Finish -----");
        }catch (Exception e){
            Log.v("SQL", "----- [Error] Delete ["+strTableName+"] -----");
            e.printStackTrace();
        }
    }
 /**
     * 獲取所有當前之後的提醒時間
     * @param db 查詢使用
     * @param bagNo 若有使用可加上 袋號
     */
    public Cursor getAlertsFromNow(SQLiteDatabase db,String bagNo){
        Cursor myCursor = null;
        List<String> args = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // DATENOTI is compared as text against now in yyyyMMddHHmmss, so the cut-off holds only if
        // stored values are fixed-width digits in that order; DISTINCT gives one row per bag and
        // date.
        String nowStr = new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime());
        String strSQL= "SELECT DISTINCT NO_BAG,DATENOTI FROM "+ strTableName +" WHERE 1=1 ";
        if(!bagNo.equals("")){
            strSQL+="AND NO_BAG=? ";
            args.add(bagNo);
        }
        strSQL+="AND DATENOTI>=? ";
        args.add(nowStr);
        Log.v("SQL","----- [CMedNotiD.getAlertsFromNow] -----");
        Log.v("SQL",strSQL);
        myCursor = db.rawQuery(strSQL, args.toArray(new String[0]));
        Log.v("SQL","----- get "+String.valueOf( myCursor.getCount())+" -----");

        return myCursor;
    }
    /**
     * Joins with CMedNotiH's current table on bag, medicine, alert time and frequency to list the
     * name, time, frequency and dose of each medicine due at one reminder date of a bag.
     */
    public Cursor getMedNameofNoti(SQLiteDatabase db,String bagNo,String dateNoti){
        Cursor myCursor = null;
        String strSQL = "SELECT DISTINCT "
                +CMedNotiH.strTableName+".MEDICINENAME,"
                +CMedNotiH.strTableName+".MEDICINEID,"
                +CMedNotiH.strTableName+".ALERTTIME,"
                +CMedNotiH.strTableName+".FREQUENCY ,"
                +CMedNotiH.strTableName+".DOSE FROM "
                + strTableName +","+CMedNotiH.strTableName+" WHERE"
                +" "+ strTableName +".NO_BAG="+CMedNotiH.strTableName+".NO_BAG AND "
                + strTableName +".MEDICINEID="+CMedNotiH.strTableName+".MEDICINEID AND "
                + strTableName +".ALERTTIME="+CMedNotiH.strTableName+".ALERTTIME AND "
                + strTableName +".FREQUENCY="+CMedNotiH.strTableName+".FREQUENCY AND "
                + strTableName +".NO_BAG=? AND "
                + strTableName +".DATENOTI=? ";
        Log.v("SQL","----- [CMedNotiD.getMedNameofNoti] -----");
        Log.v("SQL",strSQL);
        myCursor = db.rawQuery(strSQL, new String[]{String.valueOf(bagNo), String.valueOf(dateNoti)});
        Log.v("SQL","----- get "+String.valueOf( myCursor.getCount())+" -----");

        return myCursor;
    }

    /**
     * 更新指定袋號與提醒日期的提醒ID
     * @param db 使用的database
     * @param bagNo 袋號
     * @param dateNoti 提醒日期
     * @param newNotiID 新的提醒ID
     */
    public void updateNotiID(SQLiteDatabase db,String bagNo,String dateNoti,String newNotiID) {
        String strSQL ="UPDATE " + CMedNotiD.strTableName + " SET NOFIID=? WHERE NO_BAG=? AND "
                + CMedNotiD.strTableName + ".DATENOTI=? ";
        Log.v("SQL",strSQL);
        try{
            db.execSQL(strSQL, new Object[]{newNotiID, bagNo, dateNoti});
            Log.v("SQL", "----- [updateNotiID] Finish -----");
        }catch (Exception e){
            Log.v("SQL", "----- [Error] [updateNotiID] -----");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an intent with the same component, action, package and request code as setAlarm;
     * PendingIntent matching ignores extras, so this cancels that alarm. A non-numeric itemNo is
     * caught and logged, and the alarm stays set.
     */
    public static void cancelAlarmReal(SQLiteDatabase db, Context context, String itemNo) {
        try {
            Intent notiIntent = new Intent(context, CMedNotiReceiver.class);
            notiIntent.setAction(CMedUseNotification.BC_ACTION);
            notiIntent.setPackage(context.getPackageName());

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    Integer.parseInt(itemNo),
                    notiIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel(); // 額外保險，確保 PendingIntent 被清除
            }
            Log.v(TAG, "已取消鬧鐘: " + itemNo);
        } catch (Exception e) {
            Log.e(TAG, "cancelAlarmReal 錯誤: " + e.getMessage());
        }
    }

    public static void setAlarm(SQLiteDatabase db, String srtID, String strDate, String strMSG, Context context, CMedNotiH cMedNotiH) {
        // With no message there is nothing to show, so no row is stored and no alarm is set.
        if (strMSG == null || strMSG.equals("")) return;

        try {
            Calendar cal = Calendar.getInstance();
            // strDate must start with yyyyMMddHHmm; the month is lowered by one because Calendar
            // months start at zero, e.g. 03 becomes 2, and seconds are zeroed so it fires on the
            // minute.
            cal.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(strDate.substring(4, 6)) - 1);
            cal.set(Calendar.DATE, Integer.parseInt(strDate.substring(6, 8)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strDate.substring(8, 10)));
            cal.set(Calendar.MINUTE, Integer.parseInt(strDate.substring(10, 12)));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // AlarmManager fires a past time at once, so past or current times are skipped
            // instead.
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                Log.w(TAG, "時間已過，跳過設定");
                return;
            }

            String innerMSG = strDate.substring(8, 10) + ":" + strDate.substring(10, 12) + " 該吃藥囉~\n" + strMSG;
            // The text is stored under the reminder ID before scheduling and also travels in the
            // broadcast as the msg extra.
            CMedUseNotification.insertDBData(db, srtID, innerMSG);

            Intent notiIntent = new Intent(context, CMedNotiReceiver.class);
            notiIntent.setAction(CMedUseNotification.BC_ACTION);
            notiIntent.setPackage(context.getPackageName());

            Bundle bundle = new Bundle();
            bundle.putString("title", "北市聯醫用藥提醒");
            bundle.putString("msg", innerMSG);
            bundle.putString("pid", srtID);
            bundle.putString("aType", "MedUse");
            notiIntent.putExtras(bundle);

            // The request code is the numeric reminder ID. With FLAG_UPDATE_CURRENT, a second call
            // for the same ID replaces the extras, and set with an equal PendingIntent replaces
            // the earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    Integer.parseInt(srtID),
                    notiIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // set is inexact on newer Android releases, so delivery may come somewhat after
                // the requested minute.
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "setAlarm 錯誤: " + e.getMessage());
        }
    }
}
