/*
 * Wraps two private SharedPreferences files: a remote one holding the user id, whose changes are
 * reported to a KiwiSettingsBackup listener, and a local one holding install state and other
 * device values. Keys are the enum constant names, with a "_last" suffix for the previous-value
 * variants, so renaming a constant orphans data already stored. restoreOldUserId moves a user id
 * from an older shared database into the remote file, after which isUserIdentified reports true.
 */
package com.drabeza.kiwi.sdk.user.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.util.backup.KiwiSettingsBackup;
import com.drabeza.kiwi.sdk.util.database.SharedDatabaseHelper;
import com.drabeza.kiwi.sdk.util.log.KLog;

public class UserPreferences {

    public enum RemoteKey {
        USER_ID
    }

    public enum LocalKey {
        IS_INSTALLED,
        PUSH_TOKEN,
        ADVERTISING_ID,
        ANDROID_ID,
        IMEI,
        USER_INFO,
        SUBSCRIPTIONS,
        SCENARIO,
        SHARED_SETTINGS,
        PRIVATE_SETTINGS
    }


    private final Context context;
    private final SharedPreferences remotePreferences;
    private final SharedPreferences localPreferences;
    // Held here, since the preferences keep their listeners only weakly.
    private final KiwiSettingsBackup settingsBackup;

    public UserPreferences(Context context) {
        this.context = context;

        // Only writes to this file reach the backup listener; localPreferences below has no
        // listener registered.
        this.remotePreferences = context.getSharedPreferences("kiwi_remote_preferences", Context.MODE_PRIVATE);
        this.settingsBackup = new KiwiSettingsBackup(context);
        this.remotePreferences.registerOnSharedPreferenceChangeListener(settingsBackup);

        this.localPreferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public boolean restoreOldUserId() {

        KLog.d(this, "KIWI_SDK", "[user] restoreOldUserId");

        try {
            SharedDatabaseHelper sharedDatabaseHandler = SharedDatabaseHelper.getInstance(context);
            //Is the user data in the old database?
            String oldUserId = sharedDatabaseHandler.getUserId();

            if (oldUserId != null) {
                KLog.d(this, "KIWI_SDK", "[user] oldUserId recovered.");

                // The id is saved before the old database is deleted, so if deleteDatabase throws,
                // the id is already stored but the method still returns false.
                this.putRemoteValue(RemoteKey.USER_ID, oldUserId);
                sharedDatabaseHandler.deleteDatabase();

                KLog.d(this, "KIWI_SDK", "[user] user was identified with id: {0}", oldUserId);
                return true;
            }
        } catch (Exception e) {
            // Any exception from the lookup or the migration is logged and reported as false
            // rather than thrown.
            KLog.e(this, "KIWI_SDK", "FAILED to get old user id from SharedDatabaseHandler! message={0}", e.getMessage(), e);
        }

        return false;
    }

    public boolean isUserIdentified() {
        // Any stored string counts, including an empty one.
        boolean isUserIdentified = this.getRemoteValue(RemoteKey.USER_ID) != null;
        KLog.d(this, "KIWI_SDK", "[user] isUserIdentified? {0}", isUserIdentified);
        return isUserIdentified;
    }

    public boolean markInstalled() {
        // apply() updates the in-memory value at once and writes to disk asynchronously, so
        // isInstalled sees true immediately.
        this.localPreferences.edit().putBoolean(LocalKey.IS_INSTALLED.name(), true).apply();
        return true;
    }

    public boolean isInstalled() {
        return this.localPreferences.getBoolean(LocalKey.IS_INSTALLED.name(), false);
    }

    public String getLocalValue(final LocalKey key) {
        return localPreferences.getString(key.name(), null);
    }

    public String getLocalLastValue(final LocalKey key) {
        return localPreferences.getString(key.name() + "_last", null);
    }

    /**
     * A null value is ignored rather than removing the key, so this method cannot clear a stored
     * value; the other put methods below behave the same way.
     */
    public void putLocalValue(final LocalKey key, final String value) {
        if (value != null) {
            localPreferences.edit().putString(key.name(), value).apply();
        }
    }

    public void putLocalLastValue(final LocalKey key, final String value) {
        if (value != null) {
            localPreferences.edit().putString(key.name() + "_last", value).apply();
        }
    }

    public String getRemoteValue(final RemoteKey key) {
        return remotePreferences.getString(key.name(), null);
    }

    public void putRemoteValue(final RemoteKey key, final String value) {
        if (value != null) {
            remotePreferences.edit().putString(key.name(), value).apply();
        }
    }

    public void putRemoteLastValue(final RemoteKey key, final String value) {
        if (value != null) {
            remotePreferences.edit().putString(key.name() + "_last", value).apply();
        }
    }
}
