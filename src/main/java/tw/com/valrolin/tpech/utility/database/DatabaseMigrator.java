/*
 * Converts a plain SQLite database file into a SQLCipher-encrypted file at the same path.
 * encryptExistingDatabase returns early when the file is absent or when isDatabaseEncrypted cannot
 * read it with the platform engine. Otherwise performMigration copies the file to a backup, then
 * builds a separate temp SQLCipher file holding the same schema and rows. It reopens that file
 * with the passphrase to check it, and swaps it in for the original. On a failed check, a failed
 * swap or an exception after the backup exists, the backup is copied back over the original and
 * the temp file is removed.
 */
package tw.com.valrolin.tpech.utility.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

public class DatabaseMigrator {

    private static final String TAG = "DatabaseMigrator";

    /**
     * 將現有的明文 SQLite 資料庫原地加密成 SQLCipher
     */
    public static void encryptExistingDatabase(Context context, String dbName, String passphrase, int dbVersion) {
        // Only resolves a path inside the app's database directory; nothing is opened or created
        // here.
        File dbFile = context.getDatabasePath(dbName);

        // 1. 檢查是否需要轉換
        if (!dbFile.exists()) {
            Log.d(TAG, "資料庫不存在，略過遷移");
            return;
        }
        if (!dbFile.exists()) return;

        // 2. 判斷目前檔案是否已經是加密的 (如果已加密就不遷移)
        if (isDatabaseEncrypted(dbFile)) {
            Log.d(TAG, "資料庫已加密，跳過遷移流程");
            return;
        }

        Log.d(TAG, "資料庫未加密");

        // 3. 開始遷移流程
        performMigration(context,dbFile, passphrase, dbVersion);
    }

