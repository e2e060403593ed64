package com.drabeza.kiwi.sdk.session.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionRepository {

    protected static final String PREFS_KEY = "sequential_session_id";
    private final AtomicInteger sequentialId;

    private SharedPreferences preferences;
    private Context context;

    public SessionRepository(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
        // Seeded from preferences so ids keep increasing across process restarts; the counter is 0
        // on first run, so the first session gets 1.
        this.sequentialId = new AtomicInteger(loadSessionId());
    }

    public synchronized int nextSessionId() {
        final int nextId =  this.sequentialId.incrementAndGet();
        saveSessionId(nextId);
        return nextId;
    }

    private void saveSessionId(int sessionId) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(PREFS_KEY, sessionId);
        // apply writes to disk asynchronously; loadSessionId still sees the new value at once
        // through the in-memory preferences.
        editor.apply();
    }

    public int loadSessionId() {
        return this.preferences.getInt(PREFS_KEY, 0);
    }
}
