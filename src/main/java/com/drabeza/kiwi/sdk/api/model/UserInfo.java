/*
 * Serializable profile record that Jackson reads and writes through its fields. Fields with only a
 * setter, such as the device fields and the identifiers, still go into the stored JSON. Only
 * appInstallId, scenarioId, userId and tags can be read back in code. The Long fields are boxed,
 * so an unknown value stays null instead of becoming 0.
 */
package com.drabeza.kiwi.sdk.api.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.io.Serializable;
import java.util.Set;

/**
 * The user's local profile: identity, device and app fields, scenario id and tags. Stored as JSON
 * by its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UserInfo implements Serializable {

    /**
     * The app install id, which AppInstallRepository creates once as a random UUID string.
     */
    private String appInstallId;
    private String deviceSystemName;
    private String deviceSystemVersion;
    private String deviceCountry;
    private String deviceLanguage;
    private String deviceTimezone;
    private String deviceManufacturer;
    private String deviceModel;
    /**
     * Null when the install time is not known, as opposed to 0.
     */
    private Long appInstalledAt;
    private String appVersion;
    private String appSdkVersion;
    /**
     * Null means no scenario id is recorded. Callers must check for null before unboxing.
     */
    private Long scenarioId;
    private String userId;
    /**
     * Like the other device identifiers below, this has a setter but no getter, so it can only be
     * read back through the JSON form.
     */
    private String androidId;
    private String imei;
    private String advertisingId;
    private String pushToken;
    /**
     * Tags may be null if never set; getTags returns the stored set itself.
     */
    private Set<String> tags;

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public void setDeviceSystemName(String deviceSystemName) {
        this.deviceSystemName = deviceSystemName;
    }

    public void setDeviceSystemVersion(String deviceSystemVersion) {
        this.deviceSystemVersion = deviceSystemVersion;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceTimezone(String deviceTimezone) {
        this.deviceTimezone = deviceTimezone;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setAppInstalledAt(Long appInstalledAt) {
        this.appInstalledAt = appInstalledAt;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppSdkVersion(String appSdkVersion) {
        this.appSdkVersion = appSdkVersion;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's set by reference, so later changes to that set show up in this record
     * and in its next serialization.
     */
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }
}
