/*
 * Replaces saving of private settings with a logged warning, so saveInBackground stores nothing.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.log.KLog;

public class InvalidPrivateSettings extends PrivateSettings {

    @Override
    public void saveInBackground() {
        KLog.w(this, "KIWI_SDK", "Invalid PrivateSettings! Please, review the kiwiSDK use.");
    }
}
