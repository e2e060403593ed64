/*
 * Registers or restores one store purchase with the backend on whatever thread runs the task, then
 * reports the outcome through a RegisterCallback. The run method builds a
 * RegisterSubscriptionRequest from the current user id, the app install id and the purchase data.
 * It posts that body gzip-compressed to the register or restore endpoint. On an HTTP success,
 * handleResponse parses the body and branches on the returned OperationStatus. Registered and
 * restored subscriptions are merged into the subscription set kept by ProfileStore before
 * onSuccess fires. Invalid ones are passed to onSuccess without being stored, and every other
 * outcome ends in onError.
 */
package com.drabeza.kiwi.sdk.billing;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UnregisteredSubscription;
import com.drabeza.kiwi.sdk.billing.model.OperationStatus;
import com.drabeza.kiwi.sdk.billing.model.RegisterCallback;
import com.drabeza.kiwi.sdk.billing.model.RegisterSubscriptionRequest;
import com.drabeza.kiwi.sdk.billing.model.RegisterSubscriptionResponse;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpException;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandlerWithoutResult;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.ResponseBody;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Set;

public class RegisterSubscriptionTask implements Runnable {

    /**
     * Purchase not yet known to the backend; its restore flag picks the endpoint and its fields
     * fill the request.
     */
    private final UnregisteredSubscription subscription;
    private final RegisterCallback listener;

    /**
     * Shared per-context instances fetched once in the constructor; the store is read and
     * rewritten on a successful registration.
     */
    private final ProfileStore userStore;
    private final UserIdentityManager userContext;
    private final DeviceInfo deviceContext;
    private final SdkConfig configContext;

    /**
     * JSON codecs for this one request type, created per task rather than shared.
     */
    private final RequestBodyMarshaller<RegisterSubscriptionRequest> requestMarshaller;
    private final ResponseBodyUnmarshaller<RegisterSubscriptionResponse> responseUnmarshaller;

    public RegisterSubscriptionTask(final Context context,
                                    final UnregisteredSubscription subscription,
                                    final RegisterCallback listener) {
        this.listener = listener;
        this.subscription = subscription;

        userStore = ProfileStore.getInstance(context);
        userContext = UserIdentityManager.getInstance(context);
        deviceContext = DeviceInfo.getInstance(context);
        configContext = SdkConfig.getInstance(context);

        requestMarshaller = new JsonBodyMarshaller<>();
        responseUnmarshaller = new JsonBodyUnmarshaller<>(RegisterSubscriptionResponse.class);
    }

    @Override
    public void run() {
        try {
            // Each builder call returns the same request, so the chain yields one fully populated
            // body; a null subscription type or platform throws here and lands in the catch below.
            RegisterSubscriptionRequest requestBody = new RegisterSubscriptionRequest()
                    .withUserId(userContext.getUserId())
                    .withAppInstallId(deviceContext.getAppInstallId())
                    .withSku(subscription.getSku())
                    .withExternalTransactionId(subscription.getExternalTransactionId())
                    .withReceiptData(subscription.getReceiptData())
                    .withSubscriptionType(subscription.getSubscriptionType().getId());

            // A null restore flag counts as false, so only an explicit true sends the purchase to
            // the restore endpoint.
            String urlToUse = (subscription.getShouldBeRestored() != null && subscription.getShouldBeRestored()) ?
                    configContext.buildUrl(ApiEndpoint.RESTORE_SUBSCRIPTION) :
                    configContext.buildUrl(ApiEndpoint.REGISTER_SUBSCRIPTION);

            // The platform id goes in the query string, while the purchase data travels in the
            // JSON body compressed with gzip under GZIP_IF_BETTER.
            new Request("register-subscription",
                    new BasicUrlBuilder(urlToUse)
                            .addQueryParameter("subscription_platform", subscription.getSubscriptionPlatform().getId().toString())
                            .build())
                    .withBody(requestBody, requestMarshaller, CompressPolicy.GZIP_IF_BETTER)
                    .withHeaders(Headers.create()
                            .withApplicationKey(configContext.getApplicationKey())
                    ).doPost(new RequestHandlerWithoutResult() {
                        @Override
                        public void handleSuccess(final Response response) {
                            // Parsing and storing happen before the log line, so the callback has
                            // already fired by the time success is logged.
                            handleResponse(response.body(), listener);
                            KLog.d(this, "KIWI_SDK", "Subscription [sku={0}, externalTransactionId={1}] was registered on remote successfully.",
                                    subscription.getSku(), subscription.getExternalTransactionId());
                        }

                        @Override
                        public void handleError(final Response response) {
                            KLog.d(this, "KIWI_SDK", "Subscription [sku={0}, externalTransactionId={1}] was NOT registered on remote due an error on request. status={2}.",
                                    subscription.getSku(), subscription.getExternalTransactionId(), response.code());

                            // Any non-success HTTP response collapses to UNKNOWN; the status code
                            // reaches only the log.
                            listener.onError(OperationStatus.UNKNOWN);
                        }

                    });
        } catch (Exception e) {
            // Failures while building or sending the request, such as a null platform, are
            // reported to the caller the same way as an HTTP error.
            listener.onError(OperationStatus.UNKNOWN);
            KLog.e(this, "KIWI_SDK", "Error trying register subscription [sku={0}, externalTransactionId={1}]. message={2}",
                    subscription.getSku(), subscription.getExternalTransactionId(), e.getMessage(), e);
        }
    }

