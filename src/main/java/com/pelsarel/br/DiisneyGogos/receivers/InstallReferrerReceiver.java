package com.pelsarel.br.DiisneyGogos.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;

/**
 * Keeps the referrer of the store's INSTALL_REFERRER broadcast in the app's preferences under
 * INSTALL_REFERRER_KEY, until the install succeeds and validateKey reports it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    public static final String INSTALL_REFERRER_KEY = "INSTALL_REFERRER_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        LogUtils.i(context, "[InstallReferrerReceiver] referrer: " + referrer);
        if (referrer != null) {
            context.getSharedPreferences(UnityPlayerActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putString(INSTALL_REFERRER_KEY, referrer).commit();
        }
    }

    /**
     * Once the install succeeded: logs the referrer key to Kiwi ("install_referrer") and clears
     * it, so it is reported once. Before the Kiwi SDK is up the key stays for a later success.
     */
    public static void validateKey(Context context, String referrerKey) {
        LogUtils.i(context, "[InstallReferrerReceiver] validateKey: " + referrerKey);
        if (KiwiPlugin.instance().getKiwiSDK() == null) {
            return;
        }
        KiwiPlugin.instance().logEvent("install_referrer", "referrer", referrerKey);
        context.getSharedPreferences(UnityPlayerActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .remove(INSTALL_REFERRER_KEY).commit();
    }
}
