/*
 * Holds a single key named for unregistered subscriptions.
 */
package com.drabeza.kiwi.sdk.billing.model;

public enum SubscriptionListKey {

    UNREGISTERED_SUBSCRIPTIONS;
}
