package com.drabeza.kiwi.sdk.provider.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.SubscriptionCalls;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.impl.KiwiPurchaseGooglePlayImpl;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kiwiapi.KiwiApiServer;
import kiwiapi.KiwiApiSubscriptions;
import kiwiapi.KiwiApiTestAnswers;

/**
 * The Google Play provider as GoogleIABPlugin creates and drives it, with the billing stand-ins
 * answering.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiPurchaseGooglePlayTest {

    private static final int REQUEST = 1001;
    private static final String REGISTER = "/subscription/register";

    private final SubscriptionCalls calls = new SubscriptionCalls();
    private Activity activity;
    private KiwiPurchaseGooglePlay billing;

    @Before
    public void startSdk() throws Exception {
        SdkTestSupport.resetSingletons();
        KiwiApiServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final KiwiSDK sdk = KiwiSDKBuilder.create().withContext(activity).build();
        SdkTestSupport.await("the install", () -> sdk.user().isInstalled());
        billing = KiwiPurchaseGooglePlayImpl.getInstance(activity, sdk);
    }

    @After
    public void unpaid() {
        InAppBillingService.install(new InAppBillingService());
        KiwiApiSubscriptions.install();
    }

    private void setupBilling(String licenseKey) {
        billing.setupBilling(licenseKey);
        billing.waitSetupFinish(5, TimeUnit.SECONDS);
    }

    /** Launches the purchase flow and hands the purchase screen's result back, as the activity does. */
    private void purchase(String sku) {
        billing.launchSubscriptionPurchaseFlow(activity, sku, REQUEST, "payload", calls);
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, buy).create().get();
        assertTrue(billing.handleActivityResult(REQUEST, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
    }

    /** Google Play as a test sets it to paid: each purchase is made and signed with the given key. */
    private static KeyPair payingGooglePlay() throws Exception {
        final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        InAppBillingService.install(new InAppBillingService() {
            @Override
            public Intent purchase(String sku, String developerPayload) {
                try {
                    String data = new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
                            .put("purchaseState", 0).put("developerPayload", developerPayload).toString();
                    return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                            .putExtra(INAPP_PURCHASE_DATA, data).putExtra(INAPP_DATA_SIGNATURE, sign(keys.getPrivate(), data));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return keys;
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private static String licenseKey(KeyPair keys) {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void setsUpBillingAndAnswersSubscriptionSupport() {
        assertFalse(billing.isServiceConnected());
        setupBilling("");

        assertTrue(billing.isServiceConnected());
        assertTrue(billing.isSubscriptionSupported());
    }

    @Test
    public void aPurchaseFlowEndsWithoutAPurchaseAndNothingIsOwned() throws Exception {
        setupBilling("");
        purchase("diisneygogos.subscription.monthly");
        calls.next("onError");

        billing.fetchSubscriptionsDirectly(calls);
        assertTrue(calls.<List<Purchase>>next("onSuccess").isEmpty());
    }

    @Test
    public void aPaidPurchaseIsRegisteredWithTheKiwiApi() throws Exception {
        setupBilling(licenseKey(payingGooglePlay()));
        KiwiApiTestAnswers.answerPaid();
        purchase("sku.google");

        SubscriptionResult result = calls.next("onSuccess");
        assertEquals("GPA.sku.google", result.getSubscription().getExternalTransactionId());
        assertEquals(SubscriptionStatus.ACTIVE, result.getSubscription().getSubscriptionStatus());
        List<KiwiApiServer.Call> sent = KiwiApiServer.received(REGISTER);
        assertEquals("2", sent.get(sent.size() - 1).query.get("subscription_platform"));
    }

    @Test
    public void aPaidPurchaseTheKiwiApiDoesNotAcceptIsInvalid() throws Exception {
        setupBilling(licenseKey(payingGooglePlay()));
        purchase("sku.google");

        assertEquals("sku.google", calls.<SubscriptionResult>next("onInvalid").getSubscription().getSku());
    }

    @Test
    public void aPurchaseNotSignedWithTheLicenceKeyFails() throws Exception {
        payingGooglePlay();
        setupBilling("");
        int sent = KiwiApiServer.received(REGISTER).size();
        purchase("sku.google");

        calls.next("onError");
        assertEquals(sent, KiwiApiServer.received(REGISTER).size());
    }
}
