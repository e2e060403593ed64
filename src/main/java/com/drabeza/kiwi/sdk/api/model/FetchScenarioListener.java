package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the scenario fetched from the Kiwi API.
 */
public interface FetchScenarioListener {

    void onSuccess(Scenario scenario);

    void onError();
}
