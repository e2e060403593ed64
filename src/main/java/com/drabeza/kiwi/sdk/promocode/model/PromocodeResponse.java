/*
 * Mutable result object read through getters. It holds whether the code is valid plus any
 * application data that comes with it.
 */
package com.drabeza.kiwi.sdk.promocode.model;

/**
 * Answer of the Kiwi API to a promocode validation.
 */
public class PromocodeResponse {

    /**
     * Boxed, so it is null when the answer carried no validity value.
     */
    private Boolean valid;
    private String applicationData;

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(String applicationData) {
        this.applicationData = applicationData;
    }
}
