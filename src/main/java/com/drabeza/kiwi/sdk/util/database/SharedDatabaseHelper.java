/*
 * Reads key/value data from the shared SQLite file "KIWI_SDK_SHARED" through a process-wide
 * singleton. Its schema callbacks are empty, so opening the file creates no tables, and reads only
 * find data when a "user" table already exists. getUserId looks up the "USER_ID" key once and
 * caches it; deleteDatabase closes the helper and removes the file.
 */
package com.drabeza.kiwi.sdk.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.File;

@Deprecated
public class SharedDatabaseHelper extends SQLiteOpenHelper {

    private static SharedDatabaseHelper instance;
    private String userId;

    private File databaseFile;

    /**
     * Synchronized so concurrent first calls build one instance; the application context is kept
     * so the singleton does not hold a shorter-lived context.
     */
    public static synchronized SharedDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SharedDatabaseHelper(Context context) {
        super(context, "KIWI_SDK_SHARED", null, 2);
        // Kept so deleteDatabase can remove the file directly.
        databaseFile = context.getDatabasePath("KIWI_SDK_SHARED");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overriding with an empty body stops SQLiteOpenHelper's default, which throws when the file's
     * version is higher than 2.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Column names used by the key/value lookup; only DATA_KEY and DATA_VALUE take part in queries
     * here.
     */
    public enum Column {
        ID("_id"),
        DATA_KEY("key"),
        DATA_VALUE("data");

        String columnName;

        Column(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }
    }

    /**
     * The value is cached only when non-null, so a missing key or a failed read is queried again
     * on the next call.
     */
    public String getUserId() {
        if (this.userId == null) {
            SQLiteDatabase database = this.getReadableDatabase();
            this.userId = this.getDataValue(database, "USER_ID");
        }
        return this.userId;
    }

    /**
     * Closing first releases the open connection before the file is removed; errors are logged and
     * not thrown, and the singleton stays in place, so a later read reopens the path.
     */
    public void deleteDatabase() {
        try {
            close();
            databaseFile.delete();
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Delete database FAILED!", e);
        }
    }

    /**
     * Returns the data column of the first row whose key column equals key, or null when there is
     * no match or the query fails.
     */
    public String getDataValue(SQLiteDatabase database, String key) {
        KLog.d(this, "KIWI_SDK", "[user] getDataValue");

        String value = null;
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();

            String[] columnsTable = new String[]{Column.DATA_VALUE.getColumnName()};
            String tableName = "user";

            query.setTables(tableName);
            query.appendWhere(Column.DATA_KEY.getColumnName() + "=");
            // The key is quoted and escaped, so USER_ID gives the condition key='USER_ID' with no
            // risk of breaking the SQL.
            query.appendWhereEscapeString(key);

            cursor = query.query(
                    database,
                    columnsTable,
                    null, null,
                    null, null,
                    null
            );

            // Only the first matching row is read; any duplicate keys after it are ignored.
            if (cursor.moveToFirst())
                value = cursor.getString(0);
        } catch (Exception e) {
            // A failure such as a missing "user" table is logged at info level and turns into a
            // null result.
            KLog.i(this, "KIWI_SDK", "[user] getDataValue FAILED. message={0}", e.getMessage());
            value = null;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }

        return value;
    }
}
