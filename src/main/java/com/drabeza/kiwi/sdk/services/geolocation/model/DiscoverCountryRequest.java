package com.drabeza.kiwi.sdk.services.geolocation.model;

/**
 * Address whose country is asked for; null asks for the caller's own address.
 */
public class DiscoverCountryRequest {

    private String ipAddress;

    public DiscoverCountryRequest withIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
