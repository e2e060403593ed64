/*
 * Sends a Request synchronously through one shared OkHttp client and always returns a Response,
 * never throwing. Invalid requests and blank URLs come back as an unsuccessful empty Response
 * without any network call, and so do timeouts and other errors, while completed calls wrap
 * OkHttp's response whatever its status.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request.Builder;
import com.squareup.okhttp.RequestBody;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Keep
public class KiwiHttpClient {

    /**
     * One client for all calls so connections are pooled; it is configured once, in the static
     * block below.
     */
    private static OkHttpClient client = new OkHttpClient();
    
    static {
    	// Connecting may take up to 5 seconds and each read up to 15 seconds before a
    	// SocketTimeoutException.
    	client.setConnectTimeout(5, TimeUnit.SECONDS);
    	client.setReadTimeout(15, TimeUnit.SECONDS);
    }

    public static Response call(RequestMethod method, Request request) {
        KLog.d(KiwiHttpClient.class, "KIWI_SDK", "Requesting \"{0}\" ({1}) [url={2}, contentType={3}, headers={4}]..."
                , request.getDescription(), method, request.getUrl(), request.getContentType(), request.getHeaders());

        long start = System.currentTimeMillis();
        try {

            // The valid flag is cleared by Request when setting the content type or building the
            // body fails.
            if (!request.valid) {
                KLog.d(KiwiHttpClient.class, "KIWI_SDK", "The request was not built successfully and request \"{0}\" will not be performed.", request.getDescription());
                return new Response();
            }

            // A null, empty or whitespace-only URL is refused before OkHttp would reject it.
            if (request.getUrl() == null || request.getUrl().trim().isEmpty()) {
                KLog.d(KiwiHttpClient.class, "KIWI_SDK", "The url to request was not built successfully and request \"{0}\" will not be performed.", request.getDescription());
                return new Response();
            }

            Builder builder = new Builder().url(request.getUrl());
            RequestBody body = null;

            // With no body set, a GET passes null to the builder and a POST an empty body.
            if (request.body != null) {
                body = RequestBody.create(request.getContentType(), request.body);
            } else if (method == RequestMethod.POST) {
                // OkHttp rejects a null body for POST, so an empty body with no media type is sent
                // instead.
                body = RequestBody.create(null, new byte[0]);
            }

            builder.method(method.name(), body);
            // getHeaders creates an empty Headers when none were set, so this loop never sees
            // null.
            for (Map.Entry<String, String> e : request.getHeaders().toMap().entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }

            // execute() blocks the calling thread until the response headers arrive, so this must
            // run off Android's main thread.
            com.squareup.okhttp.Response okHttpResponse = client.newCall(builder.build()).execute();
            return new Response(okHttpResponse);

        } catch (SocketTimeoutException e) {
            KLog.e(KiwiHttpClient.class, "KIWI_SDK", "SocketTimeout performing http call. Request=\"{0}\", URL={1}, Message={2}"
            		, request.getDescription(), request.getUrl(), e.getMessage());
		} catch (Exception e) {
            KLog.e(KiwiHttpClient.class, "KIWI_SDK", "Error performing http call. Request=\"{0}\", URL={1}, Message={2}"
            		, request.getDescription(), request.getUrl(), e.getMessage(), e);
        } finally {
            // Runs on every path, including the early returns above, so each call logs its
            // duration.
            long now = System.currentTimeMillis();
            KLog.d(KiwiHttpClient.class, "KIWI_SDK", "Http call performed (in {0}ms) for \"{1}\"."
            		, (now - start), request.getDescription());
        }

        // Reached only after one of the exceptions above.
        return new Response();
    }

}
