/*
 * Calls AnalyticsManager's static methods against the started app and reads their effects:
 * messages under the FlurryAgent and MixPanel log tags, and events stored by the Kiwi SDK, read
 * back through EventRepository. Each call names the product it is for and the current product
 * mask, and calls for another product leave no trace. mixpanelInitialized and the audience
 * timestamps are static fields that the tests read or set directly, so the teardown resets the
 * Mixpanel flag and the product setting.
 */
package com.pelsarel.br.DiisneyGogos.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.pelsarel.br.DiisneyGogos.AppTestSupport;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * AnalyticsManager's calls as the game makes them on the started app: Flurry and Mixpanel events
 * reach their stand-ins' logs, Kiwi events the SDK's event store.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * Audience times are in nanoseconds, so one second is 10^9; the tests move stored times back
     * by multiples of it instead of waiting.
     */
    private static final long SECOND = 1000000000L;

    private UnityPlayerActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = AppTestSupport.startApp();
        // The log reset drops what the app's start wrote, so logged() sees only the test's own
        // calls.
        ShadowLog.reset();
    }

    @After
    public void uninitialised() {
        AnalyticsManager.mixpanelInitialized = false;
        AppTestSupport.ShadowSettings.strings.clear();
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Reads every stored event as its type followed by its payload map, checking again until the
     * given last one is present; events stored earlier stay in the returned list.
     */
    private List<String> awaitKiwiEvents(final String last) throws Exception {
        final EventRepository store = new EventRepository(activity);
        final List<String> stored = new ArrayList<String>();
        SdkTestSupport.await("the stored events", () -> {
            stored.clear();
            for (EventTO event : store.getEvents(null)) {
                stored.add(event.getExternalEventType() + event.getPayload());
            }
            return stored.contains(last);
        });
        return stored;
    }

    @Test
    @Config(shadows = AppTestSupport.ShadowSettings.class)
    public void initStartsMixpanelOnlyWithAToken() {
        // A blank token leaves Mixpanel uninitialised; once the override is cleared, the build's
        // token is used and both the initialise and the track call are logged.
        AppTestSupport.ShadowSettings.strings.put(R.string.MIXPANEL_KEY, " ");
        AnalyticsManager.Init(activity);
        assertFalse(AnalyticsManager.mixpanelInitialized);

        AppTestSupport.ShadowSettings.strings.clear();
        AnalyticsManager.Init(activity);
        AnalyticsManager.logEventMixpanel("opened", "home", AnalyticsManager.PRODUCT_PLAYKIDS, AnalyticsManager.PRODUCT_PLAYKIDS);

        assertEquals("[Initialize mixpanel-token, Track opened home]", logged("MixPanel").toString());
    }

    @Test
    public void theProductMaskOfEachProductName() {
        assertEquals(AnalyticsManager.PRODUCT_PLAYKIDS, AnalyticsManager.getCurrentProductMask(activity.getString(R.string.PRODUCT)));
        assertEquals(AnalyticsManager.PRODUCT_IDEAS_KIDS_BR, AnalyticsManager.getCurrentProductMask("IDEAS_KIDS_BR"));
        // The lower-case name ideas_kids_co still gives the CO mask.
        assertEquals(AnalyticsManager.PRODUCT_IDEAS_KIDS_CO, AnalyticsManager.getCurrentProductMask("ideas_kids_co"));
        assertEquals(AnalyticsManager.PRODUCT_IDEAS_KIDS_MX, AnalyticsManager.getCurrentProductMask("IDEAS_KIDS_MX"));
    }

    @Test
    public void flurryEventsGoOnlyForTheCurrentProductAndTheFlurryType() {
        int current = AnalyticsManager.getCurrentProductMask(activity.getString(R.string.PRODUCT));

        // Only the third call gives a plain event: the first is for another product and the second
        // has the Mixpanel type. The timed event is started, but ending it for another product
        // logs nothing.
        AnalyticsManager.logEvent("for_ideas_kids", AnalyticsManager.TYPE_FLURRY, AnalyticsManager.PRODUCT_IDEAS_KIDS, current);
        AnalyticsManager.logEvent("for_mixpanel", AnalyticsManager.TYPE_MIXPANEL, AnalyticsManager.PRODUCT_PLAYKIDS, current);
        AnalyticsManager.logEvent("for_play_kids", AnalyticsManager.TYPE_FLURRY, AnalyticsManager.PRODUCT_PLAYKIDS, current);
        AnalyticsManager.logFlurryTimedEvent("video", AnalyticsManager.PRODUCT_PLAYKIDS, current);
        AnalyticsManager.logFlurryEndTimedEvent("video", AnalyticsManager.PRODUCT_IDEAS_KIDS, current);

        assertEquals("[logEvent for_play_kids, logEvent video timed=true]", logged("FlurryAgent").toString());
    }

    @Test
    public void theAudienceLogsWatchAVideoToKiwiPastFiveSecondsWatched() throws Exception {
        AnalyticsManager.setSubscriptionType("None");
        AnalyticsManager.setContentCountryCode("BR");
        AnalyticsManager.RegisterAudienceStart();
        // a resume with no pause before it changes nothing
        AnalyticsManager.RegisterAudienceResume();
        // Of the 8 s since the start, 4 s were paused, leaving 4 s watched; that is under five, so
        // video 12 stores no event.
        AnalyticsManager.mAudienceStartTime -= 8 * SECOND;
        AnalyticsManager.RegisterAudiencePause();
        AnalyticsManager.mAudiencePausedTime -= 4 * SECOND;
        AnalyticsManager.RegisterAudienceResume();
        // 4 s watched of 8
        AnalyticsManager.RegisterAudienceEnd("mickey", "12");

        // Moving the start back another 2 s lets the second end pass the five-second mark and
        // store the single watch_a_video event; the subscription type None is stored as
        // accountType free.
        AnalyticsManager.mAudienceStartTime -= 2 * SECOND;
        AnalyticsManager.RegisterAudienceEnd("mickey", "13");

        List<String> stored = awaitKiwiEvents("watch_a_video{characterId=mickey, videoId=13, accountType=free, contentTree=BR}");
        assertEquals(1, stored.stream().filter(event -> event.startsWith("watch_a_video")).count());
    }

    @Test
    public void logEventKiwiSendsTheCommaSeparatedPairsForTheCurrentProduct() throws Exception {
        // The pairs string alternates keys and values, so level,3,stars,5 becomes the payload
        // level=3, stars=5; the event for another product is never stored.
        AnalyticsManager.logEventKiwi("for_ideas_kids", "level,1", AnalyticsManager.PRODUCT_IDEAS_KIDS, AnalyticsManager.PRODUCT_PLAYKIDS);
        AnalyticsManager.logEventKiwi("level_done", "level,3,stars,5", AnalyticsManager.PRODUCT_PLAYKIDS, AnalyticsManager.PRODUCT_PLAYKIDS);

        List<String> stored = awaitKiwiEvents("level_done{level=3, stars=5}");
        assertTrue(stored.stream().noneMatch(event -> event.startsWith("for_ideas_kids")));
    }
}