    /**
     * Turns a successful HTTP body into a callback result and never lets an exception escape; any
     * parse or storage failure ends in onError(UNKNOWN).
     */
    private void handleResponse(final ResponseBody responseBody, final RegisterCallback listener) {
        try {
            RegisterSubscriptionResponse response = responseBody.asCustom(responseUnmarshaller);
            // A 2xx response whose body does not parse is treated as an error, not as a
            // registration.
            if (response == null) {
                throw new HttpException("Inconsistent state - register subscription successfully but response was unsuccessfully parsed!");
            }

            KLog.d(this, "KIWI_SDK", "handlingSuccess {0}", response);

            // A missing status is mapped to UNKNOWN here so the switch cannot throw on a null
            // enum.
            OperationStatus status = response.getOperationStatus() != null ?
                    response.getOperationStatus() : OperationStatus.UNKNOWN;

            switch (status) {
                case REGISTERED:
                case RESTORED:
                    storeRegisteredSubscription(response);
                    break;
                case INVALID_SUBSCRIPTION:
                    handleInvalidSubscription(response);
                    break;
                // Reached for UNKNOWN, which includes any status id the enum does not know, since
                // OperationStatus.create maps those to UNKNOWN.
                default:
                    listener.onError(response.getOperationStatus());
                    break;
            }

        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Error trying register subscription [sku={0}, externalTransactionId={1}]. message={2}",
                    subscription.getSku(), subscription.getExternalTransactionId(), e.getMessage(), e);

            listener.onError(OperationStatus.UNKNOWN);
        }
    }

    /**
     * The backend judged the purchase invalid; this still counts as a completed call, so onSuccess
     * receives the subscription and status but nothing is stored locally.
     */
    private void handleInvalidSubscription(final RegisterSubscriptionResponse response) {
        Subscription subscription = response.getSubscription();
        KLog.d(this, "KIWI_SDK", "Subscription was recognized as INVALID! {0}",
                subscription);

        listener.onSuccess(subscription, response.getOperationStatus());
    }

    /**
     * Merges the returned subscription into the persisted set and only then tells the caller, so
     * the callback sees the store already updated.
     */
    private void storeRegisteredSubscription(final RegisterSubscriptionResponse response) {
        Subscription subscription = response.getSubscription();
        Set<Subscription> subscriptions = userStore.getSubscriptions();
        // Set.add keeps an existing equal element, so the old entry is removed first to let the
        // server's newer copy replace it.
        if (subscriptions.contains(subscription)) {
            subscriptions.remove(subscription);
        }
        subscriptions.add(subscription);

        // Writes the whole set back in one call rather than storing the single entry.
        userStore.saveSubscriptions(subscriptions);

        KLog.d(this, "KIWI_SDK", "New subscription stored locally successfully! {0}",
                subscription);
        listener.onSuccess(subscription, response.getOperationStatus());
    }
}
