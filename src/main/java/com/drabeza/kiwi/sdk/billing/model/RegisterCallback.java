/*
 * Receives the result of a subscription registration.
 */
package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

public interface RegisterCallback {
    /**
     * Called for registered, restored and invalid outcomes.
     */
    void onSuccess(final Subscription subscription, final OperationStatus status);
    void onError(final OperationStatus status);
}
