/*
 * Holder for the API's answer to a register or restore request: an operation status and the
 * subscription it concerns. toString prints both, using each value's own toString, with "null" for
 * a field not set.
 */
package com.drabeza.kiwi.sdk.billing.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * The API's answer to a register or restore request.
 */
public class RegisterSubscriptionResponse {

    private OperationStatus operationStatus;
    private Subscription subscription;

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public String toString() {
        return "RegisterSubscriptionResponse{operationStatus=" + operationStatus + ", subscription=" + subscription + '}';
    }
}
