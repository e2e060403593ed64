package com.drabeza.kiwi.sdk.api.model;

/**
 * Receives the API's answer to a subscription restore, with the callbacks of a registration.
 */
public interface RestoreSubscriptionListener extends RegisterSubscriptionListener {
}
