/*
 * Declares the Google Play billing operations: billing is set up with a license key and can be
 * waited on with a timeout. Purchases start from an activity with a request code, and the result
 * comes back through handleActivityResult, whose parameters match those of an activity result.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;

import java.util.concurrent.TimeUnit;

/**
 * Google Play subscriptions: the billing connection, the purchase flow and the owned purchases.
 */
public interface KiwiPurchaseGooglePlay {

    void setupBilling(String licenseKey);

    /**
     * The wait is bounded by the given timeout and unit.
     */
    void waitSetupFinish(int timeout, TimeUnit unit);

    boolean isServiceConnected();

    boolean isSubscriptionSupported();

    /**
     * The request code identifies this purchase when its result is passed back to
     * handleActivityResult.
     */
    void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, String developerPayload,
                                        GooglePlayRestoreSubscriptionListener listener);

    void fetchSubscriptionsDirectly(FetchGooglePlaySubscriptionsListener listener);

    /**
     * Returns a boolean, so the caller can tell whether the result was handled.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void disposePurchaseFlow();
}
