package com.drabeza.kiwi.sdk.provider.purchase.boku.api.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Receives the start of a Boku subscription: the opt-in URL the user confirms with the carrier, or
 * the subscription the Kiwi API already holds for the SKU.
 */
public interface BokuSubscriptionFlowListener {

    void onSuccess(String optinUrl);

    void onNetworkUnavailable();

    void onError();

    void onRestore(RegisterStatus status, Subscription subscription);
}
