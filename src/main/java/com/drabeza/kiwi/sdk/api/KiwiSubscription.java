/*
 * Each method fetches a context-bound singleton and makes exactly one delegated call. Both
 * register overloads go to BillingManager.registerSubscription and differ only in the
 * RegistrationMode passed. Local reads come from ProfileStore or BillingManager, and the remote
 * fetch goes through UserManager. Methods that return a Future give back the manager's Future
 * unchanged, and results reach the caller through the listener.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SyncSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.UnregisteredSubscription;
import com.drabeza.kiwi.sdk.billing.BillingManager;
import com.drabeza.kiwi.sdk.billing.model.RegistrationMode;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.UserManager;

import java.util.Set;
import java.util.concurrent.Future;

/**
 * The subscription part of {@link KiwiSDK}: registers, restores, syncs and fetches the user's
 * subscriptions.
 */
public class KiwiSubscription {

    private final Context context;

    KiwiSubscription(Context context) {
        this.context = context;
    }

    public Future<Void> register(RegisterSubscriptionCommand command, RegisterSubscriptionListener listener) {
        return BillingManager.getInstance(context).registerSubscription(command, listener, RegistrationMode.REGISTER);
    }

    /**
     * The overload is chosen at compile time from the argument types. A RestoreSubscriptionCommand
     * held in a RegisterSubscriptionCommand variable therefore goes to the first overload and is
     * sent with REGISTER mode.
     */
    public Future<Void> register(RestoreSubscriptionCommand command, RestoreSubscriptionListener listener) {
        return BillingManager.getInstance(context).registerSubscription(command, listener, RegistrationMode.RESTORE);
    }

    /**
     * Reads only what is stored on the device; no request is made.
     */
    public Set<Subscription> getLocalSubscriptions() {
        return ProfileStore.getInstance(context).getSubscriptions();
    }

    public Future<Void> syncSubscription(Subscription subscription, SyncSubscriptionListener listener) {
        return BillingManager.getInstance(context).syncSubscription(subscription, listener);
    }

    /**
     * These are purchases still held on the device because the API has not yet registered them.
     */
    public Set<UnregisteredSubscription> getUnregisteredSubscriptions() {
        return BillingManager.getInstance(context).getUnregisteredSubscriptions();
    }

    /**
     * Unlike getLocalSubscriptions, this asks the API and reports the set through the listener.
     */
    public Future<Void> fetchSubscriptions(FetchSubscriptionsListener listener) {
        return UserManager.getInstance(context).fetchSubscriptions(listener);
    }
}
