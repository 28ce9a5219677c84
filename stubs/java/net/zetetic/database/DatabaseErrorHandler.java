/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), written from the app's
 * callers in utility/database. See sqlcipher/SQLiteDatabase for what it does and does not do.
 */
package net.zetetic.database;

import android.database.sqlite.SQLiteException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/** Told when the engine finds a database file corrupt. */
public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db, SQLiteException e);
}
