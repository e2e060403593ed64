/*
 * Removes old events from local storage through the EventManager instance fetched in initialize,
 * so initialize must run before sync. Any exception from the cleanup is logged, not thrown.
 */
package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;

/**
 * Cleans up old events on local storage.
 */
public class EventCleanupHandler implements BufferHandler {

	/** Persistent storage for all events */
	private EventManager eventStore;

	@Override
	public void initialize(Context context) {
		// initialize attributes
		eventStore = EventManager.getInstance(context);
	}

	@Override
	public boolean sync(Map<String, String> command) {
		KLog.d(this, "KIWI_SDK", "Cleaning old events...");

		try {
			this.eventStore.cleanOldEvents();
			KLog.d(this, "KIWI_SDK", "Events clean up done.");
		} catch (Exception e) {
			KLog.e(this,
					"KIWI_SDK",
					"Error cleaning up events! message={0}",
					e.getMessage(), e);
		}

		// False is returned whether the cleanup succeeded or failed, so the caller cannot tell the
		// two apart.
		return false;
	}
}
