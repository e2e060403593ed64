/*
 * Stores events in a SQLite table keyed by the sequential event id and reads them back as EventTO
 * objects. An id comes from nextSequentialEventId, the event is written with saveEvent, then read
 * in id order with getEvents. Rows are removed either by event time (deleteEventsOlderThan) or up
 * to an id (deleteEventsUpTo). The payload map is stored as JSON text and parsed back into a Map
 * of strings.
 */
package com.drabeza.kiwi.sdk.event.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.event.model.EventException;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.util.JsonUtils;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.codehaus.jackson.type.TypeReference;

/**
 * Local store of the events not sent yet ("KIWI_SDK_EVENTS" database). The sequential event id
 * is kept in the "kiwi_local_preferences" SharedPreferences, so it keeps growing after the events
 * that used it are deleted.
 */
public class EventRepository extends SQLiteOpenHelper {

    private static final String TABLE = "event";
    private static final String PREFS_KEY = "sequential_event_id";

    private final SharedPreferences preferences;

    /**
     * Keeps the generic type so Jackson reads a stored payload back as Map<String, String> rather
     * than a raw map.
     */
    private final TypeReference<Map<String, String>> payloadType = new TypeReference<Map<String, String>>() {
    };

    public EventRepository(Context context) {
        // Schema version 1; onUpgrade does nothing, so a change to the table needs a new version
        // with migration code there.
        super(context, "KIWI_SDK_EVENTS", null, 1);
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // EventManager and EventSendHandler each open the database, so either may create it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (sequential_event_id INTEGER PRIMARY KEY, sequential_session_id INTEGER, "
                + "event_type TEXT NOT NULL, external_event_type TEXT, event_time INTEGER NOT NULL, payload TEXT, "
                + "currency TEXT, price TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The read, increment and write run under a class-wide lock, so two repository instances in
     * one process never hand out the same id; on a fresh install the stored default 0 makes the
     * first id 1, then 2, 3 and so on. apply updates the in-memory value at once and writes to
     * disk in the background.
     */
    public Integer nextSequentialEventId() {
        synchronized (EventRepository.class) {
            int nextId = preferences.getInt(PREFS_KEY, 0) + 1;
            preferences.edit().putInt(PREFS_KEY, nextId).apply();
            return nextId;
        }
    }

    /**
     * The sequential event id is the primary key, so insertOrThrow throws when an event with an id
     * already stored is saved again.
     */
    public void saveEvent(EventTO event) {
        ContentValues values = new ContentValues();
        values.put("sequential_event_id", event.getSequentialEventId());
        values.put("sequential_session_id", event.getSequentialSessionId());
        values.put("event_type", event.getEventType().name());
        values.put("external_event_type", event.getExternalEventType());
        values.put("event_time", event.getEventTime());
        values.put("payload", event.getPayload() == null ? null : JsonUtils.writeValueAsString(event.getPayload()));
        values.put("currency", event.getCurrency());
        values.put("price", event.getPrice());
        getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    /**
     * The oldest events first, at most limit of them (all of them when limit is null).
     */
    public SortedSet<EventTO> getEvents(Integer limit) throws EventException {
        SortedSet<EventTO> events = new TreeSet<EventTO>();
        Cursor cursor = null;
        try {
            // A null limit becomes LIMIT -1, which SQLite treats as no limit; a limit of 50 gives
            // LIMIT 50 and returns at most the 50 lowest ids.
            cursor = getReadableDatabase().rawQuery("SELECT sequential_event_id, sequential_session_id, event_type, "
                    + "external_event_type, event_time, payload, currency, price FROM " + TABLE
                    + " ORDER BY sequential_event_id LIMIT ?", new String[]{String.valueOf(limit == null ? -1 : limit)});
            while (cursor.moveToNext()) {
                // EventType.valueOf throws on a stored name that the enum no longer has, which
                // ends the read through the catch below.
                EventTO event = EventTO.create()
                        .withSequentialEventId(cursor.getInt(0))
                        .withSequentialSessionId(cursor.getInt(1))
                        .withEventType(EventType.valueOf(cursor.getString(2)))
                        .withExternalEventType(cursor.getString(3))
                        .withPayload(cursor.isNull(5) ? null : JsonUtils.readValue(cursor.getString(5), payloadType))
                        .withCurrency(cursor.getString(6))
                        .withPrice(cursor.getString(7));
                // The stored time, in seconds, is set on the built event after the builder chain.
                event.setEventTime(cursor.getLong(4));
                events.add(event);
            }
        } catch (Exception e) {
            // Any failure (database, JSON or enum name) discards the events read so far and
            // surfaces as one checked EventException.
            throw new EventException("Events could not be read: " + e.getMessage(), e);
        } finally {
            // Closed on success and on failure; the null check covers a rawQuery that threw before
            // returning a cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Deletes the events that happened before the given time, in milliseconds (event times are in
     * seconds).
     */
    public int deleteEventsOlderThan(long millis) {
        // Milliseconds are cut to whole seconds by integer division: 90,500 ms gives 90, so an
        // event at 89 s is deleted and one at 90 s is kept. Returns the number of rows deleted.
        return getWritableDatabase().delete(TABLE, "event_time < ?", new String[]{String.valueOf(millis / 1000)});
    }

    public int deleteEventsUpTo(Integer sequentialEventId) {
        // Inclusive: passing the highest id of a batch read with getEvents removes that batch and
        // every lower id. Returns the number of rows deleted.
        return getWritableDatabase().delete(TABLE, "sequential_event_id <= ?", new String[]{String.valueOf(sequentialEventId)});
    }
}
