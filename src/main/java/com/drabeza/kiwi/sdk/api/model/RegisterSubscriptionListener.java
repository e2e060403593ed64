package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the API's answer to a subscription registration. onProcessingSubscription means the
 * API could not be reached or did not decide; the registration is retried later.
 */
public interface RegisterSubscriptionListener {

    void onRegisteredSubscription(Subscription subscription);

    void onRestoredSubscription(Subscription subscription);

    void onInvalidSubscription(Subscription subscription);

    void onProcessingSubscription();

    void onError();
}
