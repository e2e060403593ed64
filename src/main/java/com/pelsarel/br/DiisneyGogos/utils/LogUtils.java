package com.pelsarel.br.DiisneyGogos.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger. The tag is the calling context's class name, or TAG when there is none.
 */
public class LogUtils {

    public static final String TAG = "DiisneyGogos";

    public static void i(Context context, String message) {
        Log.i(tag(context), message);
    }

    public static void d(Context context, String message) {
        Log.d(tag(context), message);
    }

    public static void e(Context context, String message, Throwable error) {
        Log.e(tag(context), message, error);
    }

    public static void DebugLog(String message) {
        DebugLog(TAG, message);
    }

    public static void DebugLog(String tag, String message) {
        Log.d(tag, message);
    }

    private static String tag(Context context) {
        return context == null ? TAG : context.getClass().getSimpleName();
    }
}
