/*
 * Keeps sync buffer items in one SQLite table, with the type stored as its enum name and the extra
 * data as a JSON string, each row keyed by an autoincrement id. insert returns the generated id
 * and delete removes rows by it. findPending loads every row into a set ordered by the caller's
 * comparator, and findByType returns the first row of one type.
 */
package com.drabeza.kiwi.sdk.sync.buffer.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferItem;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.util.JsonUtils;

import org.codehaus.jackson.type.TypeReference;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stores the sync buffer items, one row each, with the extra data as JSON.
 */
public class SyncBufferRepository extends SQLiteOpenHelper {

    private static final String TABLE = "sync_buffer";
    private static final String[] COLUMNS = {"_id", "type", "extra_data"};

    public SyncBufferRepository(Context context) {
        super(context, "KIWI_SDK_SYNC_BUFFER", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so ascending ids follow insertion order, which is what a
        // tie-break by id depends on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, extra_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every stored item, in the given order.
     */
    public Set<SyncBufferItem> findPending(Comparator<SyncBufferItem> order) {
        // A TreeSet treats items that compare as 0 as duplicates and keeps one of them. With
        // pendingFilter the ids are distinct, so no row is dropped.
        Set<SyncBufferItem> items = new TreeSet<SyncBufferItem>(order);
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                items.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Returns the stored item of this type, or null.
     */
    public SyncBufferItem findByType(SyncBufferType type) {
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "type=?", new String[]{type.name()}, null, null, null);
        try {
            // When several rows share the type, only the first one the cursor returns is used.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public int insert(SyncBufferItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getSyncBufferType().name());
        // Missing extra data is stored as SQL NULL rather than as JSON.
        values.put("extra_data", item.getExtraData() == null ? null : JsonUtils.writeValueAsString(item.getExtraData()));
        // SQLite returns the row id as a long; it is narrowed to int here.
        return (int) getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int delete(Integer id) {
        // Returns 0 when no row has that id.
        return getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }

    private SyncBufferItem read(Cursor cursor) {
        // Column indices follow COLUMNS: 0 is _id, 1 is type and 2 is extra_data.
        return new SyncBufferItem()
                .withId(cursor.getInt(0))
                .withSyncBufferType(SyncBufferType.getByName(cursor.getString(1)))
                .withExtraData(JsonUtils.readValue(cursor.getString(2), new TypeReference<Map<String, String>>() {
                }));
    }
}
