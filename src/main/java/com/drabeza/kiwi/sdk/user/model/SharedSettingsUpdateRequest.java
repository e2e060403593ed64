/*
 * Same shape as the private-settings request but carrying SharedSettings values: withUserId and
 * withData fill it fluently, and the map is kept as passed, so edits made to it after withData
 * still show in the request.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.Map;

@Keep
@KeepClassMemberNames
public class SharedSettingsUpdateRequest implements Serializable {

    /**
     * Changing this makes Java deserialization reject forms written under the old value, so keep
     * it while the fields stay compatible.
     */
    private static final long serialVersionUID = -7625190325348312121L;

    private String userId;

    private Long requesterLocalTime = TimeUtils.currentTimeSeconds();

    private Map<String, SharedSettings> data;

    public SharedSettingsUpdateRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SharedSettingsUpdateRequest withData(Map<String,SharedSettings> data) {
        this.data = data;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public Map<String, SharedSettings> getData() {
        return data;
    }

}
