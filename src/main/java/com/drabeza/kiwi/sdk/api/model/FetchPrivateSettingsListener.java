package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the private settings of a namespace fetched from the Kiwi API.
 */
public interface FetchPrivateSettingsListener {

    void onSuccess(PrivateSettings privateSettings);

    void onError();
}
