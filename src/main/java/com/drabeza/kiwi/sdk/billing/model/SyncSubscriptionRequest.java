/*
 * Serializable request body that asks the backend to resynchronize one subscription by its server
 * id. Fluent with-methods fill the user, install and subscription ids, and setters cover every
 * field, including requesterLocalTime. Unlike the registration request, the local time is not
 * filled in at construction. The toString output lists all four fields for logging.
 */
package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

@KeepGettersSetters
public class SyncSubscriptionRequest implements Serializable {

    private static final long serialVersionUID = -2650499255279582684L;

    private String userId;
    private String appInstallId;
    /**
     * No initializer and no with-method, so it holds a value only if setRequesterLocalTime is
     * called.
     */
    private Long requesterLocalTime;
    private Long subscriptionId;

    public SyncSubscriptionRequest withUserId(final String userId) {
        this.userId = userId;
        return this;
    }

    public SyncSubscriptionRequest withAppInstallId(final String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    /**
     * The server-side id of the subscription, taken from the locally stored Subscription.
     */
    public SyncSubscriptionRequest withSubscriptionId(final Long subscriptionId) {
        this.subscriptionId = subscriptionId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public void setRequesterLocalTime(Long requesterLocalTime) {
        this.requesterLocalTime = requesterLocalTime;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    @Override
    public String toString() {
        return "SyncSubscriptionRequest{" +
                "userId='" + userId + '\'' +
                ", appInstallId='" + appInstallId + '\'' +
                ", requesterLocalTime=" + requesterLocalTime +
                ", subscriptionId=" + subscriptionId +
                '}';
    }
}
