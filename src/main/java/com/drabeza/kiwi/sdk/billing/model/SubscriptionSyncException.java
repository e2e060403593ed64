/*
 * Checked exception carrying only a message, used for subscription sync failures.
 */
package com.drabeza.kiwi.sdk.billing.model;

public class SubscriptionSyncException extends Exception {

    public SubscriptionSyncException(final String message) {
        super(message);
    }
}
