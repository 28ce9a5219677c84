/*
 * Stores reminder message texts in the MEDUSENOTIFICATION table keyed by NOFIID, and defines
 * BC_ACTION, the broadcast action CMedNotiReceiver accepts. createUpdateTable has to run before
 * insertDBData or the reads. getMSGbyNotiID wraps getData, closes the cursor and returns only the
 * MSG text.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CMedUseNotification {
    public static String BC_ACTION = "tw.com.valrolin.tpech.action.BC_ACTION";
    public String NOFIID;
    public String MSG;

    /**
     * NOFIID is the primary key, so each id holds at most one message.
     */
    public static void createUpdateTable(SQLiteDatabase pdb){
       String strTableName = "MEDUSENOTIFICATION";
        String strCreateTable = "CREATE TABLE IF NOT EXISTS "+ strTableName +" (" +
                "NOFIID VARCHAR," +
                "MSG VARCHAR, " +
                "PRIMARY KEY(NOFIID)) ";
        try {
            pdb.execSQL(strCreateTable);
            Log.v("DB", "Create ["+strTableName+"] Table");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Inserting an id already present breaks the key; the exception is caught and printed, and the
     * stored message stays unchanged.
     */
    public static void insertDBData(SQLiteDatabase pdb,String strNOFIID,String strMSG){
       String  strTableName = "MEDUSENOTIFICATION";
        String strSQL = "INSERT INTO "+strTableName+" "+ "" +
                "(NOFIID," +
                "MSG)" +
                " VALUES(?,?) ";

        Log.v("SQL", "----- [Insert "+strTableName+"] -----");
        Log.v("SQL", strSQL);
        try {
            pdb.execSQL(strSQL, new Object[]{strNOFIID, strMSG});
            Log.v("SQL", "----- Insert ["+strTableName+"] Finish -----");
        } catch (Exception e) {
            Log.v("SQL","----- [Error] Insert ["+strTableName+"] -----");
            e.printStackTrace();
        }
    }
    /**
     * Returns the first matching MSG, or an empty string when no row matches. With an empty id it
     * reads the first row of the whole table.
     */
    public static String getMSGbyNotiID(SQLiteDatabase pdb,String strNOFIID){
        Cursor objCursor = getData(pdb, strNOFIID);
        String strMSG = "";
        if(objCursor.moveToFirst()){
            strMSG = objCursor.getString(objCursor.getColumnIndex("MSG"));
        }
        objCursor.close();
        Log.v("MSG","MSG="+strMSG);
        return strMSG;
    }
    /**
     * An empty id selects every row and passes null selection args, which rawQuery accepts for SQL
     * without placeholders. A null id throws NullPointerException, and the caller must close the
     * returned cursor.
     */
    public static Cursor getData(SQLiteDatabase pdb,String strNOFIID){
        String strTableName = "MEDUSENOTIFICATION";
        String strSQL;
        String[] args = null;
        if(!strNOFIID.equals("")){
            strSQL = "SELECT * FROM "+strTableName+" WHERE NOFIID=? ";
            args = new String[]{strNOFIID};
        } else {
            strSQL = "SELECT * FROM "+strTableName+" ";
        }
        Log.v("SQL","----- [SELECT "+strTableName+"] -----");
        Log.v("SQL",strSQL);
        Cursor objCursor = pdb.rawQuery(strSQL,args);
        Log.v("SQL","----- get " + String.valueOf(objCursor.getCount())+" -----");
        return objCursor;
    }
}
