package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.services.geolocation.CountryDiscoverer;

import java.util.concurrent.Future;

/**
 * The services part of {@link KiwiSDK}.
 */
public class KiwiServices {

    private final Context context;

    KiwiServices(Context context) {
        this.context = context;
    }

    /**
     * Asks the Kiwi API for the country of the device's own address (no address is sent).
     */
    public Future<Void> discoverCurrentCountry(DiscoverGeolocationListener listener) {
        return CountryDiscoverer.getInstance(context).discoverCountry(null, listener);
    }
}
