package com.drabeza.kiwi.sdk.api;

import android.content.Context;

/**
 * Builds the {@link KiwiSDK}: {@code KiwiSDKBuilder.create().withContext(context).build()}.
 */
public class KiwiSDKBuilder {

    private Context context;

    public static KiwiSDKBuilder create() {
        return new KiwiSDKBuilder();
    }

    public KiwiSDKBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Starts the SDK: the install and the sync buffer are set going in the background.
     */
    public KiwiSDK build() {
        return new KiwiSDK(context.getApplicationContext());
    }
}
