package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UnregisteredSubscription;
import com.drabeza.kiwi.sdk.billing.RegisterSubscriptionTask;
import com.drabeza.kiwi.sdk.billing.model.OperationStatus;
import com.drabeza.kiwi.sdk.billing.model.RegisterCallback;
import com.drabeza.kiwi.sdk.billing.repository.UnregisteredSubscriptionStore;
import com.drabeza.kiwi.sdk.context.system.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the {@link UnregisteredSubscription}s from {@link UnregisteredSubscriptionStore}
 *  and tries to register each of them on KIWI Services with {@link RegisterSubscriptionTask}.
 *  
 * The following rules apply (in this order):
 * 
 * 1) The user instance must be installed in order to proceed
 * 2) The device must be connected to the internet to run register
 */
public class SubscriptionRegisterHandler implements BufferHandler {

	/** Managed object with user information */
	private UserManager userContext;

	/** System state checks */
	private SystemCheck systemInfo;

	/** Android application context */
	private Context context;

	/** Storage for the subscriptions not registered yet */
	private UnregisteredSubscriptionStore subscriptionRepository;

	@Override
	public void initialize(Context context) {
		// initialize attributes
		this.context = context;
		this.userContext = UserManager.getInstance(context);
		this.systemInfo = new SystemCheck(context);
		this.subscriptionRepository = new UnregisteredSubscriptionStore(context);
	}

	/**
	 * The checks run in a fixed order. A user who is not installed ends with false and the store
	 * is untouched. No network throws NetworkUnavailableException, which is logged and also gives
	 * false.
	 */
	@Override
	public boolean sync(Map<String, String> command) {
		KLog.d(this, "KIWI_SDK", "Register Subscription starting...");

		try {
			if (!this.userContext.isInstalled()) {
				KLog.d(this,
						"KIWI_SDK",
						"User is not installed yet! The registerAsync of subscription will be performed later!");
			} else {
				// verify if exists internet connection to allowed register
				this.systemInfo.ensureNetworkConnected();

				// retrieve all unregistered subscriptions
				Set<UnregisteredSubscription> unregistreds = this.subscriptionRepository
						.getUnregisteredSubscriptions();

				// With nothing stored, the result is true and no network request is attempted.
				if (unregistreds == null || unregistreds.isEmpty()) {
					KLog.w(this,
							"KIWI_SDK",
							"No subscription was found to registerAsync! The syncBuffer handle will finish with success.");
					return true;
				}

				// stores all not registereds subscriptions
				Set<UnregisteredSubscription> notRegistereds = new HashSet<UnregisteredSubscription>();

				// try register all subscriptions and store all thats do not
				// registereds
				for (UnregisteredSubscription subscription : unregistreds) {
					// A fresh callback for each subscription keeps one result from leaking into
					// the next.
					RegistrationCallback callback = new RegistrationCallback();

					// run() is invoked on this thread and the callback is read right after it
					// returns. An outcome that was not reported during run() leaves succeeded
					// false, and the subscription is kept.
					new RegisterSubscriptionTask(this.context, subscription,
							callback).run();

					if (!callback.isSucceeded()) {
						notRegistereds.add(subscription);
					}
				}

				// keep in the store only the subscriptions that were not
				// registered
				this.subscriptionRepository
						.setUnregisteredSubscriptions(notRegistereds);

				KLog.d(this,
						"KIWI_SDK",
						"{0} subscriptions were registered successfully!",
						unregistreds.size() - notRegistereds.size());

				// if there are not registereds subscriptions, the operation
				// fails, otherwise all subscriptions were registereds
				if (!notRegistereds.isEmpty()) {
					KLog.d(this,
							"KIWI_SDK",
							"{0}/{1} subscriptions were not registered successfully.",
							notRegistereds.size(), unregistreds.size());
				} else {
					KLog.d(this, "KIWI_SDK",
							"All subscriptions were registered successfully.");
					return true;
				}
			}
		} catch (NetworkUnavailableException e) {
			KLog.d(this, "KIWI_SDK",
					"Device is not connected to the internet! Register subscription will be done later.");
		} catch (Exception e) {
			KLog.e(this, "KIWI_SDK",
					"Error trying send private settings to remote!", e);
		}

		return false;
	}

	/**
	 * Implementation for register callback, stores whether the registration
	 * succeeded
	 * 
	 */
	class RegistrationCallback implements RegisterCallback {

		private boolean succeeded;

		private RegistrationCallback() {
		}

		public boolean isSucceeded() {
			return succeeded;
		}

		@Override
		public void onSuccess(Subscription subscription, OperationStatus status) {
			succeeded = true;
		}

		@Override
		public void onError(OperationStatus status) {
			succeeded = false;
		}

	}

}
