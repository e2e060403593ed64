/*
 * Runs an HTTP request task only after checking that the device has network, and always returns a
 * value: the task's result on success, otherwise the caller's default.
 */
package com.drabeza.kiwi.sdk.util.http;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.system.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.concurrent.Callable;

@Keep
public class HttpRequestExecutor {

    public static <T> T postRequest(String requestName,
                                      Context context,
                                      T defaultReturnValue,
                                      Callable<T> task) {
        // Starts as the default so every failure path returns it unchanged.
        T result = defaultReturnValue;
        try {
            SystemCheck systemCheck = new SystemCheck(context);
            // When this throws NetworkUnavailableException the task is never called.
            systemCheck.ensureNetworkConnected();

            KLog.d(HttpRequestExecutor.class, "KIWI_SDK", "Executing {0} http request", requestName);
            result = task.call();
        } catch (NetworkUnavailableException e) {
            // Having no network is an expected state, so it is logged at debug level, not as an
            // error.
            KLog.d(HttpRequestExecutor.class, "KIWI_SDK", "Device is not connected to the internet. The request {0} will not be performed now.", requestName);
        } catch (Exception e) {
            // Any other exception from the check or the task is logged with its stack trace and
            // swallowed.
            KLog.e(HttpRequestExecutor.class, "KIWI_SDK", "Error trying execute the request {0}. message={1}", requestName, e.getMessage(), e);
        }
        return result;

    }
}
