/*
 * Keeps medication reminder rows in the SQLite table MED_NOTI_H_v2 and offers schema setup,
 * migration, filtered queries, insert and delete on it. CreateAndAlterNotiHTable is the setup
 * entry point: it creates this table and the CMedNotiD table, then copies rows from MED_NOTI_H
 * when that table is present. Queries and deletes build a WHERE clause from whichever filters are
 * non-empty and bind them as parameters, and query methods hand back open cursors the caller must
 * close. Each execSQL call here is wrapped so a failure is printed rather than thrown, while
 * rawQuery failures reach the caller.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CMedNotiH implements Serializable{

    private static final long serialVersionUID = 1L;
    public static final String DB_NAME = "Hospital.db";
    /**
     * strTableName is the table every read and write uses; strTableNameOld is only read as a copy
     * source and is also made to exist by CreateAndAlterNotiHTable.
     */
    public static String strTableName = "MED_NOTI_H_v2",strTableNameOld = "MED_NOTI_H";
    public String NO_BAG;
    public String MEDICINEID;
    public String ALERTTIME;
    public String DATESTART;
    public String DATEEND;
    public String DOSE;
    public String FREQUENCY;
    public String SCIENTIFICNAME;
    public String MEDICINENAME;
    public String MEMO;

    public String PRODUCTNAME;
    public String dosList;

    public String FREQUENCYNAME;
    public String GRINDMARK;
    public String GRINDQTY;
    public String PERIODTIMES;
    public String PERIODHOUR;
    public String PERIODDAY;

    public String ISSELFBUY;
    public String CONTENTURL;
    public String VIDEOURL;

    public CMedNotiH(){}

    /**
     * Every column is text, and the composite key NO_BAG, MEDICINEID, ALERTTIME, FREQUENCY, DOSE
     * lets one bag and medicine hold several rows as long as alert time, frequency or dose
     * differs. NOFIID is declared, but neither doDBInsert nor the copy writes it, so it stays null
     * in rows they add.
     */
    public static void dbCreateNotiHTable(SQLiteDatabase pdb){
        String strCreateTable = "CREATE TABLE IF NOT EXISTS " + strTableName + " (" +
                "NO_BAG VARCHAR," +
                "MEDICINEID VARCHAR," +
                "ALERTTIME VARCHAR," +
                "DATESTART VARCHAR," +
                "DATEEND VARCHAR," +
                "NOFIID VARCHAR," +
                "DOSE VARCHAR," +
                "SCIENTIFICNAME VARCHAR," +
                "MEDICINENAME VARCHAR,"+

                " PRODUCTNAME VARCHAR(64) "+
                " ,DOSELIST VARCHAR(64)  "+
                " ,FREQUENCYNAME VARCHAR(64) ,"+
                " GRINDMARK VARCHAR(1) "+
                " , GRINDQTY VARCHAR(16) "+
                " , PERIODTIMES VARCHAR(16) ,"+
                " PERIODHOUR VARCHAR(16) "+
                " ,PERIODDAY VARCHAR(16)  " +

                ",MEMO TEXT ," +

                "ISSELFBUY VARCHAR(1), "+
                "CONTENTURL VARCHAR(128) "+

                " ,VIDEOURL VARCHAR(128) " +
                " ,FREQUENCY  VARCHAR(20) "+

                ", PRIMARY KEY(NO_BAG,MEDICINEID,ALERTTIME,FREQUENCY,DOSE))";


        // A failure is printed and swallowed, so callers get no signal that the table was not
        // made.
        try {
            pdb.execSQL(strCreateTable);
            Log.v("DB", "CREATE " + strTableName + " OK ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the new table's contents with every old row through one INSERT ... SELECT over the
     * 21 shared columns.
     */
    private static void doCopyMedNotiHOld2New(SQLiteDatabase pdb){
        String strSQL = "DELETE FROM " + strTableName + " ";
        // Clearing first means rows already present cannot clash with copied keys. The delete and
        // the copy are caught separately, so a failed delete still lets the copy run.
        try {
            pdb.execSQL(strSQL);
            Log.v("DB", "DELETE " + strTableName + " OK ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        strSQL = "INSERT INTO " + strTableName + " (" +
                " NO_BAG,MEDICINEID,SCIENTIFICNAME,MEDICINENAME,ALERTTIME,DATESTART,DATEEND,DOSE,FREQUENCY,DOSELIST," +
                " PRODUCTNAME,  FREQUENCYNAME,  GRINDMARK,  GRINDQTY,  PERIODTIMES,  PERIODHOUR,  PERIODDAY," +
                " MEMO, ISSELFBUY, CONTENTURL,  VIDEOURL)"+
                " SELECT "+
                "NO_BAG,MEDICINEID,SCIENTIFICNAME,MEDICINENAME,ALERTTIME,DATESTART,DATEEND,DOSE,FREQUENCY,DOSELIST," +
                " PRODUCTNAME,  FREQUENCYNAME,  GRINDMARK,  GRINDQTY,  PERIODTIMES,  PERIODHOUR,  PERIODDAY," +
                " MEMO, ISSELFBUY, CONTENTURL,  VIDEOURL"+
                " FROM  "+strTableNameOld+
                " ";
        // If this statement fails, the failure is only logged and the new table stays empty after
        // the delete above.
        try {
            pdb.execSQL(strSQL);
            Log.v("DB", "COPY " + strTableName + " FROM "+strTableNameOld+ " OK ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies this class's table first, then lets CMedNotiD copy its own.
     */
    private static void CopyOld2New(SQLiteDatabase pdb){

        doCopyMedNotiHOld2New(pdb);
        CMedNotiD.copyOld2New(pdb);
    }
    /**
     * Once MED_NOTI_H_v2 exists, every later call returns at the first check, so the copy runs at
     * most once per database. With only MED_NOTI_H present, the call creates both new tables and
     * copies the old rows. On an empty database the copy is skipped, because the old table is
     * checked before it is created here.
     */
    public static void CreateAndAlterNotiHTable(SQLiteDatabase pdb){

        if(checkTableExist(pdb,strTableName) >= 1){
            Log.v("DB", "TABLE " + strTableName + " Exists ");
            return;
        }
        dbCreateNotiHTable(pdb);
        CMedNotiD.dbCreateNotiDTable(pdb);
        //--Copy Old Noti Table
        if(checkTableExist(pdb,strTableNameOld) >= 1){
            CopyOld2New(pdb);
        }
        String strCreateTable = "CREATE TABLE IF NOT EXISTS " + strTableNameOld + " (" +
                "NO_BAG VARCHAR," +
                "MEDICINEID VARCHAR," +
                "ALERTTIME VARCHAR," +
                "DATESTART VARCHAR," +
                "DATEEND VARCHAR," +
                "NOFIID VARCHAR," +
                "DOSE VARCHAR," +
                "SCIENTIFICNAME VARCHAR," +
                "MEDICINENAME VARCHAR,"+

                " PRODUCTNAME VARCHAR(64) "+
                " ,DOSELIST VARCHAR(64)  "+
                " ,FREQUENCYNAME VARCHAR(64) ,"+
                " GRINDMARK VARCHAR(1) "+
                " , GRINDQTY VARCHAR(16) "+
                " , PERIODTIMES VARCHAR(16) ,"+
                " PERIODHOUR VARCHAR(16) "+
                " ,PERIODDAY VARCHAR(16)  " +

                ",MEMO TEXT ," +

                "ISSELFBUY VARCHAR(1), "+
                "CONTENTURL VARCHAR(128) "+

                " ,VIDEOURL VARCHAR(128) " +
                " ,FREQUENCY  VARCHAR(20) "+

                ", PRIMARY KEY(NO_BAG,MEDICINEID,ALERTTIME,FREQUENCY,DOSE))";

        try {
            pdb.execSQL(strCreateTable);
            Log.v("DB", "CREATE " + strTableName + " OK ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts sqlite_master entries of type table with the bound name, so the result is 1 when the
     * table exists and 0 otherwise.
     */
    public static int checkTableExist(SQLiteDatabase pdb, String pstrTableName){
        String strSQL = "SELECT count(*) Cnt FROM sqlite_master WHERE type='table' AND name=?";
        Cursor objCursor = pdb.rawQuery(strSQL,new String[]{pstrTableName});
        // The finally block closes the cursor on both returns and on any exception while reading.
        try {
            if(objCursor.moveToFirst()){
                return objCursor.getInt(objCursor.getColumnIndex("Cnt"));
            }
            return 0;
        } finally {
            objCursor.close();
        }
    }
    /**
     * An empty string drops that filter, so two empty strings return every row.
     */
    public Cursor queryDB(SQLiteDatabase pdb,String strBagNumber,String strMedicineID){
        return queryDB(pdb,strBagNumber,strMedicineID,"","","");
    }
    /**
     * Returns each distinct alert time in ascending order. A non-empty strSysDate is converted
     * with CCommon.DateStr2TwDateStr and keeps only rows whose DATEEND is at or after it. DATEEND
     * is VARCHAR, so that comparison is textual and needs stored dates in the same format as the
     * converted value. A null argument throws NullPointerException at equals.
     */
    public Cursor queryDBAlertTime(SQLiteDatabase pdb,String strSysDate){
        String strSQL = "SELECT DISTINCT ALERTTIME FROM "+strTableName+" WHERE 1=1 ";
        List<String> args = new ArrayList<>();
        if(!strSysDate.equals("")){
            strSysDate = CCommon.DateStr2TwDateStr(strSysDate);
            strSQL = strSQL + "AND DATEEND>=? ";
            args.add(strSysDate);
        }
        strSQL = strSQL + "ORDER BY ALERTTIME ";
        Log.v("SQL", "[queryDBAlertTime]----- [SELECT "+strTableName+"] -----");
        Log.v("SQL", strSQL);
        Cursor objCursor = pdb.rawQuery(strSQL,args.toArray(new String[0]));
        Log.v("SQL", "[queryDBAlertTime]----- get " + String.valueOf(objCursor.getCount())+" -----");

        return objCursor;
    }
    public Cursor queryDB(SQLiteDatabase pdb,String strBagNumber,String strMedicineID,String strSysDate,String strFrequency,String strDose){
        return queryDB(pdb,strBagNumber,strMedicineID,strSysDate,strFrequency,"",strDose);

    }
    /**
     * WHERE 1=1 lets each optional clause start with AND, and each clause is appended together
     * with its argument, so placeholders and args stay in step. For example, bag A1 and frequency
     * QD with the rest empty give WHERE 1=1 AND NO_BAG=? AND FREQUENCY=? with args [A1, QD].
     */
    public Cursor queryDB(SQLiteDatabase pdb,String strBagNumber,String strMedicineID,String strSysDate,String strFrequency,String strAlertTime,String strDose){
        Log.v("NO_BAG",strBagNumber);
        Log.v("MEDICINEID",strMedicineID);
        Log.v("DATEEND",strSysDate);
        Log.v("FREQUENCY",strFrequency);
        Log.v("DOSE",strDose);

        String strSQL = "SELECT * FROM " + strTableName + " WHERE 1=1 ";
        List<String> args = new ArrayList<>();
        if (!strBagNumber.equals("")) {
            strSQL = strSQL + "AND NO_BAG=? ";
            args.add(strBagNumber);
        }
        if (!strMedicineID.equals("")) {
            strSQL = strSQL + "AND MEDICINEID=? ";
            args.add(strMedicineID);
        }
        if (!strSysDate.equals("")) {
            strSysDate = CCommon.DateStr2TwDateStr(strSysDate);
            strSQL = strSQL + "AND DATEEND>=? ";
            args.add(strSysDate);
        }
        if (!strFrequency.equals("")) {
            strSQL = strSQL + "AND FREQUENCY=? " ;
            args.add(strFrequency);
        }
        if (!strDose.equals("")) {
            strSQL = strSQL + "AND DOSE=? ";
            args.add(strDose);
        }
        if (!strAlertTime.equals("")) {
            strSQL = strSQL + "AND ALERTTIME=? ";
            args.add(strAlertTime);
        }

        Log.v("SQL", "[queryDB]----- [SELECT "+strTableName+"] -----");
        Log.v("SQL", strSQL);
        Cursor objCursor = pdb.rawQuery(strSQL,args.toArray(new String[0]));
        Log.v("SQL", "[queryDB]----- get " + String.valueOf(objCursor.getCount())+" -----");

        return objCursor;
    }

    /**
     * All 21 values are bound by position, so the args array must follow the column list:
     * DATESTART takes strBDate, DATEEND strEDate, DOSE strMedDose and FREQUENCY strUseFreq. A row
     * repeating an existing key raises an exception that is caught and printed, and nothing is
     * written.
     */
    public void doDBInsert(SQLiteDatabase pdb,String strBagNumber,String strMedicineID,
                          String strScientificName,String strMedicineName,String strAlertTime,
                          String strBDate, String strEDate, String strMedDose, String strUseFreq,
                          String strDoseList, String strProductName,
                          String strFrequencyName, String strGrindMark, String strGrindQty,
                          String strPeriodTimes, String strPeriodHour, String strPeriodDay,
                          String strMemo, String strIsSelfBuy, String strContentURL,
                          String strVideoURL) {
        String strSQL = "INSERT INTO " + strTableName + " (" +
                " NO_BAG,MEDICINEID,SCIENTIFICNAME,MEDICINENAME,ALERTTIME,DATESTART,DATEEND,DOSE,FREQUENCY,DOSELIST," +
                " PRODUCTNAME,  FREQUENCYNAME,  GRINDMARK,  GRINDQTY,  PERIODTIMES,  PERIODHOUR,  PERIODDAY," +
                " MEMO, ISSELFBUY, CONTENTURL,  VIDEOURL)"+
                " VALUES( " +
                "?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?," +
                "?,?,?,?) ";
        Object[] args = new Object[]{
                strBagNumber, strMedicineID, strScientificName, strMedicineName, strAlertTime,
                strBDate, strEDate, strMedDose, strUseFreq,
                strDoseList, strProductName, strFrequencyName, strGrindMark, strGrindQty,
                strPeriodTimes, strPeriodHour, strPeriodDay,
                strMemo, strIsSelfBuy, strContentURL, strVideoURL};

        Log.v("SQL", "----- [Insert "+strTableName+"] -----");
        Log.v("SQL",strSQL);
        try {
            pdb.execSQL(strSQL, args);
            Log.v("SQL", "----- Insert ["+strTableName+"] Finish -----");
        } catch (Exception e) {
            Log.v("SQL", "----- [Error] Insert ["+strTableName+"] -----");
            e.printStackTrace();
        }


    }
    /**
     * Empty alert time, frequency and dose remove every row of the given bag and medicine.
     */
    public void doDBDelete(SQLiteDatabase pdb,String strBagNumber,String strMedicineID){
        doDBDelete(pdb, strBagNumber, strMedicineID, "", "", "");
    }
    /**
     * Builds its filters the same way as queryDB but has no date filter. With all five filters
     * empty the statement is DELETE ... WHERE 1=1, which clears the table.
     */
    public void doDBDelete(SQLiteDatabase pdb,String strBagNumber,String strMedicineID,String strAlertTime,String strFrequency,String strDose){
        String strSQL = "DELETE FROM " + strTableName + " WHERE 1=1 ";
        List<String> args = new ArrayList<>();
        if (!strBagNumber.equals("")) {
            strSQL = strSQL + "AND NO_BAG=? ";
            args.add(strBagNumber);
        }
        if (!strMedicineID.equals("")) {
            strSQL = strSQL + "AND MEDICINEID=? ";
            args.add(strMedicineID);
        }
        if (!strAlertTime.equals("")) {
            strSQL = strSQL + "AND ALERTTIME=? ";
            args.add(strAlertTime);
        }
        if (!strFrequency.equals("")) {
            strSQL = strSQL + "AND FREQUENCY=? " ;
            args.add(strFrequency);
        }
        if (!strDose.equals("")) {
            strSQL = strSQL + "AND DOSE=? ";
            args.add(strDose);
        }


        Log.v("SQL", "----- [Delete "+strTableName+"] -----");
        Log.v("SQL", strSQL);
        try {
            // args.toArray() yields an Object[] in the same order as the placeholders appended
            // above.
            pdb.execSQL(strSQL, args.toArray());
            Log.v("SQL", "----- Delete ["+strTableName+"] Finish -----");
        } catch (Exception e) {
            Log.v("SQL", "----- [Error] Delete ["+strTableName+"] -----");
            e.printStackTrace();
        }
    }

}
