package com.drabeza.kiwi.sdk.session;

import android.content.Context;

import com.drabeza.kiwi.sdk.session.repository.SessionRepository;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SessionManager {

    private final Context context;
    private final SessionRepository repository;
    private final AtomicBoolean started;

    private int activeCount = 0;

    private static SessionManager instance;

    private SessionManager(Context context) {
        this.context = context;
        this.started = new AtomicBoolean(false);
        this.repository = new SessionRepository(context);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Counts nested starts; only the first start while no session is active opens a session and
     * increments the persisted sequential id. All later starts return false.
     */
    public boolean startSession() {
        activeCount++;
        boolean started = true;
        if (activeCount == 1 && this.started.compareAndSet(false, true)) {
            this.repository.nextSessionId();
            KLog.d(this, "KIWI_SDK", "SESSION STARTED! sequentialId="
                    + this.repository.loadSessionId());
        } else {
            started = false;
            KLog.d(this, "KIWI_SDK", "startSession - The session has already started!");
        }
        return started;
    }

    /**
     * Each stop undoes one start; only the stop that brings the count to zero ends the session and
     * returns true.
     */
    public boolean stopSession() {
        activeCount--;
        boolean stopped = true;
        if (activeCount <= 0 && this.started.compareAndSet(true, false)) {
            activeCount = 0;
            KLog.d(this, "KIWI_SDK", "SESSION STOPPED!");
        } else {
            KLog.d(this, "KIWI_SDK", "stopSession - The session has not started yet!");
            activeCount = Math.max(activeCount, 0);
            stopped = false;
        }
        return stopped;
    }

    /**
     * Id of the current or most recent session; 0 before any session has ever started.
     */
    public int getSequentialId() {
        return this.repository.loadSessionId();
    }
}
