/*
 * Checks a promocode against the remote API and reports the outcome through a
 * PromocodeValidateListener. validate runs on AsyncExecutor: it builds a PromocodeRequest from the
 * code, the device's app install id and the current user id, and posts it through
 * sendValidateRequest. It then parses the JSON body into PromocodeResponse. The listener receives
 * exactly one of onSuccess, onInvalid or onError unless the listener itself throws. One instance
 * is created lazily with the application context and holds the config, device and user singletons
 * plus a reusable response unmarshaller.
 */
package com.drabeza.kiwi.sdk.promocode;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.PromocodeValidateListener;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.promocode.model.PromocodeRequest;
import com.drabeza.kiwi.sdk.promocode.model.PromocodeResponse;
import com.drabeza.kiwi.sdk.sync.buffer.model.UpdateFailedException;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpException;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Validator of product promocodes
 *
 */
public class PromocodeValidator {

    private static PromocodeValidator instance;
    private final Context context;
    
    private final SdkConfig configManager;
    private DeviceInfo deviceContext;
    private final UserIdentityManager userContext;

    private ResponseBodyUnmarshaller<PromocodeResponse> responseUnmarshaller;

    public PromocodeValidator(Context context) {
        this.context = context;
        this.configManager = SdkConfig.getInstance(context);
        this.deviceContext = DeviceInfo.getInstance(context);
        this.userContext = UserIdentityManager.getInstance(context);
        // The unmarshaller is built once here and reused for every validation response.
        this.responseUnmarshaller = new JsonBodyUnmarshaller<>(PromocodeResponse.class);
    }

    /**
     * The first call fixes the instance, and the Context passed on later calls is ignored.
     */
    public static PromocodeValidator getInstance(Context context) {
        if (instance == null) {
            instance = new PromocodeValidator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Validate the provided promocode against Kiwi API
     *
     * The listener will be called upon request completion:
     * - onSuccess with the applicationData (if any) when the promocode is valid
     * - onInvalid when the promocode is not valid
     * - onError when the validation could not be completed
     */
    public void validate(final String promocode, final PromocodeValidateListener listener) {

        AsyncExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // The install id and user id are read when each validation runs, so a user
                    // change between calls is reflected in the next request.
                    Response response = sendValidateRequest(
                            new PromocodeRequest()
                                .withPromocode(promocode)
                                .withAppInstallId(deviceContext.getAppInstallId())
                                .withUserId(userContext.getUserId()));

                    // A non-successful status becomes an HttpException, which the outer catch
                    // turns into onError. For example, a 500 response never reaches the parsing
                    // step.
                    if (!response.isSuccessful()) {
                        throw new HttpException("Error validating promocode. Http[Status=" + response.code() +"]");
                    }

                    KLog.d(this, "KIWI_SDK", "Validate promocode request returned status ok.");
                    PromocodeResponse parsedResponse = response.body().asCustom(responseUnmarshaller);

                    // This inner try keeps an exception thrown by onSuccess or onInvalid from
                    // reaching the outer catch. Without it, a failing listener would also be sent
                    // onError for a request that had completed.
                    try {

                        // A missing "valid" value is treated as invalid. For example, a body with
                        // valid null, or with no valid field, leads to onInvalid rather than
                        // onError.
                        if (parsedResponse.getValid() != null && parsedResponse.getValid()) {
                            KLog.d(this, "KIWI_SDK", "Promocode was recognized as valid. ApplicationData=\"{0}\"!", parsedResponse.getApplicationData());
                            listener.onSuccess(parsedResponse.getApplicationData());
                        }
                        else {
                            KLog.d(this, "KIWI_SDK", "Promocode was recognized as invalid!");
                            listener.onInvalid();
                        }

                    }
                    catch (Exception e) {
                        KLog.e(this, "KIWI_SDK", "Error executing listener on validatePromocode. message={0}", e.getMessage(), e);
                    }
                }
                catch (Exception e) {

                    // This catches request failures, non-successful statuses and parsing errors
                    // alike. The promocode and the exception message are both logged.
                    KLog.e(this, "KIWI_SDK", "Error while validating promocode=\"{0}\". message={1}", promocode, e.getMessage(), e);

                    // onError is wrapped so that an exception from the listener is logged and does
                    // not escape the executor's Runnable.
                    try {
                        // Try to notify listener
                        listener.onError();
                    }
                    catch (Exception e2) {
                        KLog.e(this, "KIWI_SDK", "Error executing listener on validatePromocode. message={0}", e2.getMessage(), e2);
                    }
                }
            }
        });

    }

    /**
     * The promocode, app install id and user id travel as URL query parameters on a POST with an
     * empty body. The application key from SdkConfig is sent as a header, and the endpoint URL
     * comes from configManager.buildUrl.
     */
    private Response sendValidateRequest(PromocodeRequest request) throws UpdateFailedException {

        return new Request("validate-promocode",
                new BasicUrlBuilder(configManager.buildUrl(ApiEndpoint.VALIDATE_PROMOCODE))
                    .addQueryParameter("promocode", request.getPromocode())
                    .addQueryParameter("app_install_id", request.getAppInstallId())
                    .addQueryParameter("user_id", request.getUserId())
                    .build())
                .withHeaders(Headers.create()
                        .withApplicationKey(configManager.getApplicationKey()))
                .doPost(new BasicRequestHandler());
    }
}
