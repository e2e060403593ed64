/*
 * Turns an install answer into a UserProfile through create, fromInstallResponse and build. build
 * hands out the same instance the builder keeps filling, so later calls change an already built
 * profile.
 */
package com.drabeza.kiwi.sdk.user.model;

public class UserProfileBuilder {

    private final UserProfile userProfile = new UserProfile();

    public static UserProfileBuilder create() {
        return new UserProfileBuilder();
    }

    public UserProfileBuilder fromInstallResponse(InstallResponse installResponse) {
        userProfile.userInfo = installResponse.getUserInfo();
        userProfile.scenario = installResponse.getScenario();
        return this;
    }

    public UserProfile build() {
        return userProfile;
    }
}
