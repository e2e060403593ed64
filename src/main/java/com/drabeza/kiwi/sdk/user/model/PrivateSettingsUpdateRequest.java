/*
 * Serializable body for a private-settings update, holding a user id, a map of PrivateSettings by
 * key and a local timestamp taken when the object is constructed; the withX methods chain and
 * store the given map by reference.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.Map;

@Keep
@KeepClassMemberNames
public class PrivateSettingsUpdateRequest implements Serializable {

    private static final long serialVersionUID = 796958361435997911L;

    private String userId;

    /**
     * No setter exists, so this keeps the creation time, not the send time.
     */
    private Long requesterLocalTime = TimeUtils.currentTimeSeconds();

    private Map<String, PrivateSettings> data;

    public PrivateSettingsUpdateRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PrivateSettingsUpdateRequest withData(Map<String,PrivateSettings> data) {
        this.data = data;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public Map<String, PrivateSettings> getData() {
        return data;
    }

}
