/*
 * Serializable request carrying a user id, an app install id and a set of tags, stamped with
 * TimeUtils.currentTimeSeconds() when constructed. The withX methods chain for building, while the
 * plain setters, including one for requesterLocalTime, let code replace any value, so the
 * timestamp can be overridden after construction.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;
import java.util.Set;

@KeepGettersSetters
public class UserTagsRequest implements Serializable {

    private static final long serialVersionUID = -8651504948550977949L;

    private String userId;
    private String appInstallId;
    private Long requesterLocalTime = TimeUtils.currentTimeSeconds();

    /**
     * A Set, so duplicate tag strings collapse to one; the set passed to withTags or setTags is
     * stored as given.
     */
    private Set<String> tags;

    public UserTagsRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public UserTagsRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public UserTagsRequest withTags(Set<String> tags) {
        this.tags = tags;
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

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }
}
