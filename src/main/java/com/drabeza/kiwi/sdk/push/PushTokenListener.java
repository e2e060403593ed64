package com.drabeza.kiwi.sdk.push;

/**
 * Receives the outcome of a push registration.
 */
public interface PushTokenListener {

    void onTokenRecovered(String pushToken);

    void onFailure();
}
