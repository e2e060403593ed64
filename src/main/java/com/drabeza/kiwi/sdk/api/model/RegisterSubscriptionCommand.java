/*
 * Fluent holder for one purchase. Each with-method sets one field and returns this, so calls
 * chain. BillingManager reads the fields back through the getters. Any field never set stays null.
 */
package com.drabeza.kiwi.sdk.api.model;

/**
 * A purchase to register with the API: the store's receipt and transaction id, the SKU, and the
 * platform and type of the subscription.
 */
public class RegisterSubscriptionCommand {

    private String receiptData;
    private String sku;
    private SubscriptionPlatform subscriptionPlatform;
    private SubscriptionType subscriptionType;
    private String transactionId;

    /**
     * Returns this rather than a copy, so a chain changes one object. RestoreSubscriptionCommand
     * relies on this to cast the result back to its own type.
     */
    public RegisterSubscriptionCommand withReceiptData(String receiptData) {
        this.receiptData = receiptData;
        return this;
    }

    public RegisterSubscriptionCommand withSku(String sku) {
        this.sku = sku;
        return this;
    }

    public RegisterSubscriptionCommand withSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
        return this;
    }

    public RegisterSubscriptionCommand withSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
        return this;
    }

    /**
     * This is the store's transaction id for the purchase.
     */
    public RegisterSubscriptionCommand withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getSku() {
        return sku;
    }

    public SubscriptionPlatform getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
