/*
 * Stand-in for SQLCipher for Android's SQLiteDatabase (net.zetetic:sqlcipher-android), written
 * from the app's callers (utility/database/Database and DatabaseMigrator). The served AAR holds
 * only Android-ABI native libraries that cannot load on the JVM host, so this class hands every
 * call on to android.database.sqlite.SQLiteDatabase (real SQLite under Robolectric).
 *
 * The password is taken and NOT used: files written through this stand-in are plain, unencrypted
 * SQLite files. Hooks are called, but no key is applied between preKey and postKey.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import java.io.File;

import net.zetetic.database.DatabaseErrorHandler;

public final class SQLiteDatabase {
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The password is ignored: the file is opened or created unencrypted. */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler, SQLiteDatabaseHook hook) {
        SQLiteDatabase result = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                file.getPath(), factory, toAndroid(errorHandler)));
        runHook(hook);
        return result;
    }

    /** The password is ignored: the file is opened as plain SQLite. */
    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags,
            SQLiteDatabaseHook hook) {
        SQLiteDatabase result = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
        runHook(hook);
        return result;
    }

    static void runHook(SQLiteDatabaseHook hook) {
        if (hook != null) {
            SQLiteConnection connection = new SQLiteConnection();
            hook.preKey(connection);
            hook.postKey(connection);
        }
    }

    static android.database.DatabaseErrorHandler toAndroid(final DatabaseErrorHandler handler) {
        if (handler == null) {
            return null;
        }
        return new android.database.DatabaseErrorHandler() {
            @Override
            public void onCorruption(android.database.sqlite.SQLiteDatabase dbObj) {
                handler.onCorruption(new SQLiteDatabase(dbObj),
                        new SQLiteException("database disk image is malformed: " + dbObj.getPath()));
            }
        };
    }

    public void execSQL(String sql) throws SQLException {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
