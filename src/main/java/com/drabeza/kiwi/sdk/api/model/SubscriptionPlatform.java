/*
 * Subscription platforms, each with a fixed integer id that Jackson uses as the JSON form. getId
 * is written out, and create maps an incoming id back to its constant. Integer.equals compares
 * values and returns false for null, so a null id or any id that matches no constant gives
 * UNKNOWN.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

@Keep
@KeepClassMemberNames
public enum  SubscriptionPlatform {

    APPLE(1),
    GOOGLE(2),
    MOZCA(3),
    SBS(4),
    MOZCA_FORTUMO(5),
    MOZCA_BOKU(6),

    // Default value
    UNKNOWN(-1);

    /**
     * Boxed so that create can compare it with Integer.equals against a possibly null JSON value.
     */
    private final Integer id;

    private SubscriptionPlatform(int id) {
        this.id = id;
    }

    @JsonValue
    public Integer getId() {
        return id;
    }

    @JsonCreator
    public static SubscriptionPlatform create(Integer id) {
        for (SubscriptionPlatform eachValue : values()) {
            if (eachValue.id.equals(id)) {
                return eachValue;
            }
        }
        return UNKNOWN;
    }
}
