package com.drabeza.kiwi.sdk.provider.purchase.boku.api.model;

/**
 * State of a subscription the Kiwi API already holds: RESTORED when it is active or in trial.
 */
public enum RegisterStatus {
    RESTORED,
    INVALID
}
