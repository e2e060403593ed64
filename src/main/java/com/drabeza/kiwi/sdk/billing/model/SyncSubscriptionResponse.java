package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * The API's answer to a sync request: its current copy of the subscription.
 */
public class SyncSubscriptionResponse {

    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
