/*
 * Runs KiwiPlugin's calls on an app started by AppTestSupport, against the kiwiapi server. It
 * checks four things: the Unity messages sent to KiwiManager and SubscriptionManager, the requests
 * the server received (KiwiApiServer.received), the events stored in the SDK's EventRepository,
 * and the app's preferences. Tests change the server's answers with KiwiApiTestAnswers or by
 * adding to the user's data, and the @After method reinstalls the subscription and report answers.
 * Results that arrive asynchronously are polled with SdkTestSupport.await.
 */
package com.pelsarel.br.DiisneyGogos;

import static com.pelsarel.br.DiisneyGogos.AppTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kiwiapi.KiwiApiReports;
import kiwiapi.KiwiApiServer;
import kiwiapi.KiwiApiSubscriptions;
import kiwiapi.KiwiApiTestAnswers;

/**
 * KiwiPlugin's calls as the game makes them on the started app, against the Kiwi API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiPluginTest {

    private static final String SKU = "diisneygogos.subscription.monthly";

    private UnityPlayerActivity activity;
    private KiwiPlugin kiwi;

    @Before
    public void startApp() throws Exception {
        activity = AppTestSupport.startApp();
        kiwi = KiwiPlugin.instance();
    }

    @After
    public void unpaid() {
        // Reinstalls the server's subscription and report answers after each test, so changes such
        // as answerPaid do not carry into the next test.
        KiwiApiSubscriptions.install();
        KiwiApiReports.install();
    }

    private Map<String, Object> apiUser() {
        // Returns the server's record of the user whose id the plugin reports.
        return KiwiApiServer.user(kiwi.getUserId());
    }

    @Test
    public void logEventStoresTheThreeFormsAndNothingUnsendable() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("level", "3");
        // Of the six calls, three are expected to store nothing: an odd-length array (a key
        // without a value), a blank name, and a null map.
        kiwi.logEvent("odd", new String[]{"level"});
        kiwi.logEvent(" ", map);
        kiwi.logEvent("no_map", (HashMap<String, String>) null);
        kiwi.logEvent("one", "level", "1");
        kiwi.logEvent("pairs", new String[]{"level", "2", "stars", "5"});
        kiwi.logEvent("map", map);

        final EventRepository store = new EventRepository(activity);
        final List<String> stored = new ArrayList<String>();
        // The list is cleared on each pass so it holds only the latest read. Polling stops once
        // the last logged event, map{level=3}, is there.
        SdkTestSupport.await("the stored events", () -> {
            stored.clear();
            for (EventTO event : store.getEvents(null)) {
                stored.add(event.getExternalEventType() + event.getPayload());
            }
            return stored.contains("map{level=3}");
        });
        // Comparing the whole list checks the order of the calls and that nothing unsendable was
        // stored. Each payload prints as a map.
        assertEquals("[one{level=1}, pairs{level=2, stars=5}, map{level=3}]", stored.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getUserIdAndGetAppInstallIdAreTheInstalledUsers() {
        Map<String, Object> userInfo = (Map<String, Object>) apiUser().get("userInfo");

        // The appInstallId the server holds for the plugin's user id must equal the plugin's own
        // getAppInstallId.
        assertEquals(kiwi.getAppInstallId(), userInfo.get("appInstallId"));
    }

    @Test
    public void registerSubscriptionAnswersInvalidWhileUnpaid() throws Exception {
        // Adding a Google account supplies the email whose MD5 follows the SKU and "_" in the
        // invalid-subscription answer.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("kid@example.com", "com.google"));
        kiwi.registerSubscription(SKU);

        assertEquals(SKU + "_" + kiwi.MD5("kid@example.com"), unityMessage("KiwiManager", "RegisterOnInvalidSubscription"));
        List<KiwiApiServer.Call> sent = KiwiApiServer.received("/subscription/register");
        // The most recent register request is read, and it must carry subscription_platform 5.
        assertEquals("5", sent.get(sent.size() - 1).query.get("subscription_platform"));
    }

    @Test
    public void restoreSubscriptionAnswersInvalidWhileUnpaid() throws Exception {
        // Counting the restore requests beforehand lets the test check for exactly one new
        // request, whatever came earlier. With no account added, the answer is the SKU followed by
        // "_" and nothing else.
        int sent = KiwiApiServer.received("/subscription/restore").size();
        kiwi.restoreSubscription(SKU);

        assertEquals(SKU + "_", unityMessage("KiwiManager", "RestoreOnInvalidSubscription"));
        assertEquals(sent + 1, KiwiApiServer.received("/subscription/restore").size());
    }

    @Test
    public void synSubscriptionSyncsEachLocalSubscription() throws Exception {
        // With paid answers the register succeeds. Reading its answer before taking the id means
        // the SDK's local subscription exists at that point.
        KiwiApiTestAnswers.answerPaid();
        kiwi.registerSubscription(SKU);
        unityMessage("KiwiManager", "RegisterOnRegisteredSubscription");
        final Object id = kiwi.getKiwiSDK().subscription().getLocalSubscriptions().iterator().next().getId();

        kiwi.synSubscription();

        SdkTestSupport.await("the sync", () -> {
            for (KiwiApiServer.Call call : KiwiApiServer.received("/subscription/sync")) {
                // Both ids go through String.valueOf, so the local id's type and the type parsed
                // from the request's JSON need not match.
                if (String.valueOf(id).equals(String.valueOf(call.json.get("subscriptionId")))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void checkSubscriptionsReportsAnUnregisteredSkuWithThePrefix() throws Exception {
        // With register unavailable, the answer is RegisterOnProcessingSubscription, and
        // checkSubscriptions afterwards still reports that SKU.
        KiwiApiTestAnswers.answerUnavailable("/subscription/register");
        kiwi.registerSubscription(SKU);
        unityMessage("KiwiManager", "RegisterOnProcessingSubscription");

        kiwi.checkSubscriptions();

        assertEquals(SKU, unityMessage("KiwiManager", "OnCheckSubscriptionsSucceeded"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkSubscriptionsReportsTheBestFetchedSubscriptionAndStoresItsExpiry() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        List<Object> held = (List<Object>) apiUser().get("subscriptions");
        // Three server subscriptions: a cancelled yearly one expiring in 90 days, the active
        // monthly SKU expiring in 10 days, and an active other.subscription expiring in 20 days.
        held.add(subscription(1, "diisneygogos.subscription.yearly", "CANCELLED", now + 90 * 86400));
        held.add(subscription(2, SKU, "ACTIVE", now + 10 * 86400));
        held.add(subscription(3, "other.subscription", "ACTIVE", now + 20 * 86400));

        kiwi.checkSubscriptions();

        // The monthly SKU is reported, although the cancelled yearly expires later and
        // other.subscription is also active and expires later.
        assertEquals(SKU, unityMessage("KiwiManager", "OnCheckSubscriptionsSucceeded"));
        // The stored expiry is the monthly's expiresAt (now plus 10 days, in seconds, times 1000
        // for Date), formatted yyyy-MM-dd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date((now + 10 * 86400) * 1000)),
                activity.getGogosManiaSharedPreferences().getString("PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE", null));
    }

    /**
     * Builds one subscription as the server stores it. The transaction id is "tx" plus the id, and
     * the platform is 5, the same value the register request sends.
     */
    private static Map<String, Object> subscription(long id, String sku, String status, long expiresAt) {
        Map<String, Object> subscription = new LinkedHashMap<String, Object>();
        subscription.put("id", id);
        subscription.put("sku", sku);
        subscription.put("externalTransactionId", "tx" + id);
        subscription.put("subscriptionPlatform", 5);
        subscription.put("subscriptionStatus", status);
        subscription.put("expiresAt", expiresAt);
        return subscription;
    }

    @Test
    public void validatePromocodeSendsTheApplicationDataOfAValidCodeAndNothingForAnInvalidOne() throws Exception {
        kiwi.validatePromocode("WELCOME30");
        // A valid code answers with its application data, here 30 free days.
        assertEquals("{\"freeDays\":30}", unityMessage("SubscriptionManager", "PromocodeValidationCallback"));

        // Clearing the messages means the next check sees only the invalid code's answer, which is
        // empty.
        UnityPlayer.messages.clear();
        kiwi.validatePromocode("NO-SUCH-CODE");
        assertEquals("", unityMessage("SubscriptionManager", "PromocodeValidationCallback"));
    }

    @Test
    public void sendFeedbackReachesTheKiwiApi() throws Exception {
        // nanoTime makes the comment unique, so the await matches this test's feedback and not one
        // sent earlier.
        final String comment = "Great videos " + System.nanoTime();
        kiwi.sendFeedback(1, 9, "mum@example.com", comment, "extra");

        SdkTestSupport.await("the feedback", () -> {
            for (Map<String, Object> feedback : KiwiApiReports.feedbacks()) {
                if (feedback.toString().contains(comment)) {
                    // The matching feedback counts only if it also carries the email.
                    return feedback.toString().contains("mum@example.com");
                }
            }
            return false;
        });
    }

    @Test
    public void getCountryAnswersTheCountryOrAnError() throws Exception {
        // The property sets the country the server answers. It is cleared in finally so it cannot
        // leak into later tests, even if the assertion fails.
        System.setProperty("kiwiapi.country", "BR");
        try {
            kiwi.getCountry();
            assertEquals("BR", unityMessage("KiwiManager", "OnGetCountrySuccess"));
        } finally {
            System.clearProperty("kiwiapi.country");
        }

        // With the country service unavailable, the plugin answers OnGetCountryError with an empty
        // argument.
        KiwiApiTestAnswers.answerUnavailable("/services/country");
        kiwi.getCountry();
        assertEquals("", unityMessage("KiwiManager", "OnGetCountryError"));
    }

    @Test
    public void setScenarioStoresTheScenarioThatGetScenarioGivesByCountry() {
        // A scenario with base parameters plus a BR specialization: BR gets theme beach, and MX,
        // which has no specialization, falls back to sea. Both carry id 7.
        kiwi.setScenario(7L, "{\"parameters\":{\"theme\":\"sea\"},\"specialized\":{\"BR\":{\"parameters\":{\"theme\":\"beach\"}}}}");

        Scenario brazil = kiwi.getScenario("BR");
        assertEquals(Long.valueOf(7), brazil.getScenarioId());
        assertEquals("beach", brazil.getParameters().get("theme"));
        assertEquals("sea", kiwi.getScenario("MX").getParameters().get("theme"));
    }
}
