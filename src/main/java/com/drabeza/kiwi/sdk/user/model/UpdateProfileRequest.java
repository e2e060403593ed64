/*
 * Plain mutable bean of device, app and identity fields, with one getter and setter per field and
 * no logic; its setter names match those InstallRequestBuilder calls on InstallRequest. Every
 * field starts null, including requesterLocalTime, which, unlike in the other request classes
 * here, is not stamped on construction and must be set by the caller. Fields are protected so
 * subclasses can read and write them directly, and unlike the settings and tag requests this class
 * is not Serializable.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

@Keep
@KeepClassMemberNames
public class UpdateProfileRequest {

    /**
     * Identity values, which the builders in this package take from UserIdentityManager rather
     * than DeviceInfo.
     */
    protected String userId;
    protected String androidId;
    protected String advertisingId;
    /**
     * App and device values; the builders take these from DeviceInfo, where deviceSystemName comes
     * from getPlatform and deviceSystemVersion from getOsVersion.
     */
    protected String appSdkVersion;
    protected String appVersion;
    /**
     * Boxed Long, so an unknown install time stays null instead of defaulting to zero.
     */
    protected Long appInstalledAt;
    protected String deviceModel;
    protected String deviceManufacturer;
    /**
     * Kept as a String; the builders fill it from DeviceInfo.getTimezoneOffset.
     */
    protected String deviceTimezone;
    protected String deviceLanguage;
    protected String deviceCountry;
    protected String deviceSystemVersion;
    protected String deviceSystemName;
    protected String appInstallId;
    /**
     * In the builders, imei and pushToken come from UserIdentityManager, while msisdn and carrier
     * are copied from DeviceInfo only by InstallRequestBuilder.
     */
    protected String imei;
    protected String pushToken;
    protected String msisdn;
    protected String carrier;

    /**
     * Boxed so that null can mean no scenario; UserInfoBuilder lets a non-null transfer-object
     * value replace the one from DeviceInfo.
     */
    protected Long scenarioId;

    /**
     * Null until setRequesterLocalTime is called; InstallRequestBuilder sets it through the
     * same-named setter on InstallRequest.
     */
    protected Long requesterLocalTime;

    public void setRequesterLocalTime(Long requesterLocalTime) {
        this.requesterLocalTime = requesterLocalTime;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAppSdkVersion(String appSdkVersion) {
        this.appSdkVersion = appSdkVersion;
    }

    public String getAppSdkVersion() {
        return appSdkVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppInstalledAt(Long appInstalledAt) {
        this.appInstalledAt = appInstalledAt;
    }

    public Long getAppInstalledAt() {
        return appInstalledAt;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceTimezone(String deviceTimezone) {
        this.deviceTimezone = deviceTimezone;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceSystemVersion(String deviceSystemVersion) {
        this.deviceSystemVersion = deviceSystemVersion;
    }

    public String getDeviceSystemVersion() {
        return deviceSystemVersion;
    }

    public void setDeviceSystemName(String deviceSystemName) {
        this.deviceSystemName = deviceSystemName;
    }

    public String getDeviceSystemName() {
        return deviceSystemName;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

}
