/*
 * Listens for preference changes and, on any key, logs the key and tells Android's BackupManager
 * that the app's data changed. It only acts once it is registered on the SharedPreferences to
 * watch.
 */
package com.drabeza.kiwi.sdk.util.backup;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Asks Android for a backup (run by KiwiBackupAgent) whenever a watched preference changes.
 */
public class KiwiSettingsBackup implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Context context;

    public KiwiSettingsBackup(Context context) {
        this.context = context;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        KLog.d(this, "KIWI_SDK", "Preference {0} changed, requesting backup.", key);
        // A new BackupManager is made per change; dataChanged schedules a backup rather than
        // running one.
        new BackupManager(context).dataChanged();
    }
}
