package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * State of a {@link Subscription}; only ACTIVE and TRIAL give access. Sent by its name.
 */
@Keep
public enum SubscriptionStatus {
    ACTIVE,
    TRIAL,
    EXPIRED,
    CANCELLED
}
