// Stand-in for the Mixpanel bridge MixPanelAndroidPlugin: its start, properties and events go to the device log
// instead of the service.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

/**
 * Nothing is stored: RegisterSuperPropertiesOnce writes a log line on every call, and
 * ResetMixPanelExtraProperties and Flush have empty bodies.
 */
public class MixPanelAndroidPlugin {

    private static final String TAG = "MixPanel";

    public static void Initialize(Context context, String token) {
        Log.d(TAG, "Initialize " + token);
    }

    public static void RegisterSuperPropertiesOnce(String superProperties) {
        Log.d(TAG, "RegisterSuperPropertiesOnce " + superProperties);
    }

    public static void RegisterSuperProperties(String superProperties) {
        Log.d(TAG, "RegisterSuperProperties " + superProperties);
    }

    public static void RegisterMixPanelExtraProperties(String extraProperties) {
        Log.d(TAG, "RegisterMixPanelExtraProperties " + extraProperties);
    }

    public static void ResetMixPanelExtraProperties() {
    }

    public static void Track(String event, String value) {
        Log.d(TAG, "Track " + event + " " + value);
    }

    public static void Flush() {
    }
}
