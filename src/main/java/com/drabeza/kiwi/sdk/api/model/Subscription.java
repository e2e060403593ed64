/*
 * A data holder for one subscription: identity, platform, status, price and currency, trial
 * details, activation and expiry times, and free-form extra data. Equality and hash code use only
 * id, sku, external transaction id and platform. Two instances that differ only in status, price
 * or expiry therefore compare equal, and a hash set keeps only one of them.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.Map;

@Keep
@KeepClassMemberNames
public class Subscription implements Serializable {

    /**
     * Extra key/value data. It is printed by toString but plays no part in equals or hashCode.
     */
    private Map<String, String> extraData;
    private Long id;
    private String sku;
    private String externalTransactionId;
    private SubscriptionPlatform subscriptionPlatform;
    /**
     * Read by BillingManager.hasActiveSubscription, where ACTIVE or TRIAL counts as active. It
     * does not affect equality.
     */
    private SubscriptionStatus subscriptionStatus;
    /**
     * An Integer, not a String as in Event. Null means no price was given.
     */
    private Integer price;
    private String currencyCode;
    private Boolean createdAsTrial;
    private Integer trialDurationInDays;
    /**
     * Boxed timestamps, so null means the value is not known. Neither one is part of equals.
     */
    private Long activatedAt;
    private Long expiresAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public void setExternalTransactionId(String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    public SubscriptionPlatform getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public void setSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Boolean getCreatedAsTrial() {
        return createdAsTrial;
    }

    public void setCreatedAsTrial(Boolean createdAsTrial) {
        this.createdAsTrial = createdAsTrial;
    }

    public Integer getTrialDurationInDays() {
        return trialDurationInDays;
    }

    public void setTrialDurationInDays(Integer trialDurationInDays) {
        this.trialDurationInDays = trialDurationInDays;
    }

    public Long getActivatedAt() {
        return activatedAt;
    }

    public void setActivatedAt(Long activatedAt) {
        this.activatedAt = activatedAt;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
    }

    /**
     * Compares the four identity fields, treating two nulls as equal. For example, two objects
     * with the same id, sku, transaction id and platform but statuses ACTIVE and TRIAL are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Subscription)) return false;

        Subscription that = (Subscription) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (externalTransactionId != null ? !externalTransactionId.equals(that.externalTransactionId) : that.externalTransactionId != null)
            return false;
        if (sku != null ? !sku.equals(that.sku) : that.sku != null) return false;
        // Enum constants are singletons, so a reference comparison is enough, and two null
        // platforms match.
        if (subscriptionPlatform != that.subscriptionPlatform) return false;

        return true;
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects always get the same hash.
     * Example: with id 1L and all other fields null, the result goes 1, then 31, then 961, then
     * 29791.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (sku != null ? sku.hashCode() : 0);
        result = 31 * result + (externalTransactionId != null ? externalTransactionId.hashCode() : 0);
        result = 31 * result + (subscriptionPlatform != null ? subscriptionPlatform.hashCode() : 0);
        return result;
    }

    /**
     * Prints every field, including the ones that equals ignores. This is useful when two "equal"
     * subscriptions differ in status or dates.
     */
    @Override
    public String toString() {
        return "Subscription{" +
                "extraData=" + extraData +
                ", id=" + id +
                ", sku='" + sku + '\'' +
                ", externalTransactionId='" + externalTransactionId + '\'' +
                ", subscriptionPlatform=" + subscriptionPlatform +
                ", subscriptionStatus=" + subscriptionStatus +
                ", price=" + price +
                ", currencyCode='" + currencyCode + '\'' +
                ", createdAsTrial=" + createdAsTrial +
                ", trialDurationInDays=" + trialDurationInDays +
                ", activatedAt=" + activatedAt +
                ", expiresAt=" + expiresAt +
                '}';
    }
}
