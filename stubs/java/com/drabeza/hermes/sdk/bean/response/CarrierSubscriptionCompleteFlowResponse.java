// Stand-in for the Hermes SDK's subscription flow result.
package com.drabeza.hermes.sdk.bean.response;

import com.drabeza.hermes.sdk.bean.subscription.Subscription;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

/**
 * Holds the four values given to its constructor, returns them unchanged from its getters, and
 * prints all four in toString.
 */
public class CarrierSubscriptionCompleteFlowResponse {

    private final CarrierBillingCompleteFlowResultEnum result;
    private final String statusMessage;
    private final String reason;
    private final Subscription subscription;

    public CarrierSubscriptionCompleteFlowResponse(CarrierBillingCompleteFlowResultEnum result, String statusMessage,
            String reason, Subscription subscription) {
        this.result = result;
        this.statusMessage = statusMessage;
        this.reason = reason;
        this.subscription = subscription;
    }

    public CarrierBillingCompleteFlowResultEnum getResult() {
        return result;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getReason() {
        return reason;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public String toString() {
        return "CarrierSubscriptionCompleteFlowResponse{result=" + result + ", statusMessage=" + statusMessage
                + ", reason=" + reason + ", subscription=" + subscription + "}";
    }
}
