/*
 * Wraps the Subscription returned by the Kiwi API so that purchase listeners can receive it in
 * both their success and invalid outcomes.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * The Kiwi API's copy of a purchased subscription.
 */
public class SubscriptionResult {

    private final Subscription subscription;

    public SubscriptionResult(Subscription subscription) {
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
