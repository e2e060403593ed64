package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the user information fetched from the Kiwi API.
 */
public interface FetchInformationListener {

    void onSuccess(UserInfo userInfo);

    void onError();
}
