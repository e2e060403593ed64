package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;

import java.util.List;

/**
 * Receives the subscriptions Google Play reports as owned.
 */
public interface FetchGooglePlaySubscriptionsListener {

    void onSuccess(List<Purchase> purchases);

    void onError();
}
