/*
 * Declares one asynchronous operation that starts a carrier-billed subscription from an activity.
 * Its outcome is reported only through the listener passed in.
 */
package com.drabeza.kiwi.sdk.provider.purchase.boku.api;

import android.app.Activity;

import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.BokuSubscriptionFlowListener;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.SubscribeRequest;

/**
 * Subscriptions billed by the carrier through Boku.
 */
public interface KiwiPurchaseBoku {

    /**
     * Results come back through the listener, not a return value.
     */
    void subscribe(Activity activity, SubscribeRequest request, BokuSubscriptionFlowListener listener);
}
