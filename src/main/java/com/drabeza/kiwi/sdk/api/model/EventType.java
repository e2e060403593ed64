package com.drabeza.kiwi.sdk.api.model;

/**
 * Kind of an {@link Event}; stored and sent by its name.
 */
public enum EventType {
    CUSTOM,
    PUSH_RECEIVED,
    PUSH_OPEN
}
