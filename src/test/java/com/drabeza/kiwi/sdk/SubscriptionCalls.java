/*
 * Collects the callbacks of every subscription listener interface in one queue, so a test hands
 * this object to any SDK call and then reads the calls back with next, in the order they arrived.
 * Each call is kept as a name and one argument, which is null for callbacks that have none. next
 * runs the main looper while it waits, so callbacks posted there arrive too.
 */
package com.drabeza.kiwi.sdk;

import static org.junit.Assert.assertEquals;

import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SyncSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.BokuSubscriptionFlowListener;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.RegisterStatus;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;

import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test helper: one listener for every subscription callback, recording each call's name and
 * argument in order.
 */
public class SubscriptionCalls implements RestoreSubscriptionListener, SyncSubscriptionListener, FetchSubscriptionsListener,
        GooglePlayRestoreSubscriptionListener, FetchGooglePlaySubscriptionsListener, BokuSubscriptionFlowListener {

    /**
     * A blocking queue can be added to from any thread while the test thread polls it.
     */
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    /** Waits for the next call, which must be the named one, and gives its argument. */
    @SuppressWarnings("unchecked")
    public <T> T next(String name) throws Exception {
        // Fails after 30 s if nothing arrives, and the main looper runs in the meantime.
        SdkTestSupport.await(name, () -> !calls.isEmpty());
        Object[] call = calls.poll();
        assertEquals(name, call[0]);
        // The cast is unchecked, so a wrong T fails only where the caller uses the value.
        return (T) call[1];
    }

    private void record(String name, Object argument) {
        calls.add(new Object[]{name, argument});
    }

    @Override public void onRegisteredSubscription(Subscription s) { record("onRegisteredSubscription", s); }
    @Override public void onRestoredSubscription(Subscription s) { record("onRestoredSubscription", s); }
    @Override public void onInvalidSubscription(Subscription s) { record("onInvalidSubscription", s); }
    @Override public void onProcessingSubscription() { record("onProcessingSubscription", null); }
    @Override public void onError() { record("onError", null); }
    @Override public void onSuccess(Subscription s) { record("onSuccess", s); }
    @Override public void onNetworkUnavailable() { record("onNetworkUnavailable", null); }
    /**
     * Every onSuccess overload records under the same name, so the type asked of next tells which
     * argument is expected.
     */
    @Override public void onSuccess(Set<Subscription> subscriptions) { record("onSuccess", subscriptions); }
    @Override public void onSuccess(SubscriptionResult result) { record("onSuccess", result); }
    @Override public void onInvalid(SubscriptionResult result) { record("onInvalid", result); }
    @Override public void onSuccess(List<Purchase> purchases) { record("onSuccess", purchases); }
    @Override public void onSuccess(String optinUrl) { record("onSuccess", optinUrl); }
    /**
     * The status joins the name, as "onRestore:" followed by the status's toString, so next checks
     * both.
     */
    @Override public void onRestore(RegisterStatus status, Subscription s) { record("onRestore:" + status, s); }
}
