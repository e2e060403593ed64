/*
 * Maps each API operation to a path relative to the versioned base URL; toString yields that path,
 * so SdkConfig.buildUrl just concatenates.
 */
package com.drabeza.kiwi.sdk.context.config;

/**
 * <p>This enum encapsulates every endpoint supported by SDK API.</p>
 */
public enum ApiEndpoint {

    /**
     * Each path starts with "/" because the base URL ends without one.
     */
    EVENT("/event"),
    INSTALL("/user/install"),
    PROFILE("/user/profile"),
    PROFILE_UPDATE("/user/profile/update"),
    UPDATE_PRIVATE_SETTINGS("/user/settings/private/update"),
    UPDATE_SHARED_SETTINGS("/user/settings/shared/update"),
    REGISTER_SUBSCRIPTION("/subscription/register"),
    RESTORE_SUBSCRIPTION("/subscription/restore"),
    SYNC_SUBSCRIPTION("/subscription/sync"),
    TRACK_FEEDBACK("/feedback/register"),
    DISCOVER_COUNTRY("/services/country"),
    VALIDATE_PROMOCODE("/promocode/validate"),
    SEND_TAGS("/tags/set"),
    NEWSLETTER_SUBSCRIBE("/newsletter/subscribe");

    private String path;

    private ApiEndpoint(String path) {
        this.path = path;
    }

    /**
     * Changing this changes every request URL, e.g. base "…/api/1.0" plus INSTALL gives
     * "…/api/1.0/user/install".
     */
    @Override
    public String toString() {
        return path;
    }

}
