/*
 * Records app events. logEvent checks the event, broadcasts it at once through EventBroadcaster,
 * builds an EventTO carrying the next sequential event id and the current session's sequential id,
 * and hands it to a single worker thread that saves it in EventRepository. cleanOldEvents deletes
 * stored events older than a number of days read from SdkConfig.
 */
package com.drabeza.kiwi.sdk.event;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.session.SessionManager;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Kiwi SDK Event Manager
 *
 */
public class EventManager {

    private static EventManager instance;

    private final SdkConfig configuration;
    private final SessionManager session;
    private final EventRepository repository;
    private EventBroadcaster broadcaster;
    /**
     * There is one worker thread, so saves run in the same order in which logEvent queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventManager(Context context) {
        this.configuration = SdkConfig.getInstance(context);
        this.session = SessionManager.getInstance(context);
        this.broadcaster = EventBroadcaster.getInstance(context);
        this.repository = new EventRepository(context);
    }

    /**
     * Recover the EventManager instance for the given context.
     *
     * @param context
     *            application context
     * @return EventManager instance
     */
    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Log an event.
     *
     * @param event
     *            the event object to be registered.
     */
    public void logEvent(Event event) {
        // Validation runs first, so a null event or event type throws IllegalArgumentException
        // before anything is broadcast or numbered. The sequential id is taken on the calling
        // thread and only the save is queued, so ids follow call order.
        validateEvent(event);

        // Broadcast the event through the Android system
        broadcaster.broadcastEvent(event);

        // Assembles the TO object
        EventTO eventTO = EventTO.create().withEventType(event.getEventType()).withExternalEventType(event.getEventName())
                .withPayload(event.getPayload()).withCurrency(event.getCurrency()).withPrice(event.getPrice())
                .withSequentialEventId(repository.nextSequentialEventId()).withSequentialSessionId(session.getSequentialId());

        // Saves it on database
        executor.execute(new SaveEventTask(eventTO, repository));
    }

    /**
     * Cleans up old events from Storage
     */
    public void cleanOldEvents() {
        KLog.d(this, "KIWI_SDK", "Cleaning old events...");

        Long clearUntil = System.currentTimeMillis();
        // The cutoff is now minus getRetryCount() days. For example, a value of 7 gives
        // 604,800,000 ms, so events older than seven days before this call are deleted.
        Long nDaysInMillis = TimeUnit.DAYS.toMillis(configuration.getRetryCount());

        // Runs on the calling thread rather than on the executor, so it does not wait for pending
        // saves. The count it returns is only logged.
        int eventsCleaned = repository.deleteEventsOlderThan(clearUntil - nDaysInMillis);
        KLog.d(this, "KIWI_SDK", "Old events ({0}) cleaned.", eventsCleaned);
    }

    private void validateEvent(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("EventTO can not be null!");
        } else if (event.getEventType() == null) {
            throw new IllegalArgumentException("EventType can not be null!");
        }
    }
}
