package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stands in for Google Play's in-app billing service (the Play Store app's billing API), which
 * can't be had here. It answers unpaid: subscriptions are supported, none is owned, and its
 * purchase screen ends without a purchase. Only a test installs another service in its place.
 */
public class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static InAppBillingService service = new InAppBillingService();

    /** The service the device binds to. */
    public static InAppBillingService bind() {
        return service;
    }

    public static void install(InAppBillingService other) {
        service = other;
    }

    public int isBillingSupported(String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** The owned purchases of a type, with their signatures: none. */
    public Bundle getPurchases(String type) {
        Bundle owned = new Bundle();
        owned.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        owned.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        owned.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
        return owned;
    }

    /** Opens the purchase screen for a SKU; its activity result answers the purchase. */
    public Intent getBuyIntent(Context context, String sku, String developerPayload) {
        return new Intent(context, PurchaseActivity.class)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
    }

    /** The purchase screen's answer: the user leaves without buying. */
    public Intent purchase(String sku, String developerPayload) {
        return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
    }
}
