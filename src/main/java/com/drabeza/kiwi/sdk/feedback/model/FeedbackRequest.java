/*
 * Builds the feedback payload for the Kiwi API through chained with* calls that return the same
 * object. The inherited FeedbackEntry fields are set directly, and three values only a request
 * holds are added: user id, app install id and push token. FeedbackAvroMarshaller reads everything
 * back through the getters when encoding.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import java.util.List;

/**
 * A stored feedback as sent to the Kiwi API, with the user's ids and push token of the moment it
 * is sent.
 */
public class FeedbackRequest extends FeedbackEntry {

    /**
     * These three fields exist only on the request; a plain FeedbackEntry has none of them.
     */
    private String userId;
    private String appInstallId;
    private String pushToken;

    /**
     * Each with* method assigns its field and returns this, so a later call for the same field
     * overwrites the earlier one.
     */
    public FeedbackRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public FeedbackRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public FeedbackRequest withLike(Integer like) {
        this.like = like;
        return this;
    }

    public FeedbackRequest withRecommend(Integer recommend) {
        this.recommend = recommend;
        return this;
    }

    public FeedbackRequest withEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackRequest withComment(String comment) {
        this.comment = comment;
        return this;
    }

    public FeedbackRequest withExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public FeedbackRequest withNeedResponse(Boolean needResponse) {
        this.needResponse = needResponse;
        return this;
    }

    public FeedbackRequest withScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public FeedbackRequest withSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public FeedbackRequest withAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackRequest withSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public FeedbackRequest withDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public FeedbackRequest withDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
        return this;
    }

    public FeedbackRequest withDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
        return this;
    }

    public FeedbackRequest withDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
        return this;
    }

    public FeedbackRequest withDeviceMsisdn(String deviceMsisdn) {
        this.deviceMsisdn = deviceMsisdn;
        return this;
    }

    public FeedbackRequest withDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
        return this;
    }

    /**
     * Sets the inherited isSubscribed field, which the marshaller sends as false when it is left
     * null.
     */
    public FeedbackRequest withSubscribed(Boolean subscribed) {
        this.isSubscribed = subscribed;
        return this;
    }

    /**
     * FeedbackAvroMarshaller passes this value through StringUtils2.nullSafe before writing the
     * push_token field.
     */
    public FeedbackRequest withPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public FeedbackRequest withExternalProductIds(List<String> externalProductIds) {
        this.externalProductIds = externalProductIds;
        return this;
    }

    public FeedbackRequest withFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