    /**
     * 檢查檔案是否為 SQLCipher 加密格式
     * 嘗試用原生 SQLiteDatabase 開啟，如果失敗則認為是加密檔案
     */
    private static boolean isDatabaseEncrypted(File dbFile) {
        // Any exception while opening or reading the version, not only a format mismatch, makes
        // this return true, so the caller then skips migration.
        SQLiteDatabase db = null;
        try {
            // 使用系統原生 SQLiteDatabase 嘗試開啟
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY,
                    new DatabaseErrorHandler() {
                        // Supplying this no-op handler keeps the platform's default handler out of
                        // the probe; that default deletes a file it judges corrupt, and an
                        // encrypted file would look corrupt to the plain engine.
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            // Do nothing, handled by try-catch
                        }
                    });
            // 嘗試讀取版本號，這是 SQLite 中快速讀取表頭的操作
            // 這不會掃描整個 Table，只會讀 Header
            db.getVersion();
            return false; // 成功開啟，代表是明文
        } catch (Exception e) {
            // 如果報錯 (通常是 File is not a database)，代表它可能是加密的
            Log.i(TAG, "原生引擎讀取失敗，判定為已加密檔案");
            return true;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 核心遷移邏輯：透過逐筆資料搬移加密
     */
    private static void performMigration(Context context, File dbFile, String passphrase, int dbVersion) {
        // Both side files sit next to the database: for example app.db gets app.db.bak and
        // app.db.tmp.
        File backupFile = new File(dbFile.getAbsolutePath() + ".bak");
        File tempFile = new File(dbFile.getAbsolutePath() + ".tmp");

        // 變數初始化，以便 finally 區塊或 catch 區塊安全清理
        SQLiteDatabase plainDb = null;
        // Fully qualified because the SQLCipher class has the same simple name as the platform
        // SQLiteDatabase imported above.
        net.zetetic.database.sqlcipher.SQLiteDatabase encryptedDb = null;
        // Only a finished backup may be copied back over the original.
        boolean backedUp = false;

        try {
            // 1. 建立實體備份 (安全起見，複製整個檔案)
            // 注意：此時資料庫應該是關閉狀態
            copyFile(dbFile, backupFile);
            backedUp = true;
            Log.d(TAG, "備份完成，大小: " + backupFile.length() + " bytes");

            // 2. 準備暫存檔 (如果殘留舊的暫存檔，先刪除)
            if (tempFile.exists()) {
                // A leftover temp file would still hold tables, and replaying the CREATE
                // statements onto it would fail, so the destination must start empty.
                tempFile.delete();
            }

            // 3. 開啟現有的明文資料庫 (Source)
            plainDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

            // 4. 建立加密的資料庫 (Destination)
            encryptedDb = net.zetetic.database.sqlcipher.SQLiteDatabase.openOrCreateDatabase(
                    tempFile,
                    passphrase,
                    null,
                    null,
                    null
            );

            // 讀取明文 db 原本的版本號
            int plainVersion = plainDb.getVersion();
            // The file's own version wins whenever it has one. For example, the caller passes 3
            // and the file reports 2, so 2 is written; a file reporting 0 keeps the caller's 3.
            if (plainVersion > 0 && dbVersion != plainVersion) {
                dbVersion = plainVersion;
            }
            Log.d(TAG, "明文 db 版本: " + plainVersion + "，目標版本: " + dbVersion);

            // 5. 複製 Schema (表結構) 到加密資料庫
            Cursor cursor = plainDb.rawQuery(
                    "SELECT type, name, sql FROM sqlite_master WHERE sql IS NOT NULL ORDER BY rootpage", null);
            // Schema and rows share one transaction, so an exception from copyTableData leaves no
            // setTransactionSuccessful call, rolls back the temp database and reaches the outer
            // catch.
            encryptedDb.beginTransaction();
            try {
                // Triggers and views have rootpage 0 and so sort first: the first pass makes every
                // table, the second the indexes, triggers and views that rest on them.
                for (int pass = 0; pass < 2; pass++) {
                    // Rewinding before each pass lets one cursor serve both passes.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(0);
                        String name = cursor.getString(1);
                        String sql = cursor.getString(2);

                        // 跳過系統內部的表 (如 sqlite_sequence)
                        if (name != null && name.startsWith("sqlite_")) continue;
                        // Table rows pass only on pass 0 and all other types only on pass 1. For
                        // example, an index row on pass 0 gives false != true, which is true, so
                        // it is skipped.
                        if ("table".equals(type) != (pass == 0)) continue;

                        try {
                            // Each object is recreated from the CREATE text SQLite stored for it;
                            // a failure here is only logged and does not stop the loop.
                            encryptedDb.execSQL(sql);
                            Log.d(TAG, "建立 " + type + ": " + name);
                        } catch (Exception e) {
                            Log.w(TAG, "建立 schema 失敗 (" + name + "): " + e.getMessage());
                        }
                    }
                }
                cursor.close();

                // 6. 複製資料到加密資料庫
                Cursor tableCursor = plainDb.rawQuery(
                        "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'", null);

                // Rows are copied table by table in sqlite_master order; a table whose CREATE
                // failed above makes its inserts throw, which aborts the whole migration.
                while (tableCursor.moveToNext()) {
                    String tableName = tableCursor.getString(0);
                    copyTableData(plainDb, encryptedDb, tableName);
                }
                tableCursor.close();

                // Reached only when every table copied without an exception.
                encryptedDb.setTransactionSuccessful();
            } finally {
                encryptedDb.endTransaction();
            }

            // 7. 設定加密 db 的版本號 (用 PRAGMA 寫入 DB 內部)
            encryptedDb.setVersion(dbVersion);
            Log.d(TAG, "已設定加密 db 版本號: " + dbVersion);

            // 8. 資料複製完成，關閉兩個資料庫連線
            plainDb.close();
            // Both handles are closed before the temp file is reopened or renamed, and nulled so
            // the outer finally does not close them again.
            plainDb = null;
            encryptedDb.close();
            encryptedDb = null;

            // 9. 驗證加密資料庫能否正常開啟並讀取
            boolean verificationSuccess = false;
            net.zetetic.database.sqlcipher.SQLiteDatabase verifyDb = null;
            try {
                // Opening afresh with the passphrase, read-only, tests that the written file can
                // actually be keyed and read.
                verifyDb = net.zetetic.database.sqlcipher.SQLiteDatabase.openDatabase(
                        tempFile.getAbsolutePath(),
                        passphrase,
                        null,
                        net.zetetic.database.sqlcipher.SQLiteDatabase.OPEN_READONLY,
                        new SQLiteDatabaseHook() {
                            // Both hook callbacks are empty, so nothing extra runs around keying.
                            @Override
                            public void preKey(SQLiteConnection connection) {
                            }

                            @Override
                            public void postKey(SQLiteConnection connection) {
                            }
                        }
                );
                // The table count is only logged; it plays no part in the success decision.
                Cursor testCursor = verifyDb.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table'", null);
                if (testCursor != null) {
                    if (testCursor.moveToFirst()) {
                        Log.d(TAG, "加密後資料表數量: " + testCursor.getInt(0));
                    }
                    testCursor.close();
                }
                int verifiedVersion = verifyDb.getVersion();
                Log.d(TAG, "驗證版本號: " + verifiedVersion);
                // Success rests solely on the reopened file reporting the version stamped after
                // the copy; an exception or a different value leaves the flag false.
                if (verifiedVersion == dbVersion) {
                    verificationSuccess = true;
                } else {
                    Log.e(TAG, "版本號不符，期望 " + dbVersion + " 實際 " + verifiedVersion);
                }
            } catch (Exception e) {
                Log.e(TAG, "驗證失敗: " + e.getMessage());
            } finally {
                if (verifyDb != null && verifyDb.isOpen()) {
                    verifyDb.close();
                }
            }

            if (verificationSuccess) {
                // 10. 資料庫驗證通過後，替換檔案
                // 用新創建的 Encrypted DB 檔 (tempFile) 覆蓋舊的 dbFile
                if (dbFile.delete() && tempFile.renameTo(dbFile)) {
                    // The backup is discarded only once the encrypted file holds the original
                    // name.
                    backupFile.delete(); // 成功後刪除備份
                    Log.d(TAG, "資料庫加密成功！");
                } else {
                    Log.e(TAG, "檔案替換失敗，還原備份");
                    restoreBackup(backupFile, dbFile);
                    tempFile.delete();
                }
            } else {
                Log.e(TAG, "驗證失敗，還原備份");
                restoreBackup(backupFile, dbFile);
                tempFile.delete();
            }

        } catch (Exception e) {
            // Reached by a failed backup copy, a failed open, or the RuntimeException that
            // copyTableData throws.
            Log.e(TAG, "遷移過程中發生錯誤: " + e.getMessage());
            // 還原備份
            if (backedUp) restoreBackup(backupFile, dbFile);

            // 清理暫存檔
            if (tempFile.exists()) tempFile.delete();
        } finally {
            // 確保所有元件都被釋放
            if (plainDb != null) plainDb.close();
            // After step 8 both handles are null, so this only closes what an exception left open.
            if (encryptedDb != null && encryptedDb.isOpen()) encryptedDb.close();
        }
    }

    /**
     * 將 Plain DB 的資料表資料，透過 INSERT 複製到 Encrypted DB
     */
    private static void copyTableData(SQLiteDatabase source, net.zetetic.database.sqlcipher.SQLiteDatabase dest, String tableName) {
        Cursor cursor = null;
        try {
            // 包含雙引號，防止表名有特殊字元或關鍵字衝突
            cursor = source.rawQuery("SELECT * FROM \"" + tableName + "\"", null);
            int rowCount = 0;

            // Each row gets a fresh ContentValues keyed by column name, so rows never share
            // values.
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String colName = cursor.getColumnName(i);
                    // The type is taken per cell, not per column, because SQLite types each value.
                    // For example, an integer 5 stored in a TEXT column is read with getLong and
                    // inserted as 5. All five cursor types have a branch, so every column is put.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            values.putNull(colName);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(colName, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(colName, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(colName, cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(colName, cursor.getBlob(i));
                            break;
                    }
                }
                // 注意：這裡使用 insertOrThrow，如果有重複 PK 會報錯，但通常遷移資料時 table 是空的
                dest.insertOrThrow("\"" + tableName + "\"", null, values);
                rowCount++;
            }
            Log.d(TAG, "複製資料表 " + tableName + ": " + rowCount + " 筆");
        } catch (Exception e) {
            // Wrapping into RuntimeException lets the failure leave the schema transaction in
            // performMigration, which then rolls back.
            Log.e(TAG, "複製資料表 " + tableName + " 失敗: " + e.getMessage());
            // 拋出例外以中斷整個遷移
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // 輔助方法：複製檔案 (使用 FileChannel)
    private static void copyFile(File src, File dst) throws IOException {
        // Try-with-resources closes both channels even when the transfer throws; opening the
        // output stream creates or truncates dst.
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    // 輔助方法：還原備份
    private static void restoreBackup(File backupFile, File targetFile) {
        // Without a backup file the target is left as it is, with no log.
        if (!backupFile.exists()) return;
        try {
            copyFile(backupFile, targetFile);
            // The backup is deleted only after a copy that did not throw.
            backupFile.delete();
            Log.d(TAG, "備份還原成功");
        } catch (IOException e) {
            // A failed restore is only logged; the backup file stays in place.
            Log.e(TAG, "備份還原失敗: " + e.getMessage());
        }
    }
}
