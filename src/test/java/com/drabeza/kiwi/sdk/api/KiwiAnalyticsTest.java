/*
 * Drives the analytics side of a freshly built SDK end to end. Each test starts the local API
 * server, clears the SDK singletons, builds the SDK from the application context and waits for the
 * start-up's sync items. It then tracks events, runs sessions or saves events directly through
 * SaveEventTask. Results are checked in the local EventRepository, which holds events until they
 * are sent, and in the bundles the server recorded through KiwiApiReports. Tests that make an
 * endpoint fail reinstall the report handlers in a finally block, so later tests see a working
 * API.
 */
package com.drabeza.kiwi.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.event.SaveEventTask;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kiwiapi.KiwiApiReports;
import kiwiapi.KiwiApiServer;
import kiwiapi.KiwiApiTestAnswers;

/**
 * Events and sessions through the SDK as the app builds it, against the Kiwi API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiAnalyticsTest {

    private Context context;
    private KiwiSDK sdk;
    /**
     * Read through getEvents(null), whose sorted result the tests use both as the wait condition
     * for asynchronous saves and to check what a send or clean-up removed.
     */
    private EventRepository store;

    @Before
    public void startSdk() throws Exception {
        KiwiApiServer.start();
        SdkTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        sdk = KiwiSDKBuilder.create().withContext(context).build();
        // CLEAN_UP_EVENTS is the last item the start registers
        SdkTestSupport.await("the start's registrations", () -> SyncBufferManager.getInstance(context).exists(SyncBufferType.CLEAN_UP_EVENTS));
        // Opened only after the start has finished registering its items, and read directly rather
        // than through the SDK.
        store = new EventRepository(context);
    }

    @Test
    public void anEventTrackedWithAPayloadArrivesInABundleAndLeavesTheStore() throws Exception {
        // A random level makes the payload unique, so sentEvent can pick this event out of every
        // bundle the server has received, including bundles from earlier tests.
        String level = UUID.randomUUID().toString();
        sdk.analytics().track(Event.create("level_done").addToPayload("level", level));
        // track stores the event in the background, and waiting for exactly one stored event keeps
        // the sync below from running before the save.
        SdkTestSupport.await("the stored event", () -> store.getEvents(null).size() == 1);

        // Running the high-frequency sync by hand sends the stored events; the assertions read the
        // server without waiting, so the send must have finished when this call returns.
        SyncBufferManager.getInstance(context).synchronizeByFrequency(SyncFrequency.HIGH_FREQUENCY);

        Map<String, Object> sent = sentEvent(level);
        // The event name travels as external_app_type while type carries CUSTOM, and the payload
        // arrives as JSON text, e.g. {"level":"<the uuid>"}.
        assertEquals("CUSTOM", sent.get("type"));
        assertEquals("level_done", sent.get("external_app_type"));
        assertEquals("{\"level\":\"" + level + "\"}", sent.get("payload"));
        // A successful send removes the event from the store.
        assertTrue(store.getEvents(null).isEmpty());
    }

    @Test
    public void eventsBetweenASessionStartAndStopGetItsSequentialId() throws Exception {
        // The activity is built without setup and only passed as the session's argument.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // a stop with no session open changes nothing
        sdk.analytics().stopSession(activity);
        // After the idle stop, two start/stop pairs open sessions 1 and 2, and each event takes
        // the id of the session open when it is tracked: first gets 1, second gets 2.
        sdk.analytics().startSession(activity);
        sdk.analytics().track(Event.create("first"));
        sdk.analytics().stopSession(activity);
        sdk.analytics().startSession(activity);
        sdk.analytics().track(Event.create("second"));
        sdk.analytics().stopSession(activity);
        SdkTestSupport.await("the stored events", () -> store.getEvents(null).size() == 2);

        // The set is sorted, so index 0 holds the earlier event.
        List<EventTO> events = new ArrayList<EventTO>(store.getEvents(null));
        assertEquals("first", events.get(0).getExternalEventType());
        assertEquals(Integer.valueOf(1), events.get(0).getSequentialSessionId());
        assertEquals(Integer.valueOf(2), events.get(1).getSequentialSessionId());
    }

    @Test
    public void anEventWithNoTypeIsRefused() throws Exception {
        // track must reject a null event type with IllegalArgumentException before anything is
        // stored.
        try {
            sdk.analytics().track(Event.create("untyped").withEventType(null));
            fail("an event with no type was accepted");
        } catch (IllegalArgumentException expected) {
        }
        sdk.analytics().track(Event.create("typed"));
        SdkTestSupport.await("the stored event", () -> store.getEvents(null).size() == 1);
        // The refused event consumed no sequential id, so the first accepted event still gets 1.
        assertEquals(Integer.valueOf(1), store.getEvents(null).first().getSequentialEventId());
    }

    @Test
    public void eventsCompareAndHashConsistently() {
        // an event without a sequential id sorts first, from either side
        assertEquals(1, EventTO.create().withSequentialEventId(1).compareTo(EventTO.create()));
        // Two events created with the same name must be equal and hash alike, so the set keeps
        // one.
        assertEquals(1, new HashSet<>(Arrays.asList(Event.create("tap"), Event.create("tap"))).size());
    }

    @Test
    public void theCleanUpDeletesOnlyEventsOlderThanTheRetention() throws Exception {
        // Event times are in seconds; the assertions expect the retention to fall between 14 and
        // 16 days, so only event 1 is deleted.
        long now = System.currentTimeMillis() / 1000;
        save(1, now - TimeUnit.DAYS.toSeconds(16));
        save(2, now - TimeUnit.DAYS.toSeconds(14));

        // Called directly instead of waiting for the CLEAN_UP_EVENTS sync item.
        EventManager.getInstance(context).cleanOldEvents();

        SortedSet<EventTO> left = store.getEvents(null);
        assertEquals(1, left.size());
        assertEquals(Integer.valueOf(2), left.first().getSequentialEventId());
    }

    @Test
    public void theBundleIsKeptWhenTheSendFails() throws Exception {
        // The /event endpoint answers as unavailable until KiwiApiReports.install() runs in the
        // finally block.
        KiwiApiTestAnswers.answerUnavailable("/event");
        // The server keeps its calls across tests, so this count is the baseline for the single
        // send expected below.
        int sendsBefore = KiwiApiServer.received("/event").size();
        try {
            sdk.analytics().track(Event.create("kept"));
            SdkTestSupport.await("the stored event", () -> store.getEvents(null).size() == 1);

            SyncBufferManager.getInstance(context).synchronizeByFrequency(SyncFrequency.HIGH_FREQUENCY);

            assertEquals(1, KiwiApiServer.received("/event").size() - sendsBefore);
            // The failed send leaves the event in the store for a later sync.
            assertEquals("kept", store.getEvents(null).first().getExternalEventType());
        } finally {
            KiwiApiReports.install();
        }
    }

    /**
     * Writes an event with a chosen id and time into the store by running SaveEventTask on the
     * calling thread, so the clean-up can run without any waiting.
     */
    private void save(int sequentialId, long eventTime) {
        EventTO event = EventTO.create().withSequentialEventId(sequentialId).withSequentialSessionId(0)
                .withEventType(EventType.CUSTOM);
        event.setEventTime(eventTime);
        new SaveEventTask(event, store).run();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sentEvent(String level) {
        for (Map<String, Object> bundle : KiwiApiReports.bundles()) {
            for (Map<String, Object> event : (List<Map<String, Object>>) bundle.get("events")) {
                if (event.get("payload").toString().contains(level)) {
                    return event;
                }
            }
        }
        throw new AssertionError("no bundle holds the event");
    }
}
