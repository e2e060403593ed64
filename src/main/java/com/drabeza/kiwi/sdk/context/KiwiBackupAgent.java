/*
 * Registers the "kiwi_remote_preferences" file with Android's backup framework through
 * SharedPreferencesBackupHelper, so the platform saves and restores it; restores are logged, then
 * handled by the superclass.
 */
package com.drabeza.kiwi.sdk.context;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.IOException;

/**
 * <p>Class responsible for backing up the "kiwi_remote_preferences" SharedPreferences.</p>
 */
public class KiwiBackupAgent extends BackupAgentHelper {

    public static final String TAG = "KIWI_SDK";

    @Override
    public void onCreate() {
        try {
            // The same string serves as the helper key and the preferences file name; a failure is
            // only logged, leaving the agent without this helper.
            addHelper("kiwi_remote_preferences", new SharedPreferencesBackupHelper(this, "kiwi_remote_preferences"));
        } catch (Exception e) {
            KLog.e(this, TAG, "BackupAgentHelper - addHelper FAILED! message={0}", e.getMessage(), e);
        }

    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        KLog.d(this, TAG, "Received a restore operation!");
        // Delegating lets the registered helper write the restored values back into the
        // preferences file.
        super.onRestore(data, appVersionCode, newState);
    }
}
