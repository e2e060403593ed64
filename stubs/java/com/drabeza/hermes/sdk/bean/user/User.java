// Stand-in for the Hermes SDK's user, as read by the app's analytics.
package com.drabeza.hermes.sdk.bean.user;

public class User {

    private final String externalMediaPartnerId;

    public User(String externalMediaPartnerId) {
        this.externalMediaPartnerId = externalMediaPartnerId;
    }

    public String getExternalMediaPartnerId() {
        return externalMediaPartnerId;
    }
}
