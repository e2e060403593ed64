/*
 * Assembles an InstallRequest in place: create() makes an empty request and stamps it with the
 * time from TimeUtils.currentTimeSeconds(), fillDevice and fillUser copy fields from DeviceInfo
 * and UserIdentityManager, and getInstallRequest hands back the same object. The two fill methods
 * write disjoint fields, so they may run in either order, and each returns this for chaining.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.util.TimeUtils;

public class InstallRequestBuilder {

    /**
     * Shared target of both fill methods, which change it in place rather than copy it.
     */
    protected InstallRequest installRequest;

    protected InstallRequestBuilder(InstallRequest installRequest) {
        this.installRequest = installRequest;
        // The timestamp reflects when the builder was made, not when the request is later sent.
        this.installRequest.setRequesterLocalTime(TimeUtils.currentTimeSeconds());
    }

    public static InstallRequestBuilder create() {
        InstallRequest installRequest = new InstallRequest();
        return new InstallRequestBuilder(installRequest);
    }

    public InstallRequestBuilder fillDevice(DeviceInfo deviceInfo) {
        installRequest.setAppInstallId(deviceInfo.getAppInstallId());
        installRequest.setDeviceSystemName(deviceInfo.getPlatform());
        installRequest.setDeviceSystemVersion(deviceInfo.getOsVersion());
        installRequest.setDeviceCountry(deviceInfo.getCountry());
        installRequest.setDeviceLanguage(deviceInfo.getLanguage());
        installRequest.setDeviceTimezone(deviceInfo.getTimezoneOffset());
        installRequest.setDeviceManufacturer(deviceInfo.getManufacturer());
        installRequest.setDeviceModel(deviceInfo.getModel());
        // Unlike UserInfoBuilder.fillDevice, this fill also copies the phone number and the
        // carrier.
        installRequest.setMsisdn(deviceInfo.getPhoneNumber());
        installRequest.setCarrier(deviceInfo.getCarrier());
        installRequest.setAppInstalledAt(deviceInfo.getAppInstalledAt());
        installRequest.setAppVersion(deviceInfo.getAppVersion());
        installRequest.setAppSdkVersion(deviceInfo.getSdkVersion());
        installRequest.setScenarioId(deviceInfo.getAppScenarioId());
        return this;
    }

    public InstallRequestBuilder fillUser(UserIdentityManager userIdentityManager){
        installRequest.setUserId(userIdentityManager.getUserId());
        installRequest.setAndroidId(userIdentityManager.getAndroidId());
        installRequest.setImei(userIdentityManager.getImei());
        installRequest.setAdvertisingId(userIdentityManager.getAdvertisingId());
        installRequest.setPushToken(userIdentityManager.getPushToken());
        return this;
    }

    /**
     * Returns the live instance, so any later fill call still changes what the caller holds.
     */
    public InstallRequest getInstallRequest() {
        return installRequest;
    }

}
