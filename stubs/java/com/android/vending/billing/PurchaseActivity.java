package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for Google Play's purchase screen: returns the billing service's answer as its result,
 * RESULT_OK only when a purchase was made.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = InAppBillingService.bind().purchase(getIntent().getStringExtra("sku"),
                getIntent().getStringExtra("developerPayload"));
        boolean purchased = result.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
        setResult(purchased ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
