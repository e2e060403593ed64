package com.drabeza.kiwi.sdk.user.model;

/**
 * The part of the user's profile to fetch from the Kiwi API.
 */
public enum ProfileType {
    ALL,
    USER_INFO,
    SCENARIO,
    SUBSCRIPTIONS,
    SHARED_SETTINGS,
    PRIVATE_SETTINGS
}
