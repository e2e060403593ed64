package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

/**
 * Receives the end of a purchase flow: the subscription the Kiwi API registered, the one it found
 * invalid, or an error (no purchase, or none registered).
 */
public interface GooglePlayRestoreSubscriptionListener {

    void onSuccess(SubscriptionResult result);

    void onInvalid(SubscriptionResult result);

    void onError();
}
