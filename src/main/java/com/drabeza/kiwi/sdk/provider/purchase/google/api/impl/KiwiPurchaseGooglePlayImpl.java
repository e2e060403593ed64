/*
 * Connects to the device's in-app billing service on a background thread, starts subscription
 * purchases through an activity, checks each purchase's RSA signature against the licence key and
 * registers valid purchases with the Kiwi API, whose answer is passed to a listener. setupBilling
 * must run first: it stores the licence key and fills service and subscriptionSupported, which
 * every other call reads, and waitSetupFinish blocks on the latch it counts down. A purchase
 * started by launchSubscriptionPurchaseFlow ends in handleActivityResult, which verifies it and
 * then registers it. fetchSubscriptionsDirectly verifies owned subscriptions the same way but does
 * not register them, and disposePurchaseFlow drops the service and any pending listener.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Google Play subscriptions through the device's in-app billing service. A purchase counts only
 * when its signature matches the licence key given to setupBilling; it is then registered with the
 * Kiwi API, whose answer decides the listener's call.
 */
public class KiwiPurchaseGooglePlayImpl implements KiwiPurchaseGooglePlay {

    /**
     * Item type passed to the billing service both for the support check and for listing owned
     * purchases.
     */
    private static final String SUBSCRIPTION = "subs";

    private final KiwiSDK kiwiSDK;
    /**
     * Null until setup connects, and null again after disposePurchaseFlow; both connection checks
     * are decided by it. It is volatile because the background setup task writes it.
     */
    private volatile InAppBillingService service;
    private volatile boolean subscriptionSupported;
    /**
     * Replaced by each setupBilling call, so waitSetupFinish waits on the latest setup. This
     * initial latch is never counted down, so waiting before any setup returns only when the
     * timeout expires.
     */
    private volatile CountDownLatch setupFinished = new CountDownLatch(1);
    private String licenseKey;
    /**
     * The request code and the listener below track a single purchase flow; a second launch
     * overwrites both, so only the latest flow's result is delivered.
     */
    private int purchaseRequestCode;
    private GooglePlayRestoreSubscriptionListener purchaseListener;

    private KiwiPurchaseGooglePlayImpl(KiwiSDK kiwiSDK) {
        this.kiwiSDK = kiwiSDK;
    }

    /**
     * A new provider each call; the activity is the one each purchase flow is given.
     */
    public static KiwiPurchaseGooglePlay getInstance(Activity activity, KiwiSDK kiwiSDK) {
        return new KiwiPurchaseGooglePlayImpl(kiwiSDK);
    }

