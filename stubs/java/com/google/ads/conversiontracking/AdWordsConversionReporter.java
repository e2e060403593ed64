// Stand-in for Google's AdWords conversion tracking: conversions go to the device log instead of
// the service.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        Log.d("AdWordsConversion", conversionId + " " + label + " " + value);
    }
}
