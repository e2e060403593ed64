package com.drabeza.kiwi.sdk.event;

import android.content.Context;
import android.content.Intent;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.action.KiwiAction;
import com.drabeza.kiwi.sdk.util.action.KiwiActionParameter;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Responsible for Broadcasting specific events through the Android system.
 *
 */
public class EventBroadcaster {

	/**
	 * Holds only the application context, set once when first created.
	 */
	private static EventBroadcaster instance;
	private Context context;

	/**
	 * Recovers the EventBroadcaster instance for the given context.
	 * 
	 * @param context
	 *            the app context.
	 */
	public static synchronized EventBroadcaster getInstance(Context context) {
		if (instance == null) {
			instance = new EventBroadcaster(context.getApplicationContext());
		}

		return instance;
	}

	private EventBroadcaster(Context context) {
		this.context = context;
	}

	/**
	 * Broadcasts a specific event, signaling through the Android system that an event just happened.
	 * 
	 * @param event
	 *            the event to be broadcasted.
	 */
	public void broadcastEvent(Event event) {
		Intent actionIntent = new Intent();
		actionIntent.setAction(KiwiAction.KIWI_NOTIFICATION_EVENT.getAction(context));
		// The event type must be non-null. logEvent validates it before calling here. The name
		// goes through nullSafe, and the payload is written as a JSON string.
		actionIntent.putExtra(KiwiActionParameter.EVENT_TYPE.name(), event.getEventType().name());
		actionIntent.putExtra(KiwiActionParameter.EVENT_NAME.name(), StringUtils2.nullSafe(event.getEventName()));
		actionIntent.putExtra(KiwiActionParameter.PAYLOAD.name(), JsonUtils.writeValueAsString(event.getPayload()));
		try {
			// A failed send is only logged, so logEvent goes on to save the event.
			context.sendBroadcast(actionIntent);
		} catch (Exception ex) {
			KLog.e(this, "KIWI_SDK",
					"Unexpected error broadcasting intent for advise success install! message=" + ex.getMessage(), ex);
		}

	}
}
