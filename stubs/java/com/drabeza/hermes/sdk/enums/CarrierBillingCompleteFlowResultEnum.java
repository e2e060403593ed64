// Stand-in for the Hermes SDK's subscription flow outcomes.
package com.drabeza.hermes.sdk.enums;

public enum CarrierBillingCompleteFlowResultEnum {
    SUCCESS, FAILURE, TIMEOUT
}
