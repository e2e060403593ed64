package com.drabeza.kiwi.sdk.appinstall.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.util.TimeUtils;

import java.util.UUID;

/**
 * Values of this app install: its id, install time and scenario id, and the device and app fields
 * last sent to the Kiwi API.
 */
public class AppInstallRepository {

    public enum AppInstallKey {
        APP_INSTALL_ID,
        APP_INSTALLED_AT,
        APP_SCENARIO_ID,
        DEVICE_SYSTEM_NAME,
        DEVICE_SYSTEM_VERSION,
        DEVICE_COUNTRY,
        DEVICE_LANGUAGE,
        DEVICE_TIMEZONE,
        DEVICE_MANUFACTURER,
        DEVICE_MODEL,
        APP_VERSION,
        APP_SDK_VERSION
    }

    private final SharedPreferences preferences;

    public AppInstallRepository(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_app_install_preferences", Context.MODE_PRIVATE);
    }

    public boolean isInitialized() {
        return preferences.contains(AppInstallKey.APP_INSTALL_ID.name());
    }

    /**
     * Creates the app install id and the install time (in seconds).
     */
    public void initialize() {
        preferences.edit()
                .putString(AppInstallKey.APP_INSTALL_ID.name(), UUID.randomUUID().toString())
                .putLong(AppInstallKey.APP_INSTALLED_AT.name(), TimeUtils.currentTimeSeconds())
                .commit();
    }

    public String getString(AppInstallKey key) {
        return preferences.getString(key.name(), null);
    }

    public Long getLong(AppInstallKey key) {
        return preferences.contains(key.name()) ? preferences.getLong(key.name(), 0L) : null;
    }

    /**
     * A null value is ignored and the stored one stays, as in the other preference stores.
     */
    public void putString(AppInstallKey key, String value) {
        if (value != null) {
            preferences.edit().putString(key.name(), value).apply();
        }
    }

    public void putLong(AppInstallKey key, Long value) {
        if (value != null) {
            preferences.edit().putLong(key.name(), value).apply();
        }
    }
}
