/*
 * Stores and reads app records in an encrypted SQLCipher database file named after the app's
 * package, opened with a password from SecurityHelper. Every insert, delete, update and search
 * builds a SQL string by hand, quoting each value after doubling its single quotes, and runs it
 * through one helper instance. A single static lock serialises opening and statement execution
 * across all instances, so only one thread touches the database through this class at a time. The
 * convenience overloads wrap single strings into arrays and narrow down to one core method per
 * operation. The schema is created once in onCreate; upgrades change nothing.
 */
package tw.com.valrolin.tpech.utility.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import tw.com.valrolin.tpech.AppApplication;
import tw.com.valrolin.tpech.utility.SecurityHelper;

public class Database extends SQLiteOpenHelper {
    private String mCachedPassword;
    /**
     * Return codes of delete and update: CMD_SUCCESS means the statement ran without an
     * SQLException, not that any row matched.
     */
    public final static int CMD_SUCCESS = 0;
    public final static int CMD_FAILED = 1;
    /**
     * Static, so it is shared by every instance and by DeleteDatabase; being reentrant lets a
     * thread that already holds it lock again without blocking.
     */
    private final static Lock LOCK = new ReentrantLock();

    /**
     * Removes the whole database file under the lock; the name passed is the package name, the
     * same name both constructors open.
     */
    public static void DeleteDatabase(Context context) {
        LOCK.lock();
        try {
            context.deleteDatabase(context.getPackageName());
        } finally {
            LOCK.unlock();
        }
    }
    
