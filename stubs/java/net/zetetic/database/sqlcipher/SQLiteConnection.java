/*
 * Stand-in for SQLCipher for Android's SQLiteConnection. It is only the handle given to an
 * SQLiteDatabaseHook; the app's hooks use no member of it, so it has none.
 */
package net.zetetic.database.sqlcipher;

public final class SQLiteConnection {
    SQLiteConnection() {
    }
}
