/*
 * Mutable holder for the geolocation and the IP address in a country-discovery answer, filled and
 * read through plain setters and getters.
 */
package com.drabeza.kiwi.sdk.services.geolocation.model;

import com.drabeza.kiwi.sdk.api.model.Geolocation;

/**
 * Answer of the Kiwi API to a country discovery.
 */
public class GeolocationResponse {

    private Geolocation geolocation;
    private String ipAddress;

    public Geolocation getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(Geolocation geolocation) {
        this.geolocation = geolocation;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