    /*
     * param int iVersion : 指定的資料庫版本
     */
    public Database(Context context, int iVersion) {
        // The version is supplied by the caller; if it is higher than the stored version, opening
        // triggers onUpgrade, which only logs.
        super(
                context,
                context.getPackageName(),
                SecurityHelper.getDatabasePassword(context),   //password that you want.
                null,
                iVersion,
                0,
                new DatabaseErrorHandler() {
                    // Corruption is only logged here; nothing else is done with the database.
                    @Override
                    public void onCorruption(SQLiteDatabase sqLiteDatabase,SQLiteException e) {
                        Log.e("Database", "Corruption: " + e.getMessage());
                    }
                },
                new SQLiteDatabaseHook() {
                    @Override
                    public void preKey(SQLiteConnection connection) {
                    }

                    @Override
                    public void postKey(SQLiteConnection connection) {

                    }
                },
                false
        );
        // Opens the database right away under the lock, so onCreate or onUpgrade run during
        // construction rather than on the first query.
        LOCK.lock();
        try {
            getWritableDatabase();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Same setup as the other constructor, but the version is the application's version code, so
     * each new app version counts as a schema upgrade.
     */
    public Database(Context context) {
        super(
                context,
                context.getPackageName(),
                SecurityHelper.getDatabasePassword(context),   //password that you want.
                null,
                ((AppApplication) context.getApplicationContext()).getVersionCode(),
                0,
                new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase sqLiteDatabase,SQLiteException e) {
                        Log.e("Database", "Corruption: " + e.getMessage());
                    }
                },
                new SQLiteDatabaseHook() {
                    @Override
                    public void preKey(SQLiteConnection connection) {
                    }

                    @Override
                    public void postKey(SQLiteConnection connection) {

                    }
                },
                false
        );
        LOCK.lock();
        try {
            getWritableDatabase();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Only delegates to the parent; no per-open setup.
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Database", "onCreate: 建立資料表");
        StringBuilder SQL = new StringBuilder();

        SQL.delete(0, SQL.length());
        // Builds the single table "register": an autoincrement id followed by 15 NOT NULL columns,
        // all TEXT except certificate_type, which is INTEGER.
        SQL.append("CREATE TABLE ").append("register").append(" ( ")
                .append("id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("hospital_id").append(" TEXT NOT NULL, ")
                .append("department_id").append(" TEXT NOT NULL, ")
                .append("section_no").append(" TEXT NOT NULL, ")
                .append("noon_code").append(" TEXT NOT NULL, ")
                .append("hospital").append(" TEXT NOT NULL, ")
                .append("date").append(" TEXT NOT NULL, ")
                .append("time_text").append(" TEXT NOT NULL, ")
                .append("department").append(" TEXT NOT NULL, ")
                .append("doctor_text").append(" TEXT NOT NULL, ")
                .append("number").append(" TEXT NOT NULL, ")
                .append("certificate_type").append(" INTEGER NOT NULL, ")
                .append("certificate_id").append(" TEXT NOT NULL, ")
                .append("birth").append(" TEXT NOT NULL, ")
                .append("remind").append(" TEXT NOT NULL, ")
                .append("notice").append(" TEXT NOT NULL ); ");

        // Runs inside the open started by getWritableDatabase, so it happens once, when the file
        // has no schema yet.
        db.execSQL(SQL.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: an old schema stays as it is when the version rises.
        Log.d("Database", "onUpgrade: " + oldVersion + " to " + newVersion);
    }

    /**
     * 新增資料
     */
    public String insert(String table, String[] values) {
        // With no column list, values map by position to every table column including id, so the
        // caller must supply values for all of them.
        return insert(table, null, values);
    }

    /**
     * 新增資料
     */
    public String insert(String table, String column, String value) {
        return insert(table, new String[]{column}, new String[]{value});
    }

    /**
     * 新增資料
     */
    public String insert(String table, String[] columns, String[] values) {
        // Builds INSERT INTO table(c1,c2) VALUES ('v1','v2'); with columns null the column list is
        // omitted entirely.
        StringBuilder SQL = new StringBuilder("INSERT INTO ");
        SQL.append(table);

        // 欄位
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (i == 0)
                    SQL.append("(");
                else
                    SQL.append(",");
                SQL.append(columns[i]);
            }
            SQL.append(")");
        }

        // 資料
        for (int i = 0; i < values.length; i++) {
            // values must be non-empty: with zero values no " VALUES (" is written and only ")"
            // follows the table name.
            if (i == 0) {
                SQL.append(" VALUES (");
            }
            else
                SQL.append(", ");
            // A null value becomes the SQL NULL literal rather than a quoted string; other values
            // go through SqliteEscape before quoting.
            if (values[i] == null)
                SQL.append("NULL");
            else {
                SQL.append("'");
                SQL.append(SqliteEscape(values[i]));
                SQL.append("'");
            }
        }
        SQL.append(")");

        LOCK.lock();
        try {
            final SQLiteDatabase db = getWritableDatabase();
            try {
                // An SQLException, for example a NOT NULL or type violation, is logged and turns
                // into a null result.
                db.execSQL(SQL.toString());
            } catch (SQLException e) {
                Log.e("SQLException", e.toString());
                return null;
            }
        } finally {
            LOCK.unlock();
        }

        // 取得新增的ID
        String[][] datas = search(table, columns, values);
        if (datas == null)
            return null;
        // Takes column 0 of the last returned row; for register with SELECT * that is id. If two
        // rows hold the same values, the later one in cursor order is chosen.
        return datas[datas.length - 1][0];
    }

    /**
     * 刪除資料
     */
    public int delete(String table) {
        // column null makes the columns array null, so no WHERE is built and every row of the
        // table is deleted.
        return delete(table, null, "");
    }

    /**
     * 刪除資料
     */
    public int delete(String table, String column, String value) {
        return delete(table, (column == null ? null : new String[]{column}), new String[]{value});
    }

    /**
     * 刪除資料
     */
    public int delete(String table, String[] columns, String[] values) {
        StringBuilder columnWhere = new StringBuilder();
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    columnWhere.append(" AND ");
                }
                columnWhere.append(columns[i]);
                // values must be at least as long as columns; a null value matches with IS NULL
                // because = NULL never matches in SQL.
                if (values[i] == null) {
                    columnWhere.append(" IS NULL");
                } else {
                    columnWhere.append(" = '");
                    columnWhere.append(SqliteEscape(values[i]));
                    columnWhere.append("'");
                }
            }
        }
        // An empty condition passes null, which the core delete treats as "no WHERE".
        return delete(table, (columnWhere.length() == 0 ? null : "WHERE " + columnWhere.toString()));
    }

    /**
     * 刪除資料
     */
    public int delete(String table, String where) {
        StringBuilder SQL = new StringBuilder("DELETE FROM ");
        SQL.append(table);
        // where must already begin with WHERE; it is appended as given after a space.
        if (where != null && where.length() > 0) {
            SQL.append(" ");
            SQL.append(where);
        }
        LOCK.lock();
        try {
            final SQLiteDatabase db = getWritableDatabase();
            try {
                db.execSQL(SQL.toString());
            } catch (SQLException e) {
                Log.e("SQLException", e.toString());
                // A failure returns CMD_FAILED; deleting zero rows still returns CMD_SUCCESS.
                return CMD_FAILED;
            }
        } finally {
            LOCK.unlock();
        }
        return CMD_SUCCESS;
    }

    /**
     * 更新資料
     */
    public int update(String table, String column, String newValue, String columnWhere, String valueWhere) {
        // Updates one column on rows matching one column; a null columnWhere means no condition,
        // so every row is updated.
        return update(table, new String[]{column}, new String[]{newValue}, (columnWhere == null ? null : new String[]{columnWhere}), new String[]{valueWhere});
    }

    /**
     * 更新資料
     */
    public int update(String table, String newColumn, String newValue, String[] columns, String[] values) {
        return update(table, new String[]{newColumn}, new String[]{newValue}, columns, values);
    }

    /**
     * 更新資料
     */
    public int update(String table, String[] newColumns, String[] newValues, String columnWhere, String valueWhere) {
        return update(table, newColumns, newValues, (columnWhere == null ? null : new String[]{columnWhere}), new String[]{valueWhere});
    }

    /**
     * 更新資料
     */
    public int update(String table, String[] newColumns, String[] newValues, String[] columns, String[] values) {
        // Builds the condition the same way as delete: conditions joined with AND, null values
        // matched with IS NULL.
        StringBuilder columnWhere = new StringBuilder();
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    columnWhere.append(" AND ");
                }
                columnWhere.append(columns[i]);
                if (values[i] == null) {
                    columnWhere.append(" IS NULL");
                } else {
                    columnWhere.append(" = '");
                    columnWhere.append(SqliteEscape(values[i]));
                    columnWhere.append("'");
                }
            }
        }
        return update(table, newColumns, newValues, (columnWhere.length() == 0 ? null : "WHERE " + columnWhere.toString()));
    }

    /**
     * 更新資料
     */
    public int update(String table, String[] newColumns, String[] newValues, String where) {
        StringBuilder SQL = new StringBuilder("UPDATE ");
        SQL.append(table);
        SQL.append(" SET ");
        // newColumns and newValues are paired by index; e.g. {"remind","notice"} and {"1",null}
        // give SET remind = '1', notice = NULL.
        for (int i = 0; i < newColumns.length; i++) {
            if (i > 0) {
                SQL.append(", ");
            }
            SQL.append(newColumns[i]);
            SQL.append(" = ");
            if (newValues[i] == null) {
                SQL.append("NULL");
            } else {
                SQL.append("'");
                SQL.append(SqliteEscape(newValues[i]));
                SQL.append("'");
            }
        }
        if (where != null && where.length() > 0) {
            SQL.append(" ");
            SQL.append(where);
        }

        LOCK.lock();
        try {
            final SQLiteDatabase db = getWritableDatabase();
            try {
                db.execSQL(SQL.toString());
            } catch (SQLException e) {
                Log.e("SQLException", e.toString());
                // The same error contract as delete: logged, CMD_FAILED, and no count of changed
                // rows.
                return CMD_FAILED;
            }
        } finally {
            LOCK.unlock();
        }

        return CMD_SUCCESS;
    }

    /**
     * 搜尋資料
     */
    public String[][] search(String table) {
        // The cast selects the overload taking a column list and a raw where, so this is SELECT *
        // with no condition.
        return search(table, (String[])null, "");
    }

    /**
     * 搜尋資料
     */
    public String[][] search(String table, String column) {
        // Selects just the given column from every row, with an empty where.
        return search(table, new String[]{column}, "");
    }

    /**
     * 搜尋資料
     */
    public String[][] search(String table, String[] columns) {
        return search(table, columns, "");
    }

    /**
     * 搜尋資料
     */
    public String[][] search(String table, String[] columns, String[] values) {
        // Filters by column equality but passes null for the selected columns, so every column is
        // returned.
        return search(table, (String[])null, columns, values);
    }

    /**
     * 搜尋資料
     */
    public String[][] search(String table, String[] cols, String[] columns, String[] values) {
        // Builds the WHERE from column/value pairs; with columns null or empty, nothing is built
        // and all rows come back.
        StringBuilder columnWhere = new StringBuilder();
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    columnWhere.append(" AND ");
                }
                columnWhere.append(columns[i]);
                if (values[i] == null) {
                    columnWhere.append(" IS NULL");
                } else {
                    columnWhere.append(" = '");
                    columnWhere.append(SqliteEscape(values[i]));
                    columnWhere.append("'");
                }
            }
        }
        return search(table, cols, (columnWhere.length() == 0 ? null : "WHERE " + columnWhere.toString()));
    }

    /**
     * 搜尋資料
     */
    public String[][] search(String table, String[] cols, String where) {
        StringBuilder SQL = new StringBuilder("SELECT ");
        // A null cols selects *, so column order follows the table definition.
        if (cols == null)
            SQL.append("*");
        else {
            for (int i = 0; i < cols.length; i++) {
                if (i > 0)
                    SQL.append(",");
                SQL.append(cols[i]);
            }
        }
        SQL.append(" FROM ");
        SQL.append(table);
        if (where != null && where.length() > 0) {
            SQL.append(" ");
            SQL.append(where);
        }

        LOCK.lock();
        // result stays null when the cursor is null or has no rows, so callers get null, not an
        // empty array, for "no match".
        String[][] result = null;
        try {
            // A readable handle is enough here, but the lock is still held, so reads wait for any
            // running write from this class.
            final SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(SQL.toString(), null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Rows by columns, sized from the cursor: e.g. 3 matching register rows with
                    // SELECT * give a 3 by 16 array.
                    result = new String[cursor.getCount()][cursor.getColumnCount()];
                    cursor.moveToFirst();
                    for (int i = 0; i < result.length; i++) {
                        for (int j = 0; j < result[0].length; j++) {
                            // Every column is read as a String, so INTEGER columns such as id and
                            // certificate_type come back as their text form.
                            result[i][j] = cursor.getString(j);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } finally {
            LOCK.unlock();
        }
        return result;
    }

    /**
     * Runs arbitrary SQL under the lock on the writable handle; errors are logged and swallowed,
     * so the caller cannot tell success from failure.
     */
    public void execSQL(String sql) {
        LOCK.lock();
        try {
            final SQLiteDatabase db = getWritableDatabase();
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                Log.e("SQLException", e.toString());
            }
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Sqlite3 escape '
     */
    private String SqliteEscape(final String input) {
        // Doubling each single quote keeps a value inside its quoted literal: O'Neil becomes
        // 'O''Neil'. Callers handle null before calling, writing NULL themselves.
        if (input == null)
            return null;
        return input.replace("'", "''");
    }
}
