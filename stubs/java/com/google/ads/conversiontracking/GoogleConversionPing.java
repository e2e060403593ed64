// Stand-in for Google's conversion ping: remarketing pings go to the device log instead of the service.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class GoogleConversionPing {

    public static void recordRemarketingPing(Context context, String conversionId, String label, String screenName,
            Map<String, Object> customParameters) {
        Log.d("GoogleConversionPing", conversionId + " " + label + " " + screenName);
    }
}
