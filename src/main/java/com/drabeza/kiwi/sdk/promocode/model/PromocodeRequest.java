/*
 * Mutable value object filled by chained with* calls that each return the same instance; it holds
 * the promocode with the install and user ids to validate it against.
 */
package com.drabeza.kiwi.sdk.promocode.model;

/**
 * Values sent to validate a promocode.
 */
public class PromocodeRequest {

    private String promocode;
    private String appInstallId;
    private String userId;

    /**
     * Each setter returns this, so a repeated call for one field replaces the earlier value.
     */
    public PromocodeRequest withPromocode(String promocode) {
        this.promocode = promocode;
        return this;
    }

    public PromocodeRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public PromocodeRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }
}
