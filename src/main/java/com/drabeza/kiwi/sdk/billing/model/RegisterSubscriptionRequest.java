/*
 * Fluent request body for registering a purchase, serialized by RegisterSubscriptionTask's JSON
 * marshaller. The with-methods set a field and return this, so one chain fills the whole request.
 * Getters expose the fields for serialization. The requester's local time is captured when the
 * object is created.
 */
package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

@KeepGettersSetters
public class RegisterSubscriptionRequest implements Serializable {

    private static final long serialVersionUID = 4006201275444045745L;

    private String userId;
    private String appInstallId;
    /**
     * Set from the clock in seconds when the object is created, not when the request is sent, so a
     * body built early carries the earlier time.
     */
    private Long requesterLocalTime = TimeUtils.currentTimeSeconds();
    private String sku;
    /**
     * No with-method sets currencyCode, price or expiresAt, so a chain-built request leaves them
     * null.
     */
    private String currencyCode;
    private String price;
    private String externalTransactionId;
    private Long expiresAt;
    private String receiptData;
    private Integer subscriptionType;

    public RegisterSubscriptionRequest withUserId(final String userId) {
        this.userId = userId;
        return this;
    }

    public RegisterSubscriptionRequest withAppInstallId(final String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public RegisterSubscriptionRequest withSku(final String sku) {
        this.sku = sku;
        return this;
    }

    public RegisterSubscriptionRequest withExternalTransactionId(final String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
        return this;
    }

    public RegisterSubscriptionRequest withReceiptData(final String receiptData) {
        this.receiptData = receiptData;
        return this;
    }

    /**
     * Takes the numeric type id rather than an enum, since the body is plain JSON.
     */
    public RegisterSubscriptionRequest withSubscriptionType(final Integer subscriptionType) {
        this.subscriptionType = subscriptionType;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public String getSku() {
        return sku;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPrice() {
        return price;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public Integer getSubscriptionType() {
        return subscriptionType;
    }

    /**
     * The only setter, and it sets the same field that withSubscriptionType sets.
     */
    public void setSubscriptionType(Integer subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
