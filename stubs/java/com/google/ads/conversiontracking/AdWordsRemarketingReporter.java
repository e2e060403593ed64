// Stand-in for Google's AdWords remarketing reporter: pings go to the device log instead of the service.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String screenName,
            Map<String, Object> customParameters) {
        Log.d("AdWordsRemarketing", conversionId + " " + label + " " + screenName);
    }
}
