/*
 * Mutable, Serializable holder for one tracked feedback: the user's ratings and texts plus the
 * device and app fields copied when it was tracked. FeedbackRepository keeps a list of these as
 * JSON, and FeedbackRequest extends the class to add the ids and push token needed at send time.
 * Boxed types let every field be null when it was not given. How a null is sent is decided by
 * FeedbackAvroMarshaller, not here.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import java.io.Serializable;
import java.util.List;

/**
 * A tracked feedback as stored until it is sent: what the user gave plus the device fields of that
 * moment.
 */
public class FeedbackEntry implements Serializable {

    /**
     * Fields are protected so the chained with* methods of FeedbackRequest can set them directly.
     */
    protected Integer like;
    protected Integer recommend;
    protected String email;
    protected String comment;
    protected String extraInfo;
    /**
     * A null here is sent as false by FeedbackAvroMarshaller.
     */
    protected Boolean needResponse;
    protected Long scenarioId;
    protected String systemVersion;
    protected String appVersion;
    protected String sdkVersion;
    protected String deviceModel;
    protected String deviceManufacturer;
    protected String deviceCountry;
    protected String deviceLanguage;
    protected String deviceMsisdn;
    protected String deviceCarrier;
    /**
     * A null here is sent as false by FeedbackAvroMarshaller; FeedbackRequest sets it through
     * withSubscribed.
     */
    protected Boolean isSubscribed;
    /**
     * A null list is sent as an empty list by FeedbackAvroMarshaller.
     */
    protected List<String> externalProductIds;
    /**
     * Put into the Avro record as given, so a null here reaches the schema unchanged.
     */
    protected Long feedbackTime;

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public Integer getRecommend() {
        return recommend;
    }

    public void setRecommend(Integer recommend) {
        this.recommend = recommend;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Boolean getNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(Boolean needResponse) {
        this.needResponse = needResponse;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getDeviceMsisdn() {
        return deviceMsisdn;
    }

    public void setDeviceMsisdn(String deviceMsisdn) {
        this.deviceMsisdn = deviceMsisdn;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    /**
     * The getter and setter pair carries the is prefix in its name, so JSON bean mapping names the
     * property isSubscribed.
     */
    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public List<String> getExternalProductIds() {
        return externalProductIds;
    }

    /**
     * Stores the given list itself, so later changes to that list show in the entry.
     */
    public void setExternalProductIds(List<String> externalProductIds) {
        this.externalProductIds = externalProductIds;
    }

    public Long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    /**
     * Only like, recommend, email and feedbackTime are printed; the other fields are left out of
     * the text.
     */
    @Override
    public String toString() {
        return "FeedbackEntry{like=" + like + ", recommend=" + recommend + ", email='" + email + "', feedbackTime=" + feedbackTime + '}';
    }
}
