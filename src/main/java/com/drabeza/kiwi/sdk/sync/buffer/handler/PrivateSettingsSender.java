/*
 * Pushes the user's private settings to the server as one JSON POST when the sync buffer runs this
 * handler. initialize must be called first, because sync and sendPrivateSettings use the fields it
 * sets with no null checks. sync returns false until UserManager reports the user as installed.
 * Otherwise it reads the settings map from ProfileStore inside a Callable passed to
 * HttpRequestExecutor.postRequest, and sendPrivateSettings builds and posts the request. The
 * Boolean that postRequest hands back is unboxed as the result of sync.
 */
package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.UpdateFailedException;
import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.model.PrivateSettingsUpdateRequest;
import com.drabeza.kiwi.sdk.util.http.BooleanRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.concurrent.Callable;

public class PrivateSettingsSender implements BufferHandler {

    private RequestBodyMarshaller<PrivateSettingsUpdateRequest> bodyMarshaller;

    private UserManager userState;
    private UserIdentityManager userContext;
    private SdkConfig configContext;
    private Context appContext;

    @Override
    public void initialize(Context appContext) {
        this.appContext = appContext;
        this.userState = UserManager.getInstance(appContext);
        this.userContext = UserIdentityManager.getInstance(appContext);
        this.configContext = SdkConfig.getInstance(appContext);
        this.bodyMarshaller = new JsonBodyMarshaller<>();
    }

    @Override
    public boolean sync(Map<String, String> data) {
        boolean success = false;
        KLog.d(this,  "KIWI_SDK", "Private Settings update starting...");

        // When the user is not installed, no request is built or posted, and sync reports false.
        if (!userState.isInstalled()) {
            KLog.d(this,  "KIWI_SDK", "User is not installed yet! The send of private settings will not be performed!");
            return success;
        }


        // The settings map is read inside the callable, so what gets sent is whatever ProfileStore
        // holds when postRequest invokes it.
        Boolean value = HttpRequestExecutor.postRequest("send-private-settings", appContext, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, PrivateSettings> privateSettings = ProfileStore.getInstance(appContext).getPrivateSettings();
                return sendPrivateSettings(privateSettings);
            }
        });
        success = value.booleanValue();
        return success;
    }

    private boolean sendPrivateSettings(Map<String, PrivateSettings> privateSettings) throws UpdateFailedException {
        // The body pairs the current user id with the whole private settings map, not just entries
        // that changed.
        PrivateSettingsUpdateRequest body = new PrivateSettingsUpdateRequest().withUserId(userContext.getUserId()).withData(privateSettings);
        // The request goes to the UPDATE_PRIVATE_SETTINGS endpoint with the application key
        // header. The JSON body is gzipped per GZIP_IF_BETTER, and BooleanRequestHandler turns the
        // response into the returned flag.
        return new Request("send-private-settings", new BasicUrlBuilder(configContext.buildUrl(ApiEndpoint.UPDATE_PRIVATE_SETTINGS)).build()).withBody(body, bodyMarshaller, CompressPolicy.GZIP_IF_BETTER).withHeaders(Headers.create().withApplicationKey(configContext.getApplicationKey())).doPost(new BooleanRequestHandler()).booleanValue();
    }
}
