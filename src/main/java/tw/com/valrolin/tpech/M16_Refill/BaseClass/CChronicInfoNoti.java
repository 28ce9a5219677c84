/*
 * Keeps reminder records for chronic refill pickups in a local SQLite table, one row per
 * prescription. A row is keyed by the visit serial number and the prescription number, and holds
 * the reminder time as text. All methods take an already opened database. Insert and delete catch
 * and log their own SQL errors, so callers get no signal of failure.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CChronicInfoNoti {
  /**
   * Table name used by every statement here; it is mutable, so changing it redirects all of them.
   */
  public static String strTableName = "ChornicNoti";
  public static final String DB_NAME = "Hospital.db";

  //判斷資料表是否存在
  public static int checkTableExist(SQLiteDatabase db, String strTableName) {
    int iCount = 0;
    // The table name is placed into the SQL text, not bound, so the count is 0 when no such table
    // exists and 1 when it does.
    Cursor cursor = db.rawQuery("SELECT count(*) Cnt FROM sqlite_master WHERE type='table' AND name='" + strTableName + "'", null);
    if (cursor.moveToFirst()) {
      iCount = cursor.getInt(cursor.getColumnIndex("Cnt"));
    }
    cursor.close();
    return iCount;
  }

  //建立資料表
  public static void CreateChronicNotiTable(SQLiteDatabase db) {
    String strSQL;
    // IF NOT EXISTS makes repeated calls harmless. The composite primary key allows at most one
    // reminder row for each pair of numbers.
    strSQL =
            "CREATE TABLE IF NOT EXISTS " + strTableName + " (" +
                    "SHEET_PRINT_NO VARCHAR,"+
                    "SHEET_NO VARCHAR,"+
                    "DT_NOTI VARCHAR, " +//提醒通知的時間
                    "PRIMARY KEY(SHEET_PRINT_NO,SHEET_NO)" +
                    ")";
    try {
      db.execSQL(strSQL);
      Log.d("DB", "CREATE " + strTableName +" OK ");
    } catch (Exception err) {
      Log.d("DB Error", err.getMessage());
    }

  }

  //查詢資料
  public static Cursor queryDB(SQLiteDatabase db, String SHEET_PRINT_NO, String  SHEET_NO ) {
    // Neither argument may be null, because the equals checks below would throw. The caller owns
    // the returned cursor and must close it.
    Log.d("SHEET_PRINT_NO",SHEET_PRINT_NO) ;
    Log.d("SHEET_NO",SHEET_NO) ;
    // WHERE 1=1 lets each filter be appended with AND. An empty string skips that filter, so two
    // empty strings return every row.
    String ChornicNoti = "SELECT * FROM " + strTableName + " WHERE 1=1 ";
    List<String> args = new ArrayList<>();
    if (!SHEET_PRINT_NO.equals("")) {
      ChornicNoti += "AND SHEET_PRINT_NO=? ";
      args.add(SHEET_PRINT_NO);
    }
    if (!SHEET_NO.equals("")) {
      ChornicNoti += "AND SHEET_NO=? ";
      args.add(SHEET_NO);
    }
    Log.v("SQL", "[queryDB]----- [SELECT " + strTableName + "] -----");
    Log.v("SQL", ChornicNoti);
    // Filters are bound as arguments in the same order they were appended to the SQL.
    Cursor cursor = db.rawQuery(ChornicNoti, args.toArray(new String[0]));
    Log.v("SQL", "[queryDB]----- get " + String.valueOf(cursor.getCount()) + " -----");
    return cursor;
  }

  //寫入資料
  public static void doDBInsert(SQLiteDatabase db,String SHEET_PRINT_NO,String SHEET_NO,String  DT_NOTI) {
    // Inserting a pair that already exists breaks the primary key. That error is caught and
    // logged, and the existing row stays unchanged, so callers delete first when replacing a
    // reminder.
    String  iSql = "INSERT INTO " + strTableName + " ( SHEET_PRINT_NO,SHEET_NO,DT_NOTI) VALUES(";
    iSql += "?,";
    iSql += "?,";
    iSql += "?) ";
    //儲存
    Log.v("SQL", "----- [Insert " + strTableName + "] -----");
    Log.v("SQL", iSql);
    try {
      db.execSQL(iSql, new Object[]{SHEET_PRINT_NO, SHEET_NO, DT_NOTI});
      Log.d("SQL", "----- Insert [" + strTableName + "] Finish -----");
    } catch (Exception err) {
      Log.d("SQL", "----- [Error] Insert [" + strTableName + "] -----");
      err.printStackTrace();
    }
  }

  //刪除資料
  public static void doDBDelete(SQLiteDatabase db, String SHEET_PRINT_NO,String SHEET_NO){
    // Same filter rule as queryDB: an empty argument drops that condition, so calling with two
    // empty strings deletes every row in the table.
    String sql = "DELETE FROM " + strTableName + " WHERE 1=1 ";
    List<Object> args = new ArrayList<>();
    if(!SHEET_PRINT_NO.equals("")) {
      sql += "AND SHEET_PRINT_NO=? ";
      args.add(SHEET_PRINT_NO);
    }
    if(!SHEET_NO.equals("")) {
      sql += "AND SHEET_NO=? ";
      args.add(SHEET_NO);
    }
    Log.v("SQL", "----- [Delete "+strTableName+"] -----");
    Log.v("SQL", sql);
    try{
      db.execSQL(sql, args.toArray());
      Log.d("SQL", "----- Delete ["+ strTableName +"] Finish -----");
    }catch(Exception err) {
      Log.d("SQL", "----- [Error] Delete ["+ strTableName +"] -----");
      err.printStackTrace();
    }

  }







}
