/*
 * Holds the user's identity as the API sends it; Jackson fills the fields by reflection whatever
 * their visibility and ignores unknown properties, so no setters are needed.
 */
package com.drabeza.kiwi.sdk.user.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.Set;

/**
 * The user information the Kiwi API keeps: ids, scenario id and tags.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoTO {

    private String userId;
    private String appInstallId;
    /**
     * Boxed, so a scenario id absent from the JSON stays null rather than zero.
     */
    private Long scenarioId;
    private Set<String> tags;

    public String getUserId() {
        return userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        // Used for logging; tags prints through the set's own toString, or as null.
        return "UserInfoTO{userId=" + userId + ", appInstallId=" + appInstallId + ", scenarioId=" + scenarioId
                + ", tags=" + tags + '}';
    }
}
