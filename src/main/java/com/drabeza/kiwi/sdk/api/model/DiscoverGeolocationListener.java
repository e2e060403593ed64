package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the result of a country discovery.
 */
public interface DiscoverGeolocationListener {

    void onSuccess(Geolocation geolocation, String ipAddress);

    void onError();
}
