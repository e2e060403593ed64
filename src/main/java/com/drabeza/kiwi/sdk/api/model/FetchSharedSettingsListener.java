package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the shared settings of a namespace fetched from the Kiwi API.
 */
public interface FetchSharedSettingsListener {

    void onSuccess(SharedSettings sharedSettings);

    void onError();
}
