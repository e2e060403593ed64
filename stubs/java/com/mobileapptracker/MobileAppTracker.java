// Stand-in for MobileAppTracker (HasOffers attribution): installs, updates and actions go to the
// device log instead of the service.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
    }

    public void trackInstall() {
        Log.d(TAG, "trackInstall");
    }

    public void trackUpdate() {
        Log.d(TAG, "trackUpdate");
    }

    public void trackAction(String event, float revenue, String currency) {
        Log.d(TAG, "trackAction " + event + " " + revenue + " " + currency);
    }
}
