/*
 * Overrides shared-settings saving so that it only logs a warning and stores nothing.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.log.KLog;

public class InvalidSharedSettings extends SharedSettings {

    @Override
    public void saveInBackground() {
        KLog.w(this, "KIWI_SDK", "Invalid SharedSettings! Please, review the kiwiSDK use.");
    }
}
