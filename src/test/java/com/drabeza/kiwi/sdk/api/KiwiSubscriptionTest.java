/*
 * Checks subscription registration, restore, retry and sync through KiwiSDK.subscription(). Each
 * test resets the singletons, starts the local server, builds the SDK and waits for the install. A
 * SubscriptionCalls instance collects the listener callbacks, and calls.next(name) takes the next
 * callback of that name together with its argument. By default the server does not report
 * purchases as paid; tests switch to paid or unavailable answers through KiwiApiTestAnswers, and
 * the @After method reinstalls the defaults.
 */
package com.drabeza.kiwi.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.SubscriptionCalls;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.billing.BillingManager;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kiwiapi.KiwiApiServer;
import kiwiapi.KiwiApiSubscriptions;
import kiwiapi.KiwiApiTestAnswers;

/**
 * Subscriptions through KiwiSDK.subscription() as KiwiPlugin calls it, with the Kiwi API stand-in
 * answering.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiSubscriptionTest {

    private static final String REGISTER = "/subscription/register";

    private final SubscriptionCalls calls = new SubscriptionCalls();
    private Application app;
    private KiwiSDK sdk;

    @Before
    public void startSdk() throws Exception {
        SdkTestSupport.resetSingletons();
        KiwiApiServer.start();
        app = RuntimeEnvironment.getApplication();
        sdk = KiwiSDKBuilder.create().withContext(app).build();
        // Registration needs an installed user, so the tests start only after the install
        // finishes.
        SdkTestSupport.await("the install", () -> sdk.user().isInstalled());
    }

    @After
    public void unpaid() {
        KiwiApiSubscriptions.install();
    }

    /**
     * Builds a Fortumo auto-renewable register command with empty receipt data and a transaction
     * id taken from the sku (sku.register gives account-sku.register), so each test's purchase is
     * distinct on the server.
     */
    private static RegisterSubscriptionCommand fortumo(String sku) {
        return new RegisterSubscriptionCommand()
                .withReceiptData("")
                .withSku(sku)
                .withSubscriptionPlatform(SubscriptionPlatform.MOZCA_FORTUMO)
                .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE)
                .withTransactionId("account-" + sku);
    }

    @Test
    public void registersUnpaidAndFetchesWhatTheApiKeeps() throws Exception {
        sdk.subscription().register(fortumo("sku.register"), calls);

        // Under the default answers the purchase is not paid, so the listener gets
        // onInvalidSubscription carrying the subscription.
        Subscription invalid = calls.next("onInvalidSubscription");
        assertEquals("sku.register", invalid.getSku());
        List<KiwiApiServer.Call> sent = KiwiApiServer.received(REGISTER);
        // The platform goes out as a numbered query parameter, 5 for MOZCA_FORTUMO; the last call
        // in the list is this test's, because calls accumulate across tests.
        assertEquals("5", sent.get(sent.size() - 1).query.get("subscription_platform"));
        // An answered registration, even an invalid one, leaves nothing in the unregistered list.
        assertTrue(sdk.subscription().getUnregisteredSubscriptions().isEmpty());

        sdk.subscription().fetchSubscriptions(calls);
        Set<Subscription> fetched = calls.next("onSuccess");
        // The fetch returns what the server stored: the same subscription, now EXPIRED.
        assertEquals(Collections.singleton(invalid), fetched);
        assertEquals(SubscriptionStatus.EXPIRED, fetched.iterator().next().getSubscriptionStatus());
    }

    @Test
    public void restoresUnderTheRestoreEndpoint() throws Exception {
        // Baseline count, since the server keeps restore calls from earlier tests.
        int restores = KiwiApiServer.received("/subscription/restore").size();
        RestoreSubscriptionCommand command = new RestoreSubscriptionCommand()
                .withReceiptData("")
                .withSku("sku.restore")
                .withSubscriptionPlatform(SubscriptionPlatform.MOZCA_FORTUMO)
                .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE)
                .withTransactionId("account");
        // A restore command goes through the same register method, and the count below shows it
        // reached the restore endpoint.
        sdk.subscription().register(command, calls);

        assertEquals("sku.restore", calls.<Subscription>next("onInvalidSubscription").getSku());
        assertEquals(restores + 1, KiwiApiServer.received("/subscription/restore").size());
        assertTrue(sdk.subscription().getUnregisteredSubscriptions().isEmpty());
    }

    @Test
    public void keepsThePurchaseWhileTheApiFailsAndTheSyncItemRegistersItLater() throws Exception {
        // Register answers as unavailable, so the first attempt fails.
        KiwiApiTestAnswers.answerUnavailable(REGISTER);
        sdk.subscription().register(fortumo("sku.later"), calls);

        // On failure the listener gets onProcessingSubscription, and the purchase stays in the
        // unregistered list instead of being lost.
        calls.next("onProcessingSubscription");
        assertEquals("sku.later", sdk.subscription().getUnregisteredSubscriptions().iterator().next().getSku());

        // Normal answers come back before the retry, and the wait covers the REGISTER_SUBSCRIPTION
        // item the SDK adds in the background after the failure.
        KiwiApiSubscriptions.install();
        final SyncBufferManager buffer = SyncBufferManager.getInstance(app);
        SdkTestSupport.await("the register item", () -> buffer.exists(SyncBufferType.REGISTER_SUBSCRIPTION));
        int sent = KiwiApiServer.received(REGISTER).size();
        // One high-frequency sync must send exactly one more register call, empty the unregistered
        // list and remove the sync item.
        buffer.synchronizeByFrequency(SyncFrequency.HIGH_FREQUENCY);

        assertEquals(sent + 1, KiwiApiServer.received(REGISTER).size());
        assertTrue(sdk.subscription().getUnregisteredSubscriptions().isEmpty());
        assertFalse(buffer.exists(SyncBufferType.REGISTER_SUBSCRIPTION));
    }

    @Test
    public void aPaidRegistrationIsActiveUntilTheSyncReportsItNotActive() throws Exception {
        // Paid answers make the registration end in onRegisteredSubscription and mark an active
        // subscription in BillingManager.
        KiwiApiTestAnswers.answerPaid();
        sdk.subscription().register(fortumo("sku.paid"), calls);

        Subscription registered = calls.next("onRegisteredSubscription");
        assertTrue(BillingManager.getInstance(app).hasActiveSubscription());

        // Back to unpaid answers before the sync, so the server now reports the subscription as
        // expired.
        KiwiApiSubscriptions.install();
        sdk.subscription().syncSubscription(registered, calls);

        assertEquals(SubscriptionStatus.EXPIRED, calls.<Subscription>next("onSuccess").getSubscriptionStatus());
        // The local copy is updated rather than duplicated: one subscription equal to the
        // registered one, now EXPIRED, and BillingManager reports no active subscription.
        Set<Subscription> local = sdk.subscription().getLocalSubscriptions();
        assertEquals(Collections.singleton(registered), local);
        assertEquals(SubscriptionStatus.EXPIRED, local.iterator().next().getSubscriptionStatus());
        assertFalse(BillingManager.getInstance(app).hasActiveSubscription());
    }

    @Test
    public void syncWithoutNetworkIsReported() throws Exception {
        // Network-state permission is granted and the mobile network is shadowed as disconnected,
        // so the SDK sees no connection.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        // With no network the sync reports onNetworkUnavailable, and an empty Subscription is
        // enough for that outcome.
        sdk.subscription().syncSubscription(new Subscription(), calls);

        calls.next("onNetworkUnavailable");
    }
}
