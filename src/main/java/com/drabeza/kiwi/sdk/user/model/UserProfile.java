/*
 * Holds the profile parts Jackson reads from the API answer, each left null when absent.
 * UserProfileBuilder also fills it directly from an install answer, which sets only the user info
 * and the scenario.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.api.model.Subscription;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.Map;
import java.util.Set;

/**
 * The user's profile as the Kiwi API answers it. A part the request did not ask for is null.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    /**
     * Fields are package-private, not private, so UserProfileBuilder in this package can assign
     * them; Jackson reaches them through field auto-detection.
     */
    UserInfoTO userInfo;
    UserScenario scenario;
    Set<Subscription> subscriptions;
    Map<String, SharedSettings> sharedSettings;
    Map<String, PrivateSettings> privateSettings;

    public UserInfoTO getUserInfo() {
        return userInfo;
    }

    public UserScenario getScenario() {
        return scenario;
    }

    public Set<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public Map<String, SharedSettings> getSharedSettings() {
        return sharedSettings;
    }

    public Map<String, PrivateSettings> getPrivateSettings() {
        return privateSettings;
    }

    @Override
    public String toString() {
        // Prints every part, nulls included, through each part's own toString.
        return "UserProfile{userInfo=" + userInfo + ", scenario=" + scenario + ", subscriptions=" + subscriptions
                + ", sharedSettings=" + sharedSettings + ", privateSettings=" + privateSettings + '}';
    }
}
