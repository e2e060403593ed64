package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the result of a promocode validation.
 */
public interface PromocodeValidateListener {

    void onSuccess(String applicationData);

    void onInvalid();

    void onError();
}
