package com.drabeza.kiwi.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.session.SessionManager;

/**
 * The analytics part of {@link KiwiSDK}: sessions and events. Stored events are sent by the
 * SEND_EVENTS item of the sync buffer.
 */
public class KiwiAnalytics {

    private final Context context;

    KiwiAnalytics(Context context) {
        this.context = context;
    }

    public boolean startSession(Activity activity) {
        return SessionManager.getInstance(context).startSession();
    }

    public boolean stopSession(Activity activity) {
        return SessionManager.getInstance(context).stopSession();
    }

    /**
     * Throws IllegalArgumentException for a null event or one with no type.
     */
    public void track(Event event) {
        EventManager.getInstance(context).logEvent(event);
    }
}
