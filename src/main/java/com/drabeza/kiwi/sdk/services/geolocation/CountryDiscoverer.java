package com.drabeza.kiwi.sdk.services.geolocation;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.services.geolocation.model.DiscoverCountryRequest;
import com.drabeza.kiwi.sdk.services.geolocation.model.GeolocationResponse;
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

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class CountryDiscoverer {

    private final SdkConfig configManager;
    private ResponseBodyUnmarshaller<GeolocationResponse> geolocationUnmarshaller;
    private final Context context;

    private static CountryDiscoverer instance;

    public CountryDiscoverer(Context context) {
        this.context = context;
        this.configManager = SdkConfig.getInstance(context);
        this.geolocationUnmarshaller = new JsonBodyUnmarshaller<GeolocationResponse>(GeolocationResponse.class);
    }

    /**
     * Lazily created single instance that holds the application context, so the caller's Activity
     * is not retained.
     */
    public static CountryDiscoverer getInstance(Context context) {
        if (instance == null) {
            instance = new CountryDiscoverer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the lookup on AsyncExecutor, and exceptions are reported through the listener rather
     * than the Future, which completes with null. The listener is called on the executor thread.
     */
    public Future<Void> discoverCountry(final String ipAddress, final DiscoverGeolocationListener listener) {
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return discover();
            }

            public Void discover() {
                try {
                    Response response = requestCountry(new DiscoverCountryRequest()
                            .withIpAddress(ipAddress));

                    if (response.isSuccessful()) {
                        KLog.d(this, "KIWI_SDK",
                                "Country discovered successfully.");

                        final GeolocationResponse geolocationResponse = response.body()
                                .asCustom(geolocationUnmarshaller);
                        // Listener failures are caught here so an exception thrown by onSuccess
                        // does not reach the outer handler and also trigger onError.
                        try {
                            listener.onSuccess(
                                    geolocationResponse.getGeolocation(),
                                    geolocationResponse.getIpAddress());
                        } catch (Exception e) {
                            KLog.e(this, "KIWI_SDK",
                                    "Error executing listener on discoverCountry. message={0}", e.getMessage(), e);
                        }

                    } else {
                        // An unsuccessful response becomes an exception so it takes the same error
                        // path below and ends in onError.
                        throw new HttpException("Error discovering country. Http["
                                + "Status=" + response.code() + "]");
                    }
                } catch (Exception e) {
                    // Any failure in the request or in parsing ends here, and the listener gets
                    // onError with no cause.
                    KLog.e(this, "KIWI_SDK",
                            "Error while discovering country for ip=\"{0}\". message={1}",
                            ipAddress, e.getMessage(), e);
                    try {
                        listener.onError();
                    } catch (Exception e2) {
                        KLog.e(this, "KIWI_SDK",
                                "Error executing listener on discoverCountry. message={0}", e2.getMessage(), e2);
                    }

                }
                return null;
            }

            // POSTs to the DISCOVER_COUNTRY endpoint with the IP as the ip_address query
            // parameter, not in the body, and sends the application key as a header.
            private Response requestCountry(DiscoverCountryRequest request) throws UpdateFailedException {
                return new Request(
                        "discover-country",
                        new BasicUrlBuilder(configManager
                                .buildUrl(ApiEndpoint.DISCOVER_COUNTRY))
                                .addQueryParameter("ip_address", request.getIpAddress())
                                .build()
                )
                        .withHeaders(Headers
                                .create()
                                .withApplicationKey(configManager.getApplicationKey()))
                        .doPost(new BasicRequestHandler());
            }
        });
    }

}
