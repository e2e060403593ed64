package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the API's current copy of a synced subscription.
 */
public interface SyncSubscriptionListener {

    void onSuccess(Subscription subscription);

    void onNetworkUnavailable();

    void onError();
}
