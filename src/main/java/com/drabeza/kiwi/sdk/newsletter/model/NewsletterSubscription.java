/*
 * Serializable value object describing one newsletter subscription request: the requester's local
 * time in seconds, user id, app install id and email. The with* methods set a field and return the
 * same instance so a request can be built in one chained expression. The plain getters and setters
 * carry the same fields.
 */
package com.drabeza.kiwi.sdk.newsletter.model;

import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

/**
 * NewsletterSubscription model:
 * - email
 *
 */
@KeepGettersSetters
public class NewsletterSubscription implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 668013540911012676L;

    private Long requesterLocalTime;
    private String userId;
    private String appInstallId;
    private String email;

    /**
     * The timestamp is taken when the object is created, not when it is sent.
     * setRequesterLocalTime can replace it later.
     */
    public NewsletterSubscription() {
        this.requesterLocalTime = TimeUtils.currentTimeSeconds();
    }

    public NewsletterSubscription withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public NewsletterSubscription withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public NewsletterSubscription withEmail(String email) {
        this.email = email;
        return this;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public void setRequesterLocalTime(Long requesterLocalTime) {
        this.requesterLocalTime = requesterLocalTime;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
