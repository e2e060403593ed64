/*
 * Pushes the user's shared settings to the server as one JSON POST when the sync buffer runs this
 * handler. initialize must be called first, because sync and sendSharedSettings use the fields it
 * sets with no null checks. sync returns false until UserManager reports the user as installed.
 * Otherwise it reads the shared settings map from ProfileStore inside a Callable passed to
 * HttpRequestExecutor.postRequest, and sendSharedSettings builds and posts the request. The
 * Boolean that postRequest hands back is unboxed as the result of sync.
 */
package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.UpdateFailedException;
import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.model.SharedSettingsUpdateRequest;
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

public class SharedSettingsSender implements BufferHandler {

    private RequestBodyMarshaller<SharedSettingsUpdateRequest> bodyMarshaller;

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
        this.bodyMarshaller = new JsonBodyMarshaller<SharedSettingsUpdateRequest>();
    }

    @Override
    public boolean sync(Map<String, String> data) {
        boolean success = false;
        KLog.d(this,  "KIWI_SDK", "Shared Settings update starting...");

        // When the user is not installed, no request is built or posted, and sync reports false.
        if (!userState.isInstalled()) {
            KLog.d(this,  "KIWI_SDK", "User is not installed yet! The send of shared settings will not be performed!");
            return success;
        }

        // The settings map is read inside the callable, so what gets sent is whatever ProfileStore
        // holds when postRequest invokes it.
        Boolean value = HttpRequestExecutor.postRequest("send-shared-settings", appContext, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, SharedSettings> sharedSettings = ProfileStore.getInstance(appContext).getSharedSettings();
                return sendSharedSettings(sharedSettings);
            }
        });
        success = value.booleanValue();
        return success;
    }

    private boolean sendSharedSettings(Map<String, SharedSettings> sharedSettings) throws UpdateFailedException {
        // The body pairs the current user id with the whole shared settings map, not just entries
        // that changed.
        SharedSettingsUpdateRequest body = new SharedSettingsUpdateRequest().withUserId(userContext.getUserId()).withData(sharedSettings);
        // The request goes to the UPDATE_SHARED_SETTINGS endpoint with the application key header.
        // The JSON body is gzipped per GZIP_IF_BETTER, and BooleanRequestHandler turns the
        // response into the returned flag.
        return new Request("send-shared-settings", new BasicUrlBuilder(configContext.buildUrl(ApiEndpoint.UPDATE_SHARED_SETTINGS)).build()).withBody(body, bodyMarshaller, CompressPolicy.GZIP_IF_BETTER).withHeaders(Headers.create().withApplicationKey(configContext.getApplicationKey())).doPost(new BooleanRequestHandler()).booleanValue();
    }
}
