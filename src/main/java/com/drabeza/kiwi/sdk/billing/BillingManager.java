/*
 * Coordinates subscription registration and sync as a process-wide singleton. registerSubscription
 * first stores the purchase in a persisted set of unregistered subscriptions. It then calls
 * SyncBufferManager.registerAsync for REGISTER_SUBSCRIPTION and runs RegisterSubscriptionTask
 * inside an AsyncExecutor callable. The stored entry is dropped only when the task reports
 * success. syncSubscription checks connectivity before it runs SyncSubscriptionTask.
 * hasActiveSubscription reads stored subscriptions from ProfileStore on the caller's thread. Each
 * listener call is wrapped so that an Exception it throws is logged rather than propagated.
 */
package com.drabeza.kiwi.sdk.billing;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.api.model.SyncSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.UnregisteredSubscription;
import com.drabeza.kiwi.sdk.billing.model.OperationStatus;
import com.drabeza.kiwi.sdk.billing.model.RegisterCallback;
import com.drabeza.kiwi.sdk.billing.model.RegistrationMode;
import com.drabeza.kiwi.sdk.billing.model.SyncCallback;
import com.drabeza.kiwi.sdk.billing.repository.UnregisteredSubscriptionStore;
import com.drabeza.kiwi.sdk.context.system.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.util.FutureHelper;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class BillingManager {

    /**
     * Created lazily. It is written only inside the synchronized getInstance, so a single instance
     * is built even under concurrent first calls.
     */
    private static BillingManager instance;

    private final Context context;
    private final UnregisteredSubscriptionStore subscriptionRepository;
    private final ProfileStore userManager;
    private final SystemCheck connectionMonitor;

    /**
     * Only the first call builds the instance, and later calls ignore their context. The
     * application context is stored, so the long-lived singleton does not keep a caller's context
     * such as an Activity.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Builds the persisted store, the profile store and the connectivity checker once, for the
     * life of the singleton.
     */
    private BillingManager(final Context context) {
        this.context = context;
        this.subscriptionRepository = new UnregisteredSubscriptionStore(context);
        this.userManager = ProfileStore.getInstance(context);
        this.connectionMonitor = new SystemCheck(context);
    }

    /**
     * Returns the Future of the background work. If building the record or submitting it throws,
     * for example because the command is null, the listener gets onError and a Future from
     * FutureHelper with a null value is returned instead.
     */
    public Future<Void> registerSubscription(RegisterSubscriptionCommand registerSubscriptionCommand, final RegisterSubscriptionListener listener, RegistrationMode registrationMode) {

        Future<Void> myFuture = null;

        try {
            // The request time is taken when the method is called, not when the executor runs the
            // work. shouldBeRestored is true only for RegistrationMode.RESTORE.
            final UnregisteredSubscription unregisteredSubscription = new UnregisteredSubscription()
                    .withReceiptData(registerSubscriptionCommand.getReceiptData())
                    .withExternalTransactionId(registerSubscriptionCommand.getTransactionId())
                    .withSku(registerSubscriptionCommand.getSku())
                    .withOriginalRequestTime(System.currentTimeMillis())
                    .withSubscriptionPlatform(registerSubscriptionCommand.getSubscriptionPlatform())
                    .withSubscriptionType(registerSubscriptionCommand.getSubscriptionType())
                    .withShouldBeRestored(registrationMode == RegistrationMode.RESTORE);
            myFuture = AsyncExecutor.getInstance().submit(new Callable<Void>() {

                @Override
                public Void call() throws Exception {

                    Void result = null;
                    try {
                        // Set.add leaves an equal element that is already present in place.
                        // Removing first makes sure the newest instance, with its new request time
                        // and mode, is the one that gets stored.
                        final Set<UnregisteredSubscription> set = subscriptionRepository.getUnregisteredSubscriptions();
                        if (set.contains(unregisteredSubscription)) {
                            set.remove(unregisteredSubscription);
                        }
                        set.add(unregisteredSubscription);
                        // The record is persisted before the task runs. If registration fails or
                        // throws, the entry remains stored, because only onSuccess removes it.
                        subscriptionRepository.setUnregisteredSubscriptions(set);

                        SyncBufferManager.getInstance(context).registerAsync(SyncBufferType.REGISTER_SUBSCRIPTION, false);

                        // run() is called directly, so the task executes on the executor thread
                        // inside this Callable rather than being submitted again.
                        new RegisterSubscriptionTask(context, unregisteredSubscription, new RegisterCallback() {
                            @Override
                            public void onSuccess(Subscription subscription, OperationStatus status) {
                                KLog.d(this, "KIWI_SDK", "Subscription was successfully registered! Status={0}, Subscription={1}", status, subscription);

                                // Removes the entry from the same set instance loaded above and
                                // saves it again. This happens for every success status, including
                                // INVALID_SUBSCRIPTION, before the listener is chosen.
                                set.remove(unregisteredSubscription);
                                subscriptionRepository.setUnregisteredSubscriptions(set);

                                try {
                                    // Each of the three known statuses maps to its own listener
                                    // method. Any other status is treated as still processing. A
                                    // null status would throw on the switch, and the catch below
                                    // would only log it, so no listener method is called.
                                    switch (status) {
                                        case INVALID_SUBSCRIPTION:
                                            listener.onInvalidSubscription(subscription);
                                            break;

                                        case REGISTERED:
                                            listener.onRegisteredSubscription(subscription);
                                            break;

                                        case RESTORED:
                                            listener.onRestoredSubscription(subscription);
                                            break;

                                        default:
                                            KLog.d(this, "KIWI_SDK", "Inconsistent state on registerSubscription! OperationStatus is UNKNOWN but success state was handled!");
                                            listener.onProcessingSubscription();
                                            break;
                                    }
                                } catch (Exception e) {
                                    KLog.e(this, "KIWI_SDK", "Error executing listener on registerSubscription. message={0}", e.getMessage(), e);
                                }
                            }

                            @Override
                            public void onError(OperationStatus status) {
                                KLog.d(this, "KIWI_SDK", "Subscription was NOT successfully registered! Status={0}", status);
                                try {
                                    listener.onProcessingSubscription();
                                } catch (Exception e) {
                                    KLog.e(this, "KIWI_SDK", "Error executing listener on registerSubscription. message={0}", e.getMessage(), e);
                                }
                            }
                        }).run();
                    } catch (Exception e) {
                        // Covers failures in reading or writing the store, in registerAsync, and
                        // in the task itself. These are reported as onError, and the Callable
                        // still returns null.
                        KLog.e(this, "KIWI_SDK", "Error occurred trying register the subscription!");
                        try {
                            listener.onError();
                        } catch (Exception e1) {
                            KLog.e(this, "KIWI_SDK", "Error executing listener on registerSubscription. message={0}", e1.getMessage(), e1);
                        }
                    }

                    return result;
                }
            });
        } catch(Exception e) {
            KLog.e(this, "KIWI_SDK", "Error occurred trying register the subscription!");
            try {
                listener.onError();
            } catch (Exception exception) {
                KLog.e(this, "KIWI_SDK", "Error executing listener on registerSubscription. message={0}", exception.getMessage(), exception);
            }
            myFuture = FutureHelper.createFuture(Void.class, null);
        }

        return myFuture;
    }

    /**
     * Passes the store's set straight through. It includes entries whose registration is still
     * pending or has failed.
     */
    public Set<UnregisteredSubscription> getUnregisteredSubscriptions() {
        return subscriptionRepository.getUnregisteredSubscriptions();
    }

    /**
     * Unlike registerSubscription, here the listener may be null and is checked before each call.
     * NetworkUnavailableException leads to onNetworkUnavailable without running the task. Any
     * other exception is not caught here and propagates out of call().
     */
    public Future<Void> syncSubscription(final Subscription subscription, final SyncSubscriptionListener listener) {
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    // The connectivity check comes first, so with no network no sync request is
                    // attempted.
                    connectionMonitor.ensureNetworkConnected();
                    new SyncSubscriptionTask(context, subscription, new SyncCallback() {
                        @Override
                        public void onSuccess(Subscription subscription) {
                            KLog.d(this, "KIWI_SDK", "Subscription was successfully synchronized! Subscription={0}", subscription);
                            if (listener != null) {
                                try {
                                    listener.onSuccess(subscription);
                                } catch (Exception e) {
                                    KLog.e(this, "KIWI_SDK", "Error executing listener on syncSubscription. message={0}", e.getMessage(), e);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            KLog.d(this, "KIWI_SDK", "Subscription was NOT successfully synchronized!");
                            if (listener != null) {
                                try {
                                    listener.onError();
                                } catch (Exception e) {
                                    KLog.e(this, "KIWI_SDK", "Error executing listener on syncSubscription. message={0}", e.getMessage(), e);
                                }
                            }
                        }
                    }).run();
                } catch (NetworkUnavailableException nue) {
                    KLog.d(this, "KIWI_SDK", "Device is not connected to the internet! Sync subscription will NOT be performed.");
                    if (listener != null) {
                        try {
                            listener.onNetworkUnavailable();
                        } catch (Exception e) {
                            KLog.e(this, "KIWI_SDK", "Error executing listener on syncSubscription. message={0}", e.getMessage(), e);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Checks if the user has any active or trial subscription.
     *
     * @return returns true if there are any active or trial subscription, false otherwise.
     */
    public boolean hasActiveSubscription() {
        // A null set from ProfileStore gives false. The loop stops at the first ACTIVE or TRIAL
        // subscription. For example, a set with one EXPIRED and one TRIAL entry gives true.
        final Set<Subscription> subscriptions = userManager.getSubscriptions();
        if(subscriptions != null) {
            for(Subscription subscription : subscriptions) {
                if(subscription.getSubscriptionStatus() == SubscriptionStatus.ACTIVE
                        || subscription.getSubscriptionStatus() == SubscriptionStatus.TRIAL) {
                    return true;
                }
            }
        }

        return false;
    }
}
