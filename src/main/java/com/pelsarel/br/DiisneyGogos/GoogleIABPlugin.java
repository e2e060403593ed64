/*
 * Bridges a Unity game to Google Play subscription billing through the Kiwi SDK wrapper and
 * reports results to the Unity object GoogleIABManager as named messages. The activity field must
 * be set before setKiwiSDK, which builds the billing wrapper from that activity; the billing
 * methods all use that wrapper. Before using it, init, purchaseProduct and queryInventory call
 * checkKiwiPurchaseGooglePlayConnectivity, which sets up billing and waits for the connection. A
 * successful purchase is tracked in MobileAppTracker and Facebook app events before Unity is told,
 * and inventory is sent as JSON. handleActivityResult and handleDestroy forward the activity's own
 * lifecycle calls to the wrapper.
 */
package com.pelsarel.br.DiisneyGogos;

import android.content.Intent;

import com.pelsarel.br.DiisneyGogos.utils.LightPurchase;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.facebook.AppEventsLogger;
import com.google.gson.Gson;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.impl.KiwiPurchaseGooglePlayImpl;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Singleton class that bridges the C# and Java worlds.
 *
 */
public class GoogleIABPlugin {
    /**
     * Passed with each purchase flow so that handleActivityResult lets the wrapper match the
     * returned result to that flow.
     */
    public static final int RC_GOOGLE_PLAY_REQUEST = 1001;
    /**
     * Upper bound on how long the calling thread blocks in waitSetupFinish while billing connects.
     */
    private static final int WAIT_SETUP_TIMEOUT_SECONDS = 5;

    private static GoogleIABPlugin instance;

    /**
     * Supplies the resources, tracker and UI thread used here, and is passed to the wrapper in
     * setKiwiSDK, so it must be set first.
     */
    public UnityPlayerActivity activity;
    private KiwiPurchaseGooglePlay mKiwiPurchaseGooglePlay;
    private KiwiSDK mKiwiSdk;

    private GoogleIABPlugin() {
    }

    public static GoogleIABPlugin instance() {
        if (instance == null) {
            instance = new GoogleIABPlugin();
        }

        return instance;
    }

