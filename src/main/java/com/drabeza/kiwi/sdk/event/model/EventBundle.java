/*
 * Serializable data holder for one upload: a list of EventItem records plus the user, device and
 * app fields that all of them share. It has no logic of its own. EventBundleRecordConverter reads
 * it through the getters to build the Avro record. In that record most null strings become empty,
 * and the converter never reads ifa, ifv, odin1 or openUdid.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Model of request used to send Events to our server.
 *
 */
@Keep
public class EventBundle implements Serializable {

	/**
	 * Must be non-null before conversion, because the converter loops over this list without
	 * checking it.
	 */
	private List<EventItem> events;

	/**
	 * Copied into requester_local_time unchanged, so a null here stays null in the record, unlike
	 * most of the string fields.
	 */
	private Long requesterLocalTime;

	/**
	 * Also copied unchanged into user_id, so this field gets no null-to-empty handling.
	 */
	private String userId;
	private String androidId;
	private String advertisingId;
	private String deviceManufacturer;
	private String deviceLanguage;
	private String deviceTimezone;
	private String deviceSystemName;
	private String deviceSystemVersion;
	private String deviceModel;
	private String deviceCountry;
	private String imei;
	/**
	 * These four have setters, but the converter writes empty strings for ifa, ifv, odin1 and
	 * open_udid whatever values they hold.
	 */
	private String ifa;
	private String ifv;
	private String odin1;
	private String openUdid;

	/**
	 * Copied unchanged into app_install_id, with no null handling.
	 */
	private String appInstallId;
	/**
	 * When this is null, the converter writes 0L instead.
	 */
	private Long appInstalledAt;
	private String appSdkVersion;
	private String appVersion;
	/**
	 * A Long, but the converter passes it through StringUtils2.nullSafe in the same way as the
	 * string fields.
	 */
	private Long appScenarioId;

	public List<EventItem> getEvents() {
		return events;
	}

	public void setEvents(List<EventItem> events) {
		this.events = events;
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

	public String getDeviceLanguage() {
		return deviceLanguage;
	}

	public void setDeviceLanguage(String deviceLanguage) {
		this.deviceLanguage = deviceLanguage;
	}

	public String getDeviceSystemName() {
		return deviceSystemName;
	}

	public void setDeviceSystemName(String deviceSystemName) {
		this.deviceSystemName = deviceSystemName;
	}

	public String getDeviceSystemVersion() {
		return deviceSystemVersion;
	}

	public void setDeviceSystemVersion(String deviceSystemVersion) {
		this.deviceSystemVersion = deviceSystemVersion;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceTimezone() {
		return deviceTimezone;
	}

	public void setDeviceTimezone(String deviceTimezone) {
		this.deviceTimezone = deviceTimezone;
	}

	public Long getAppInstalledAt() {
		return appInstalledAt;
	}

	public void setAppInstalledAt(Long appInstalledAt) {
		this.appInstalledAt = appInstalledAt;
	}

	public String getAppSdkVersion() {
		return appSdkVersion;
	}

	public void setAppSdkVersion(String appSdkVersion) {
		this.appSdkVersion = appSdkVersion;
	}

	public String getDeviceCountry() {
		return deviceCountry;
	}

	public void setDeviceCountry(String deviceCountry) {
		this.deviceCountry = deviceCountry;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getOpenUdid() {
		return openUdid;
	}

	public void setOpenUdid(String openUdid) {
		this.openUdid = openUdid;
	}

	public String getIfa() {
		return ifa;
	}

	public void setIfa(String ifa) {
		this.ifa = ifa;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOdin1() {
		return odin1;
	}

	public void setOdin1(String odin1) {
		this.odin1 = odin1;
	}

	public String getIfv() {
		return ifv;
	}

	public void setIfv(String ifv) {
		this.ifv = ifv;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public Long getAppScenarioId() {
		return appScenarioId;
	}

	public void setAppScenarioId(Long appScenarioId) {
		this.appScenarioId = appScenarioId;
	}

}
