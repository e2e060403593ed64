/*
 * Calls UnityPlayerActivity's public methods on the activity AppTestSupport starts. Effects are
 * checked through Unity messages grouped per object by sentTo, the intents Robolectric's shadow
 * records, shadowed system services, preferences and ShadowLog. The last two tests start the app
 * again to check what a start tracks: MobileAppTracker's install and update logs, and a stored
 * install referrer that becomes a Kiwi event.
 */
package com.pelsarel.br.DiisneyGogos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.pelsarel.br.DiisneyGogos.activities.LearnToDrawActivity;
import com.pelsarel.br.DiisneyGogos.activities.secretScreen.SecretScreenActivity;
import com.pelsarel.br.DiisneyGogos.receivers.InstallReferrerReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * UnityPlayerActivity's calls as the game makes them on the started app, and what its start
 * tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityCallsTest {

    private UnityPlayerActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = AppTestSupport.startApp();
    }

    private List<String> sentTo(String object) {
        // Each message array is [object, method, argument]. Those sent to the given object are
        // kept in send order as method(argument), so a test can compare the whole list.
        List<String> sent = new ArrayList<String>();
        for (String[] message : UnityPlayer.messages) {
            if (message[0].equals(object)) {
                sent.add(message[1] + "(" + message[2] + ")");
            }
        }
        return sent;
    }

    @Test
    public void checkIfReceivedFreeDaysForwardsThoseOfThePush() {
        // onNewIntent is how a push's extras reach the activity. Its diasgratis value 7 is
        // forwarded as ReceivedFreeDaysCallback(7).
        activity.onNewIntent(new Intent().putExtra("diasgratis", "7"));

        activity.checkIfReceivedFreeDays();

        assertEquals("[ReceivedFreeDaysCallback(7)]", sentTo("SubscriptionManager").toString());
    }

    @Test
    public void getUrlSchemeSendsTheIntentsUriOnce() {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("diisneygogos://video/12")));

        activity.getUrlScheme();
        // The second call sends nothing, because the URI is consumed by the first.
        activity.getUrlScheme();

        assertEquals("[GetUrlSchemeCallback(diisneygogos://video/12)]", sentTo("UrlSchemeManager").toString());
    }

    @Test
    public void getUrlSchemeSendsTheDecodedUrlOfTheMovExtraOnce() {
        // The mov extra holds a percent-encoded url. Decoded, %3A becomes ":", %2F becomes "/" and
        // %20 becomes a space.
        activity.onNewIntent(new Intent().putExtra("mov", "{\"url\":\"http%3A%2F%2Fvideos.example%2Fa%20b\"}"));

        activity.getUrlScheme();
        activity.getUrlScheme();

        assertEquals("[GetUrlSchemeCallback(http://videos.example/a b)]", sentTo("UrlSchemeManager").toString());
    }

    @Test
    public void rateAppOpensTheStorePageOrElseItsWebPage() {
        // With checkActivities on, a started intent must resolve to an activity. With only an http
        // handler registered, rateApp falls back to the web page; once a market handler is added,
        // it opens the store URI.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle("http", new ComponentName("com.example.browser", "com.example.browser.Browser"));

        activity.rateApp();
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        handle("market", new ComponentName("com.example.store", "com.example.store.Store"));
        activity.rateApp();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void handle(String scheme, ComponentName app) {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The DEFAULT category lets implicit VIEW intents for the scheme resolve to the registered
        // app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addActivityIfNotPresent(app);
        packageManager.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void showPopupOnNextOpenAnswersTrueOnce() {
        activity.getGogosManiaSharedPreferences().edit().putBoolean("SP_CB_SHOW_POPUP_ON_NEXT_OPEN", true).commit();

        // Reading the flag clears it, so the second call answers false.
        assertTrue(activity.showPopupOnNextOpen());
        assertFalse(activity.showPopupOnNextOpen());
    }

    @Test
    public void hasSufficientMemoryNeedsMoreThanBothThePercentAndTheMegabytes() {
        // 500 of 1000 blocks of 4 KB free: 50%, 1 MB (whole megabytes)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);

        // Free space is exactly 50% and 1 MB, so 40/0 passes while 50/0 and 40/1 fail: each bound
        // must be strictly exceeded.
        assertTrue(activity.hasSufficientMemory(40, 0));
        assertFalse(activity.hasSufficientMemory(50, 0));
        assertFalse(activity.hasSufficientMemory(40, 1));
    }

    @Test
    public void isConnectedFollowsTheActiveNetworkAndItsType() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the activity connected, via Wi-Fi, and not via 3G. A
        // null active network makes isConnected(Context) false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.isConnected());
        assertTrue(activity.isConnectedViaWifi());
        assertFalse(activity.isConnectedVia3G());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isConnected(activity));
    }

    @Test
    public void getMsisdnAndHasSimcardReadTheTelephony() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The line-1 number comes back as the MSISDN. The absent SIM state makes hasSimcard false.
        shadowOf(telephony).setLine1Number("5511987654321");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        assertEquals("5511987654321", activity.getMsisdn());
        assertFalse(activity.hasSimcard());
    }

    @Test
    public void openSecretScreenOpensItWithTheGivenState() {
        activity.openSecretScreen("BR", "42", "ACTIVE", "/data/scenario.json", "2030-01-01");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecretScreenActivity.class.getName(), opened.getComponent().getClassName());
        // Only the scenario id and file path extras are checked from the five values passed.
        assertEquals("42", opened.getStringExtra(SecretScreenActivity.EXTRA_SCENARIO_ID));
        assertEquals("/data/scenario.json", opened.getStringExtra(SecretScreenActivity.EXTRA_SCENARIO_FILE_PATH));
    }

    @Test
    public void playVideoOpensThePlayerWithThePlaylist() {
        String[] videos = {"http://videos.example/1.mp4", "http://videos.example/2.mp4"};

        activity.playVideo(1, 0, 1, videos, new String[]{"/data/1.mp4", "/data/2.mp4"}, new boolean[2], new boolean[]{true, true});

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The URL array, not the second array of local paths, travels under EXTRA_VIDEOS_PATHS.
        assertArrayEquals(videos, opened.getStringArrayExtra(VideoPlayerActivity.EXTRA_VIDEOS_PATHS));
        assertEquals(1, opened.getIntExtra(VideoPlayerActivity.EXTRA_START_INDEX, 0));
    }

    @Test
    public void startLearnToDrawActivityOpensItWithTheInfoButNotForABlankOne() {
        // A blank info string opens nothing. JSON info opens LearnToDrawActivity with the info as
        // an extra and fade_in as the enter transition.
        activity.startLearnToDrawActivity(" ");
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.startLearnToDrawActivity("{\"title\":\"Cat\"}");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnToDrawActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"title\":\"Cat\"}", opened.getStringExtra("LEARN_TO_DRAW_INFO"));
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void theStartTracksTheInstallThenOnlyANewVersionCode() throws Exception {
        // Clearing the app's preferences makes the next start count as an install, and resetting
        // the logs limits the count to these starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(UnityPlayerActivity.PREFS_FILE_NAME, 0).edit().clear().commit();
        ShadowLog.reset();

        AppTestSupport.startApp();
        AppTestSupport.startApp();
        // Traced: the first start tracks the install, and the second, on the same version code,
        // tracks nothing. The stored versionCode is then set to current + 1, which differs from
        // the app's, so the third start tracks an update.
        activity.getGogosManiaSharedPreferences().edit().putInt("versionCode", activity.getVersionCode() + 1).commit();
        AppTestSupport.startApp();

        List<String> tracked = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAppTracker")) {
            tracked.add(item.msg);
        }
        assertEquals("[trackInstall, trackUpdate]", tracked.toString());
    }

    @Test
    public void theReferrerBroadcastIsReportedToKiwiOnceTheInstallSucceeds() throws Exception {
        SharedPreferences preferences = activity.getGogosManiaSharedPreferences();
        // Idling the main looper delivers the INSTALL_REFERRER broadcast, and the receiver stores
        // the referrer under INSTALL_REFERRER_KEY.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=tv"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=tv", preferences.getString(InstallReferrerReceiver.INSTALL_REFERRER_KEY, null));

        final UnityPlayerActivity restarted = AppTestSupport.startApp();

        // After the restart, the stored referrer must appear as an install_referrer event whose
        // payload is {referrer=utm_source=tv}.
        SdkTestSupport.await("the referrer event", () -> {
            for (EventTO event : new EventRepository(restarted).getEvents(null)) {
                if ("install_referrer".equals(event.getExternalEventType())) {
                    return "{referrer=utm_source=tv}".equals(String.valueOf(event.getPayload()));
                }
            }
            return false;
        });
        // Once reported, the stored referrer has been removed.
        assertNull(preferences.getString(InstallReferrerReceiver.INSTALL_REFERRER_KEY, null));
    }
}
