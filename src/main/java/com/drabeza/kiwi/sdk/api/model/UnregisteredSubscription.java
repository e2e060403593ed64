/*
 * Pending purchase record, built fluently and stored by Jackson through direct field access.
 * equals and hashCode use only sku, externalTransactionId and subscriptionPlatform. Receipt,
 * request time, type and restore flag do not count, so a hash-based set keeps one record per
 * purchase whatever those other fields hold.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A purchase kept on the device until the API has registered it. Stored as JSON through its
 * fields. One purchase is one entry: equality is the SKU, the store's transaction id and the
 * platform, so a newer receipt replaces the stored one.
 */
@Keep
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UnregisteredSubscription {

    private String receiptData;
    private String externalTransactionId;
    private String sku;
    /**
     * Has no getter; it is still written to and read from JSON because Jackson reads the fields
     * themselves.
     */
    private long originalRequestTime;
    private SubscriptionPlatform subscriptionPlatform;
    private SubscriptionType subscriptionType;
    /**
     * Boxed, so it stays null until withShouldBeRestored is called or JSON supplies it. The setter
     * takes a primitive, so once set it cannot be cleared back to null.
     */
    private Boolean shouldBeRestored;

    public UnregisteredSubscription withReceiptData(String receiptData) {
        this.receiptData = receiptData;
        return this;
    }

    public UnregisteredSubscription withExternalTransactionId(String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
        return this;
    }

    public UnregisteredSubscription withSku(String sku) {
        this.sku = sku;
        return this;
    }

    public UnregisteredSubscription withOriginalRequestTime(long originalRequestTime) {
        this.originalRequestTime = originalRequestTime;
        return this;
    }

    public UnregisteredSubscription withSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
        return this;
    }

    public UnregisteredSubscription withSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
        return this;
    }

    public UnregisteredSubscription withShouldBeRestored(boolean shouldBeRestored) {
        this.shouldBeRestored = shouldBeRestored;
        return this;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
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

    /**
     * Returns null for a record that never got the flag; any caller that unboxes the result has to
     * allow for that.
     */
    public Boolean getShouldBeRestored() {
        return shouldBeRestored;
    }

    /**
     * Two null SKUs or two null transaction ids count as equal. The platform is an enum, so ==
     * compares it. Example: records with sku "a", transaction "t" and the same platform are equal
     * even if their receipts differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UnregisteredSubscription)) return false;

        UnregisteredSubscription that = (UnregisteredSubscription) o;
        return (sku != null ? sku.equals(that.sku) : that.sku == null)
                && (externalTransactionId != null ? externalTransactionId.equals(that.externalTransactionId) : that.externalTransactionId == null)
                && subscriptionPlatform == that.subscriptionPlatform;
    }

    /**
     * Uses the same three fields as equals, so equal records hash alike. Each step multiplies by
     * 31 and adds the next field's hash, with 0 for null; a record with all three null hashes to
     * 0.
     */
    @Override
    public int hashCode() {
        int result = sku != null ? sku.hashCode() : 0;
        result = 31 * result + (externalTransactionId != null ? externalTransactionId.hashCode() : 0);
        result = 31 * result + (subscriptionPlatform != null ? subscriptionPlatform.hashCode() : 0);
        return result;
    }
}
