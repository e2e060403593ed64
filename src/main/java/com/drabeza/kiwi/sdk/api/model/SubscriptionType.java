package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Kind of a subscription; the register request carries its id.
 */
@Keep
public enum SubscriptionType {
    AUTO_RENEWABLE(1);

    private final Integer id;

    SubscriptionType(int id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
