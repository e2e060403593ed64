/*
 * Builds a UserInfo by layering sources onto one instance: defaults come first from DeviceInfo and
 * UserIdentityManager through fillDevice and fillUser, and then an optional UserInfoTO supplies
 * values that win when build() runs. The override happens only inside build(), so the fill calls
 * must come first. A fill made after build() writes straight into the object already returned,
 * because build() hands out the same instance every time.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;

public class UserInfoBuilder {

    private UserInfo userInfo;
    /**
     * Optional; it stays null unless withUserInfoTO is called, and build() then returns the filled
     * defaults unchanged.
     */
    private UserInfoTO userInfoTO;

    private UserInfoBuilder(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static UserInfoBuilder create() {
        UserInfo userInfo = new UserInfo();
        return new UserInfoBuilder(userInfo);
    }

    public UserInfoBuilder withUserInfoTO(UserInfoTO userInfoTO) {
        this.userInfoTO = userInfoTO;
        return this;
    }

    public UserInfoBuilder fillDevice(DeviceInfo deviceInfo) {
        userInfo.setAppInstallId(deviceInfo.getAppInstallId());
        userInfo.setDeviceSystemName(deviceInfo.getPlatform());
        userInfo.setDeviceSystemVersion(deviceInfo.getOsVersion());
        userInfo.setDeviceCountry(deviceInfo.getCountry());
        userInfo.setDeviceLanguage(deviceInfo.getLanguage());
        userInfo.setDeviceTimezone(deviceInfo.getTimezoneOffset());
        userInfo.setDeviceManufacturer(deviceInfo.getManufacturer());
        userInfo.setDeviceModel(deviceInfo.getModel());
        userInfo.setAppInstalledAt(deviceInfo.getAppInstalledAt());
        userInfo.setAppVersion(deviceInfo.getAppVersion());
        userInfo.setAppSdkVersion(deviceInfo.getSdkVersion());
        userInfo.setScenarioId(deviceInfo.getAppScenarioId());
        return this;
    }

    public UserInfoBuilder fillUser(UserIdentityManager userIdentityManager){
        userInfo.setUserId(userIdentityManager.getUserId());
        userInfo.setAndroidId(userIdentityManager.getAndroidId());
        userInfo.setImei(userIdentityManager.getImei());
        userInfo.setAdvertisingId(userIdentityManager.getAdvertisingId());
        userInfo.setPushToken(userIdentityManager.getPushToken());
        return this;
    }

    private void applyUserInfoTO() {
        // values present in the transfer object override the device and user defaults
        if (userInfoTO.getAppInstallId() != null && !userInfoTO.getAppInstallId().trim().isEmpty()) {
            userInfo.setAppInstallId(userInfoTO.getAppInstallId());
        }
        if (userInfoTO.getUserId() != null && !userInfoTO.getUserId().trim().isEmpty()) {
            userInfo.setUserId(userInfoTO.getUserId());
        }
        // A number has no blank form, so only null leaves the DeviceInfo scenario in place.
        if (userInfoTO.getScenarioId() != null) {
            userInfo.setScenarioId(userInfoTO.getScenarioId());
        }
        // Only null is skipped here: a non-null but empty tag set still replaces the existing
        // tags.
        if (userInfoTO.getTags() != null) {
            userInfo.setTags(userInfoTO.getTags());
        }
    }

    /**
     * Repeated calls reapply the same overrides and return the same object.
     */
    public UserInfo build() {
        if (userInfoTO != null) {
            applyUserInfoTO();
        }

        return userInfo;
    }
}
