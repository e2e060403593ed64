package com.drabeza.kiwi.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.push.util.PushUtil;
import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.log.KLog;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String TAG = "KIWI_SDK";

    /**
     * Tracking runs first, so any exception from it, including one from missing extras, is logged
     * and the notification is not opened.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        KLog.d(this, TAG, "Open notification called. Extras: {0}", intent.getExtras());
        try {
            trackOpenEvent(context, intent);
            PushUtil.handleNotificationOpen(context, intent);
        } catch (final Exception e) {
            KLog.e(this, TAG, "Error while trying to start activity . Extras: {0}. message: {1}",
                    intent.getExtras(), e.getMessage(), e);
        }
    }

    /**
     * Copies every extra, converted to a string, into the PUSH_OPEN event payload; an empty bundle
     * yields an event with no payload entries.
     */
    private void trackOpenEvent(Context context, Intent intent) {

        final Event event = new Event().withEventType(EventType.PUSH_OPEN);

        final Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            event.addToPayload(key, StringUtils2.toStringValue(bundle.get(key)));
        }
        EventManager.getInstance(context).logEvent(event);

    }
}
