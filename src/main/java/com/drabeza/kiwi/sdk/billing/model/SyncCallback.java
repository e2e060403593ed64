/*
 * Receives the outcome of a subscription sync.
 */
package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

public interface SyncCallback {
    void onSuccess(final Subscription subscription);
    /**
     * Carries no status or cause, so every failure looks the same to the caller.
     */
    void onFailure();
}