    /**
     * Connects to the billing service in the background; waitSetupFinish waits for it.
     */
    @Override
    public void setupBilling(final String licenseKey) {
        this.licenseKey = licenseKey;
        // Each call gets its own latch, captured by the task, so an older setup task can only
        // release the latch of its own call.
        final CountDownLatch finished = new CountDownLatch(1);
        setupFinished = finished;
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InAppBillingService connected = InAppBillingService.bind();
                    // subscriptionSupported is written before service. Both fields are volatile,
                    // so a thread that sees the new service also sees this flag, which
                    // isSubscriptionSupported relies on.
                    subscriptionSupported = connected.isBillingSupported(SUBSCRIPTION) == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
                    service = connected;
                } catch (Exception e) {
                    // On failure service is not assigned, so after a first failed setup the
                    // provider reports itself not connected.
                    KLog.e(this, "KIWI_SDK", "Error connecting to the billing service. message={0}", e.getMessage(), e);
                } finally {
                    // Counted down in finally so that waitSetupFinish is released on failure as
                    // well as on success.
                    finished.countDown();
                }
            }
        });
    }

    @Override
    public void waitSetupFinish(int timeout, TimeUnit unit) {
        try {
            // The await result is ignored: after a timeout this simply returns, and the caller
            // must check isServiceConnected to learn whether setup succeeded.
            setupFinished.await(timeout, unit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isServiceConnected() {
        return service != null;
    }

    @Override
    public boolean isSubscriptionSupported() {
        return service != null && subscriptionSupported;
    }

    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, String developerPayload,
                                               GooglePlayRestoreSubscriptionListener listener) {
        // Fails at once, without starting an activity, when setup has not connected or
        // subscriptions are unsupported.
        if (!isSubscriptionSupported()) {
            KLog.w(this, "KIWI_SDK", "Subscriptions are not supported! Purchase of {0} not started.", sku);
            listener.onError();
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // handleActivityResult later matches the activity result to this flow by the stored
        // request code.
        activity.startActivityForResult(service.getBuyIntent(activity, sku, developerPayload), requestCode);
    }

    /**
     * Ends the purchase flow started with the same request code; false for any other result.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves the result to other handlers when no flow is pending or the code
        // belongs to another request.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        GooglePlayRestoreSubscriptionListener listener = purchaseListener;
        // The listener is cleared before any callback, so a repeated result with the same code
        // returns false and the listener hears the outcome once.
        purchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            KLog.d(this, "KIWI_SDK", "Purchase flow ended without a purchase. resultCode={0}", resultCode);
            listener.onError();
        } else if (!isSigned(purchaseData, data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE))) {
            listener.onError();
        } else {
            try {
                // The Purchase is built from the same string that was verified; unreadable JSON
                // ends in onError through the catch.
                register(new Purchase(purchaseData), listener);
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "Error reading the purchase. message={0}", e.getMessage(), e);
                listener.onError();
            }
        }
        // True for every outcome of the matched flow, not only for a registered purchase.
        return true;
    }

    private void register(Purchase purchase, final GooglePlayRestoreSubscriptionListener listener) {
        // The receipt sent is the original signed JSON, and the type is always auto-renewable.
        kiwiSDK.subscription().register(new RegisterSubscriptionCommand()
                .withReceiptData(purchase.getOriginalJson())
                .withSku(purchase.getSku())
                .withSubscriptionPlatform(SubscriptionPlatform.GOOGLE)
                .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE)
                .withTransactionId(purchase.getOrderId()), new RegisterSubscriptionListener() {
            @Override
            public void onRegisteredSubscription(Subscription subscription) {
                listener.onSuccess(new SubscriptionResult(subscription));
            }

            @Override
            public void onRestoredSubscription(Subscription subscription) {
                listener.onSuccess(new SubscriptionResult(subscription));
            }

            @Override
            public void onInvalidSubscription(Subscription subscription) {
                listener.onInvalid(new SubscriptionResult(subscription));
            }

            // A subscription still being processed is reported as an error, because the listener
            // has only success, invalid and error outcomes.
            @Override
            public void onProcessingSubscription() {
                listener.onError();
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Lists the owned subscriptions; an error when the service is not connected or a purchase's
     * signature does not match the licence key.
     */
    @Override
    public void fetchSubscriptionsDirectly(FetchGooglePlaySubscriptionsListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            // With no service connected this throws, and the catch turns that into onError.
            Bundle owned = service.getPurchases(SUBSCRIPTION);
            List<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
            List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
            // Purchases and signatures are paired by index. One unsigned purchase fails the whole
            // fetch: with three owned purchases and a bad second one, onError is called and none
            // are delivered. An empty list gives onSuccess with an empty list.
            for (int i = 0; i < data.size(); i++) {
                if (!isSigned(data.get(i), signatures.get(i))) {
                    throw new SecurityException("purchase not signed with the licence key");
                }
                purchases.add(new Purchase(data.get(i)));
            }
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Error fetching the owned subscriptions. message={0}", e.getMessage(), e);
            listener.onError();
            return;
        }
        // Kept outside the try, so an exception thrown by the listener is not turned into an
        // onError call.
        listener.onSuccess(purchases);
    }

    @Override
    public void disposePurchaseFlow() {
        // After this, a pending activity result is not matched, and both connection checks report
        // false until setup runs again.
        purchaseListener = null;
        service = null;
    }

    /**
     * Whether the store signed the purchase data with the key the licence key (base64 X.509) names.
     */
    private boolean isSigned(String purchaseData, String signature) {
        try {
            // The key is parsed from licenseKey on every call, which is base64 text of an
            // X.509-encoded RSA public key.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(licenseKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            KLog.w(this, "KIWI_SDK", "Purchase signature does not match the licence key. message={0}", e.getMessage());
            // Any failure, such as a null licence key or signature or bad base64, counts as not
            // signed.
            return false;
        }
    }
}