    /**
     * Sends billingSupported with an empty payload or billingNotSupported with "error", after
     * billing has had a chance to connect.
     */
    public void init(final boolean shouldEnableLogging) {
        checkKiwiPurchaseGooglePlayConnectivity();

        if (mKiwiPurchaseGooglePlay.isSubscriptionSupported()) {
            LogUtils.DebugLog("GOOGLE PLAY SUPPORTED");
            UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "billingSupported", "");
        } else {
            LogUtils.DebugLog("GOOGLE PLAY NOT SUPPORTED");
            UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "billingNotSupported", "error");
        }
    }

    public boolean areSubscriptionsSupported() {
        return mKiwiPurchaseGooglePlay.isSubscriptionSupported();
    }

    /**
     * When the service is not connected, starts setup with the license key from string resources
     * and blocks for up to WAIT_SETUP_TIMEOUT_SECONDS.
     */
    public void checkKiwiPurchaseGooglePlayConnectivity() {
        if (!mKiwiPurchaseGooglePlay.isServiceConnected()) {
            LogUtils.DebugLog("[GoogleIABPlugin] checkKiwiPurchaseConnectivity: NOT CONNECTED");
            mKiwiPurchaseGooglePlay.setupBilling(activity.getResources().getString(R.string.GOOGLE_PLAY_LICENSE_KEY));
            mKiwiPurchaseGooglePlay.waitSetupFinish(WAIT_SETUP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } else {
            LogUtils.DebugLog("[GoogleIABPlugin] checkKiwiPurchaseConnectivity: CONNECTED");
        }
    }

    /**
     * The price is cut to an int and then divided by 100, so a price of 499 is reported as 4.99.
     */
    private void trackSubscription(Subscription subscription) {
        MobileAppTracker mobileAppTracker = activity.getMobileAppTracker();
        LogUtils.DebugLog("[GoogleIABPlugin] purchaseProduct Success");
        LogUtils.DebugLog("[GoogleIABPlugin] Price: " + subscription.getPrice().intValue() / 100.0f);
        LogUtils.DebugLog("[GoogleIABPlugin] Currency: " + subscription.getCurrencyCode());

        // The tracker may be null; any error here is only logged, so Facebook logging still runs.
        if (mobileAppTracker != null) {
            try {
                mobileAppTracker.trackAction("purchase", (subscription.getPrice().intValue() / 100.0f), subscription.getCurrencyCode());
            } catch (Exception e) {
                LogUtils.e(activity, "[GoogleIABPlugin] Error tracking action 'purchase' on mobileAppTacker. message=" + e.getMessage(), e);
            }
        }

        // The app id is looked up by name at run time. If it is missing, getIdentifier returns 0
        // and getString throws; an unknown currency code also throws. Either way the catch below
        // logs it and the Facebook purchase event is skipped.
        try {
            int resourceID = activity.getResources().getIdentifier("FACEBOOK_APP_ID", "string", activity.getPackageName());
            String facebookAppId = activity.getResources().getString(resourceID);

            if (facebookAppId != null && facebookAppId.trim().length() > 0) {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity, facebookAppId);
                logger.logPurchase(BigDecimal.valueOf(subscription.getPrice().intValue() / 100.0f),
                        Currency.getInstance(subscription.getCurrencyCode()));
            }

        } catch (Exception e) {
            LogUtils.e(activity, "[GoogleIABPlugin] Error on Facebook logPurchase. message=" + e.getMessage(), e);
        }
    }

    /**
     * Starts the purchase flow. The result arrives through handleActivityResult and then reaches
     * the listener; onInvalid and onError both send purchaseFailed with an empty payload, so Unity
     * gets the same message for both.
     */
    public void purchaseProduct(final String sku, final String developerPayload) {
        LogUtils.DebugLog("[GoogleIABPlugin] purchaseProduct: " + sku);
        checkKiwiPurchaseGooglePlayConnectivity();
        final GooglePlayRestoreSubscriptionListener listener = new GooglePlayRestoreSubscriptionListener() {
            @Override
            public void onSuccess(final SubscriptionResult subscriptionResult) {
                // Tracking runs before Unity is told; the success payload is the whole
                // subscription serialized by Gson.
                final Subscription subscription = subscriptionResult.getSubscription();
                trackSubscription(subscription);
                UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "purchaseSucceeded",
                        new Gson().toJson(subscription));
            }

            @Override
            public void onInvalid(final SubscriptionResult subscriptionResult) {
                LogUtils.DebugLog("[GoogleIABPlugin] purchaseProduct onInvalid");
                UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "purchaseFailed", "");
            }

            @Override
            public void onError() {
                LogUtils.DebugLog("[GoogleIABPlugin] purchaseProduct onError");
                UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "purchaseFailed", "");
            }
        };
        mKiwiPurchaseGooglePlay.launchSubscriptionPurchaseFlow(activity, sku, RC_GOOGLE_PLAY_REQUEST, developerPayload, listener);
    }

    // Fetches the owned subscriptions and reports them to Unity
    public void queryInventory() {
        LogUtils.DebugLog("[GoogleIABPlugin] QUERY INVENTORY");
        checkKiwiPurchaseGooglePlayConnectivity();

        // The connectivity check above runs on the caller's thread, and only the fetch itself is
        // posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mKiwiPurchaseGooglePlay.fetchSubscriptionsDirectly(new FetchGooglePlaySubscriptionsListener() {
                    @Override
                    public void onSuccess(final List<Purchase> allPurchases) {
                        LogUtils.DebugLog("[GoogleIABPlugin] QUERY INVENTORY SUCCESS");
                        // A single "purchases" key yields JSON such as {"purchases":[...]}. Null
                        // entries are skipped, so an empty or all-null result sends
                        // {"purchases":[]}.
                        final Map<String, List> allPurchasesMap = new HashMap<>();
                        final List<LightPurchase> lightPurchases = new ArrayList<>();

                        for (final Purchase purchase : allPurchases) {
                            if (purchase != null) {
                                lightPurchases.add(new LightPurchase(purchase));
                            }
                        }

                        allPurchasesMap.put("purchases", lightPurchases);
                        UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "queryInventorySucceeded",
                                new Gson().toJson(allPurchasesMap));
                        // This count includes null entries, so it can be larger than the list sent
                        // to Unity.
                        LogUtils.DebugLog("[GoogleIABPlugin] number of purchases: " + allPurchases.size());

                        for (final Purchase purchase : allPurchases) {
                            if (purchase != null) {
                                LogUtils.DebugLog(String.format("[GoogleIABPlugin] sku: %s (%d)", purchase.getSku(), purchase.getPurchaseState()));
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // Only logged; no message goes to Unity, which receives neither success
                        // nor failure.
                        LogUtils.DebugLog("[GoogleIABPlugin] QUERY INVENTORY ERROR");
                    }
                });
            }
        });
    }

    public void enableLogging(boolean shouldEnable) {
        // NOT IMPLEMENTED
    }

    /**
     * Returns whether the wrapper handled this request code, so the activity knows if the result
     * belonged to a purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mKiwiPurchaseGooglePlay.handleActivityResult(requestCode, resultCode, data);
    }

    public void handleDestroy() {
        mKiwiPurchaseGooglePlay.disposePurchaseFlow();
    }

    /**
     * Replaces the wrapper that every billing method uses; getInstance receives the current
     * activity, so activity must already be set.
     */
    public void setKiwiSDK(KiwiSDK kiwiSDK) {
        mKiwiSdk = kiwiSDK;
        mKiwiPurchaseGooglePlay = KiwiPurchaseGooglePlayImpl.getInstance(activity, mKiwiSdk);
    }
}
