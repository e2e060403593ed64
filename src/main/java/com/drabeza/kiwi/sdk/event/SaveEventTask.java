/*
 * A Runnable that wraps one repository save so it can run on an executor. Any exception is caught
 * and logged inside run. Nothing reaches the executor, and the event is not retried here.
 */
package com.drabeza.kiwi.sdk.event;

import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Saves one event in the local event store.
 */
public class SaveEventTask implements Runnable {

    private final EventTO event;
    private final EventRepository repository;

    public SaveEventTask(EventTO event, EventRepository repository) {
        this.event = event;
        this.repository = repository;
    }

    @Override
    public void run() {
        // Catches Exception, so a failed save does not end the thread running it. The event is
        // then lost from this path.
        try {
            repository.saveEvent(event);
            KLog.d(this, "KIWI_SDK", "Event saved. {0}", event);
        } catch (Exception e) {
            // The event and the exception message fill the placeholders {0} and {1}. The exception
            // itself is passed last.
            KLog.e(this, "KIWI_SDK", "FAILED to save event {0}. message={1}", event, e.getMessage(), e);
        }
    }
}
