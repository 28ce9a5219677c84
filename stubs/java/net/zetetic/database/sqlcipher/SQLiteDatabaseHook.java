/*
 * Stand-in for SQLCipher for Android's SQLiteDatabaseHook. The stand-in calls preKey and postKey
 * once per opened connection, where the real library keys the file in between; here nothing is
 * keyed (see SQLiteDatabase).
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
