/*
 * Sends the user's current tag set to the server as one JSON POST when the sync buffer runs this
 * handler. initialize must run first, because sync and sendTags use the fields it sets with no
 * null checks. sync returns false until UserManager reports the user as installed. Otherwise,
 * inside a Callable passed to HttpRequestExecutor.postRequest, it reads the UserInfo from
 * ProfileStore and builds a UserTagsRequest with the user id, app install id and tags. sendTags
 * then posts that request. The Boolean that postRequest hands back is unboxed as the result.
 */
package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.model.UserTagsRequest;
import com.drabeza.kiwi.sdk.util.http.BooleanRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

public class TagsSender implements BufferHandler {

    private RequestBodyMarshaller<UserTagsRequest> bodyMarshaller;

    private SystemCheck systemContext;
    private UserManager userState;
    private UserIdentityManager userContext;
    private SdkConfig configContext;
    private DeviceInfo deviceContext;
    private Context appContext;

    @Override
    public void initialize(Context appContext) {
        this.appContext = appContext;
        this.userState = UserManager.getInstance(appContext);
        this.userContext = UserIdentityManager.getInstance(appContext);
        this.deviceContext = DeviceInfo.getInstance(appContext);
        this.configContext = SdkConfig.getInstance(appContext);
        this.systemContext = new SystemCheck(appContext);
        this.bodyMarshaller = new JsonBodyMarshaller<UserTagsRequest>();
    }

    @Override
    public boolean sync(Map<String, String> data) {
        boolean success = false;
        KLog.d(this,  "KIWI_SDK", "Send tags starting...");

        // When the user is not installed, no tags are read or sent, and sync reports false.
        if (!userState.isInstalled()) {
            KLog.d(this,  "KIWI_SDK", "User is not installed yet! The send of tags will not be performed!");
            return success;
        }

        Boolean value = HttpRequestExecutor.postRequest("send-tags-buffer", appContext, false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // UserInfo is read inside the callable, so the tags sent are those ProfileStore
                // holds when postRequest invokes it.
                UserInfo userInfo = ProfileStore.getInstance(appContext).getUserInfo();
                // A null tag set is replaced by an empty set, so the request always carries a tag
                // collection. For example, a user with no tags yields a body whose tags are an
                // empty set.
                UserTagsRequest body = new UserTagsRequest().withUserId(userContext.getUserId()).withAppInstallId(deviceContext.getAppInstallId()).withTags((userInfo.getTags() == null ? Collections.<String> emptySet() : userInfo.getTags()));
                return sendTags(body);
            }
        });

        success = value.booleanValue();
        return success;
    }

    private boolean sendTags(UserTagsRequest body) {
        // The request goes to the SEND_TAGS endpoint with the application key header. The JSON
        // body is gzipped per GZIP_IF_BETTER, and BooleanRequestHandler turns the response into
        // the returned flag.
        return new Request("send-tags", new BasicUrlBuilder(configContext.buildUrl(ApiEndpoint.SEND_TAGS)).build()).withBody(body, bodyMarshaller, CompressPolicy.GZIP_IF_BETTER).withHeaders(Headers.create().withApplicationKey(configContext.getApplicationKey())).doPost(new BooleanRequestHandler()).booleanValue();
    }
}
