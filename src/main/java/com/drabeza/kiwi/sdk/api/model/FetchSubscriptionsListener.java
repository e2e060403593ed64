package com.drabeza.kiwi.sdk.api.model;

import java.util.Set;

/**
 * Receives the user's subscriptions fetched from the Kiwi API.
 */
public interface FetchSubscriptionsListener {

    void onSuccess(Set<Subscription> subscriptions);

    void onError();
}
