package com.drabeza.kiwi.sdk.push.util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands push messages to the app: its launch activity is started with the push extras, which it
 * reads from its intent (e.g. "diasgratis", "mov").
 */
public class PushUtil {

    public static void dispatchToApp(Context context, Intent intent) {
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        appIntent.putExtras(intent);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }

    public static void handleNotificationOpen(Context context, Intent intent) {
        dispatchToApp(context, intent);
    }
}
