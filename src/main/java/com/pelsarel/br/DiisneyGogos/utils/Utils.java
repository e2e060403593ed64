package com.pelsarel.br.DiisneyGogos.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class Utils {

    /**
     * The integer resource with this name, or the one with defaultResId when there is none.
     */
    public static Integer getIntByName(Context context, String resName, int defaultResId) {
        Resources resources = context.getResources();
        return resources.getInteger(getIdentifier(context, resName, "integer", defaultResId));
    }

    /**
     * The string resource with this name (styled text kept), or the one with defaultResId when
     * there is none.
     */
    public static CharSequence getStringByName(Context context, String resName, int defaultResId) {
        return context.getResources().getText(getIdentifier(context, resName, "string", defaultResId));
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static int getIdentifier(Context context, String resName, String type, int defaultResId) {
        int id = context.getResources().getIdentifier(resName, type, context.getPackageName());
        return id != 0 ? id : defaultResId;
    }
}
