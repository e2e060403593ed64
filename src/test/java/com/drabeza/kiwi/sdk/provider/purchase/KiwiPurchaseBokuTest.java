/*
 * Drives the Boku purchase provider that KiwiPurchaseBokuImpl.getInstance creates from an activity
 * and the built SDK. Setup resets the singletons, starts the local server, builds a fully set-up
 * activity, builds the SDK from it and waits for the install, because subscribe requests carry the
 * install's app install id as consumer id. SubscriptionCalls collects the outcome: an opt-in URL
 * on success, a missing network, or a restore when the API already holds the subscription.
 */
package com.drabeza.kiwi.sdk.provider.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.SubscriptionCalls;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.KiwiPurchaseBoku;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.impl.KiwiPurchaseBokuImpl;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.SubscribeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import kiwiapi.KiwiApiServer;

/**
 * The Boku provider as BokuIABPlugin creates and drives it, with the Kiwi API and Boku stand-ins
 * answering.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiPurchaseBokuTest {

    private final SubscriptionCalls calls = new SubscriptionCalls();
    private Activity activity;
    private KiwiSDK sdk;
    private KiwiPurchaseBoku boku;

    @Before
    public void startSdk() throws Exception {
        SdkTestSupport.resetSingletons();
        KiwiApiServer.start();
        // setup() runs the activity through create, start and resume before it is used as context
        // and caller.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = KiwiSDKBuilder.create().withContext(activity).build();
        SdkTestSupport.await("the install", () -> sdk.user().isInstalled());
        boku = KiwiPurchaseBokuImpl.getInstance(activity, sdk);
    }

    /**
     * The consumer id is the app install id read from the local user info, joined with get().
     */
    private SubscribeRequest request(String sku) throws Exception {
        return new SubscribeRequest()
                .withConsumerId(sdk.user().retrieveLocalInformation().get().getAppInstallId())
                .withSku(sku);
    }

    @Test
    public void givesTheOptinUrl() throws Exception {
        boku.subscribe(activity, request("sku.boku"), calls);

        // Success hands back the opt-in URL as a string, and only its scheme is checked.
        assertTrue(calls.<String>next("onSuccess").startsWith("http://"));
    }

    @Test
    public void reportsNoNetwork() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        // With the mobile network shadowed as disconnected, subscribe reports
        // onNetworkUnavailable.
        boku.subscribe(activity, request("sku.boku"), calls);

        calls.next("onNetworkUnavailable");
    }

    @Test
    public void reportsASubscriptionTheApiHoldsThroughOnRestore() throws Exception {
        // The subscription is first registered under the Boku platform with transaction id
        // consumer, and the default answers leave it invalid on the server.
        sdk.subscription().register(new RegisterSubscriptionCommand()
                .withReceiptData("")
                .withSku("sku.held")
                .withSubscriptionPlatform(SubscriptionPlatform.MOZCA_BOKU)
                .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE)
                .withTransactionId("consumer"), calls);
        calls.next("onInvalidSubscription");
        boku.subscribe(activity, request("sku.held"), calls);

        // Subscribing again to the held sku reports the existing subscription through onRestore,
        // recorded together with its INVALID state.
        assertEquals("sku.held", calls.<Subscription>next("onRestore:INVALID").getSku());
    }
}
