/*
 * Refreshes one already registered subscription from the backend and stores the server's copy
 * locally. The run method sends a gzip-compressed JSON request holding the user id, install id and
 * subscription id to the sync endpoint, and it waits for the Response. A successful response is
 * parsed in handleSyncResponse, which rejects a missing body or missing subscription. Then
 * storeSyncedSubscription replaces the matching entry in ProfileStore's set and calls onSuccess.
 * Non-2xx responses and exceptions all end in onFailure, which carries no detail.
 */
package com.drabeza.kiwi.sdk.billing;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.billing.model.SubscriptionSyncException;
import com.drabeza.kiwi.sdk.billing.model.SyncCallback;
import com.drabeza.kiwi.sdk.billing.model.SyncSubscriptionRequest;
import com.drabeza.kiwi.sdk.billing.model.SyncSubscriptionResponse;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpException;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.ResponseBody;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Set;

public class SyncSubscriptionTask implements Runnable {

    /**
     * Local subscription to refresh; only its id is sent, and its other fields appear only in log
     * lines.
     */
    private final Subscription subscription;
    private final SyncCallback syncCallback;

    private final ProfileStore userStore;
    private final UserIdentityManager userContext;
    private final DeviceInfo deviceContext;
    private final SdkConfig configContext;

    private final RequestBodyMarshaller<SyncSubscriptionRequest> requestMarshaller;
    private final ResponseBodyUnmarshaller<SyncSubscriptionResponse> responseUnmarshaller;

    public SyncSubscriptionTask(final Context context,
                                final Subscription subscription,
                                final SyncCallback syncCallback) {
        this.subscription = subscription;
        this.syncCallback = syncCallback;

        // Shared per-context instances, resolved once when the task is constructed.
        userStore = ProfileStore.getInstance(context);
        userContext = UserIdentityManager.getInstance(context);
        deviceContext = DeviceInfo.getInstance(context);
        configContext = SdkConfig.getInstance(context);

        requestMarshaller = new JsonBodyMarshaller<>();
        responseUnmarshaller = new JsonBodyUnmarshaller<>(SyncSubscriptionResponse.class);
    }

    @Override
    public void run() {
        try {
            // The body identifies the subscription by its server id alone, plus the user and
            // install that ask for it.
            SyncSubscriptionRequest requestBody = new SyncSubscriptionRequest()
                    .withUserId(userContext.getUserId())
                    .withAppInstallId(deviceContext.getAppInstallId())
                    .withSubscriptionId(subscription.getId());

            // The call is synchronous, so run blocks its thread until the response or an exception
            // arrives.
            Response result = sendSyncRequest(requestBody);

            // Only a successful status goes on to parsing; any other code is logged and reported
            // as a plain failure.
            if (result.isSuccessful()) {
                handleSyncResponse(result.body());

                KLog.d(this, "KIWI_SDK", "Subscription [id={0}, sku={1}, externalTransactionId={2}] was synchronized on remote successfully.",
                        subscription.getId(), subscription.getSku(), subscription.getExternalTransactionId());
            } else {
                KLog.d(this, "KIWI_SDK", "Subscription [id={0}, sku={1}, externalTransactionId={2}] was NOT synced on remote due an error on request. status={3}.",
                        subscription.getId(), subscription.getSku(), subscription.getExternalTransactionId(), result.code());

                syncCallback.onFailure();
            }
        } catch (Exception e) {
            // The catch turns any exception, including the SubscriptionSyncException thrown during
            // parsing, into onFailure.
            syncCallback.onFailure();

            KLog.e(this, "KIWI_SDK", "Error trying sync subscription [id={0}, sku={1}, externalTransactionId={2}]. message={3}",
                    subscription.getId(), subscription.getSku(), subscription.getExternalTransactionId(), e.getMessage(), e);
        }
    }

    /**
     * Validates and stores the parsed response; every exception inside is rethrown as
     * SubscriptionSyncException, so run sees a single failure type whose message holds the
     * original message.
     */
    private void handleSyncResponse(final ResponseBody responseBody) throws SubscriptionSyncException {

        try {
            SyncSubscriptionResponse response = responseBody.asCustom(responseUnmarshaller);
            if (response == null) {
                throw new HttpException("Inconsistent state - sync subscription successfully but response was unsuccessfully parsed!");
            }

            KLog.d(this, "KIWI_SDK", "handlingSuccess {0}", response);

            // Unlike registration, a parsed response without a subscription is an error here,
            // because there would be nothing to store.
            if (response.getSubscription() == null) {
                throw new HttpException("Inconsistent state - sync subscription successfully but response was does not contains the subscription!");
            }

            storeSyncedSubscription(response);

        } catch (Exception e) {
            throw new SubscriptionSyncException("Error occur trying handle sync subscription success. message=" + e.getMessage());
        }
    }

    /**
     * Replaces the stored copy of the subscription with the server's version and notifies the
     * caller only after the set has been saved.
     */
    private void storeSyncedSubscription(final SyncSubscriptionResponse response) {
        Subscription subscription = response.getSubscription();
        Set<Subscription> subscriptions = userStore.getSubscriptions();
        // Removal comes first because Set.add would keep the old equal element instead of the
        // server's newer one.
        if (subscriptions.contains(subscription)) {
            subscriptions.remove(subscription);
        }
        subscriptions.add(subscription);

        userStore.saveSubscriptions(subscriptions);

        KLog.d(this, "KIWI_SDK", "New subscription stored locally successfully! {0}", subscription);

        syncCallback.onSuccess(subscription);
    }

    /**
     * Builds the POST to the sync endpoint with the application key header; BasicRequestHandler
     * lets doPost hand the Response back to the caller.
     */
    private Response sendSyncRequest(final SyncSubscriptionRequest request) {
        return new Request("sync-subscription",
                new BasicUrlBuilder(configContext.buildUrl(ApiEndpoint.SYNC_SUBSCRIPTION)).build())
                .withBody(request, requestMarshaller, CompressPolicy.GZIP_IF_BETTER)
                .withHeaders(Headers.create()
                        .withApplicationKey(configContext.getApplicationKey())
                ).doPost(new BasicRequestHandler());
    }
}
