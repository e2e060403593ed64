package com.drabeza.kiwi.sdk.user.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * Answer of the install: the user as the Kiwi API registered it, with its scenario.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class InstallResponse {

    private UserInfoTO userInfo;
    private UserScenario scenario;

    public UserInfoTO getUserInfo() {
        return userInfo;
    }

    public UserScenario getScenario() {
        return scenario;
    }
}
