package com.drabeza.kiwi.sdk.api.model;

import java.io.Serializable;

/**
 * Location answered by the Kiwi API for an address.
 */
public class Geolocation implements Serializable {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
