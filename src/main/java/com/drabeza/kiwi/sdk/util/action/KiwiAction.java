/*
 * Builds broadcast action strings scoped to the app: each constant's action is the context's
 * package name, a dot, and the constant name.
 */
package com.drabeza.kiwi.sdk.util.action;

import android.content.Context;

import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

@KeepClassMemberNames
public enum KiwiAction {

    KIWI_INSTALL_SUCCESS,
    KIWI_NOTIFICATION_EVENT;

    public String getAction(Context context) {
        // For a package named p, KIWI_NOTIFICATION_EVENT yields "p.KIWI_NOTIFICATION_EVENT".
        return context.getPackageName() + "." + this.name();
    }
}
