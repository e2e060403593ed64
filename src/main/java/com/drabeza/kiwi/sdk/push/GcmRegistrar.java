/*
 * Obtains a GCM registration id by calling the blocking GoogleCloudMessaging.register on the
 * calling thread, retrying after IOExceptions for at most five attempts. The outcome is reported
 * to the PushTokenListener as either onTokenRecovered with the id or onFailure.
 */
package com.drabeza.kiwi.sdk.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.IOException;

/**
 * Class to make all the registration procedures with GCM.
 */
public class GcmRegistrar {

    private static final Integer MAX_RETRIES = 5;

    public static void register(Context context, String senderId, PushTokenListener tokenHandler) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        Integer retriesLeft = MAX_RETRIES;

        String registrationId = null;
        // Only an IOException consumes an attempt, and any other exception propagates to the
        // caller without notifying the listener. For example, five consecutive IOExceptions bring
        // retriesLeft from 5 to 0 and end the loop with registrationId still null. There is no
        // delay between attempts.
        while (registrationId == null && retriesLeft > 0) {
            try {
                registrationId = gcm.register(senderId);
            }
            catch (IOException e) {
                retriesLeft--;
                // The retry messages are logged only when debug logging is enabled for the tag.
                if (Log.isLoggable("KIWI_SDK", Log.DEBUG)) {
                    if(retriesLeft > 0) {
                        KLog.d(GcmRegistrar.class, "KIWI_SDK", "Could not get Gcm registrationId. Will retry more {0} times. message: {1}", retriesLeft, e.getMessage());
                    }
                    else {
                        KLog.d(GcmRegistrar.class, "KIWI_SDK", "Unable to retrieve Gcm registrationId. message: {0}", e.getMessage());
                    }
                }
            }
        }

        // A null, empty or whitespace-only id counts as a failure.
        if (registrationId == null || registrationId.trim().isEmpty()) {
            tokenHandler.onFailure();
        }
        else {
            tokenHandler.onTokenRecovered(registrationId);
        }
    }
}
