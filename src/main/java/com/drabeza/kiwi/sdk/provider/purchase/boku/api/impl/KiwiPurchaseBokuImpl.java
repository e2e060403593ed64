/*
 * Starts a Boku subscription in three steps: check the network, fetch the Kiwi API's
 * subscriptions, then request the opt-in URL only when none matches the SKU. Each outcome goes to
 * the caller's listener exactly once on the paths shown. A held subscription goes to onRestore, a
 * fetch or opt-in failure to onError, and success to onSuccess with the URL.
 */
package com.drabeza.kiwi.sdk.provider.purchase.boku.api.impl;

import android.app.Activity;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.context.system.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.KiwiPurchaseBoku;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.BokuSubscriptionFlowListener;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.RegisterStatus;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.SubscribeRequest;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Set;

import boku.BokuOptinService;

/**
 * Boku subscriptions: a subscription the Kiwi API already holds for the SKU is reported through
 * onRestore (RESTORED when active or in trial, else INVALID); otherwise Boku hands out the opt-in
 * URL where the user confirms the subscription with the carrier.
 */
public class KiwiPurchaseBokuImpl implements KiwiPurchaseBoku {

    private final KiwiSDK kiwiSDK;

    private KiwiPurchaseBokuImpl(KiwiSDK kiwiSDK) {
        this.kiwiSDK = kiwiSDK;
    }

    /**
     * Returns a new instance on each call; only the KiwiSDK is kept.
     */
    public static KiwiPurchaseBoku getInstance(Activity activity, KiwiSDK kiwiSDK) {
        return new KiwiPurchaseBokuImpl(kiwiSDK);
    }

    @Override
    public void subscribe(Activity activity, final SubscribeRequest request, final BokuSubscriptionFlowListener listener) {
        try {
            // Checked before any remote call; without a connection the listener gets
            // onNetworkUnavailable and nothing is fetched.
            new SystemCheck(activity).ensureNetworkConnected();
        } catch (NetworkUnavailableException e) {
            listener.onNetworkUnavailable();
            return;
        }
        kiwiSDK.subscription().fetchSubscriptions(new FetchSubscriptionsListener() {
            @Override
            public void onSuccess(Set<Subscription> subscriptions) {
                Subscription held = null;
                for (Subscription subscription : subscriptions) {
                    // The first subscription with the requested SKU is taken, and later ones
                    // replace it only when active or in trial. For example, EXPIRED, ACTIVE, TRIAL
                    // for the same SKU ends on the TRIAL one, while only EXPIRED ones leave the
                    // first.
                    if (request.getSku().equals(subscription.getSku()) && (held == null || isActive(subscription))) {
                        held = subscription;
                    }
                }
                if (held != null) {
                    // A held but inactive subscription still stops the flow here, so no new opt-in
                    // is requested for that SKU.
                    listener.onRestore(isActive(held) ? RegisterStatus.RESTORED : RegisterStatus.INVALID, held);
                    return;
                }
                String optinUrl;
                try {
                    // Runs inside the fetch callback, so the opt-in request is made on whatever
                    // thread fetchSubscriptions calls back on.
                    optinUrl = BokuOptinService.requestOptin(request.getConsumerId(), request.getSku());
                } catch (Exception e) {
                    // Any exception from Boku is logged and turned into onError, so the listener
                    // never sees the exception itself.
                    KLog.e(this, "KIWI_SDK", "Error requesting the Boku opt-in. message={0}", e.getMessage(), e);
                    listener.onError();
                    return;
                }
                listener.onSuccess(optinUrl);
            }

            @Override
            public void onError() {
                // A failed fetch reaches the caller as onError, with no opt-in attempted.
                listener.onError();
            }
        });
    }

    /**
     * Only ACTIVE and TRIAL count; every other status makes a held subscription INVALID.
     */
    private static boolean isActive(Subscription subscription) {
        return subscription.getSubscriptionStatus() == SubscriptionStatus.ACTIVE
                || subscription.getSubscriptionStatus() == SubscriptionStatus.TRIAL;
    }
}
