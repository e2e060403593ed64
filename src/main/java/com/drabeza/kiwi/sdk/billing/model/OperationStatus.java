/*
 * Maps the backend's numeric operation result to enum constants for JSON, in both directions,
 * through its id.
 */
package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

@Keep
public enum OperationStatus {
    REGISTERED(1),
    RESTORED(2),
    INVALID_SUBSCRIPTION(3),
    UNKNOWN(-1);

    private final Integer id;

    OperationStatus(int id) {
        this.id = id;
    }

    @JsonValue
    public Integer getId() {
        return id;
    }

    @JsonCreator
    public static OperationStatus create(Integer id) {
        for (OperationStatus value : OperationStatus.values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }

        return UNKNOWN;
    }
}
