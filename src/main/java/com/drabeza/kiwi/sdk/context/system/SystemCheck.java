package com.drabeza.kiwi.sdk.context.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drabeza.kiwi.sdk.context.KiwiBackupAgent;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.UUID;

/**
 * The goal of this class is to make the checks necessary within the Android OS:
 * setup, permissions, network connection and Google Play Services availability.
 */
public class SystemCheck {

    // Installation context from a controller, activity, etc.
    private final Context context;

    public SystemCheck(Context context) {
        this.context = context;
    }

    /**
     * This method will ensure that KiwiSDK is ready to be used, by checking that the
     * applicationKey is a valid UUID and that the INTERNET permission is granted.
     *
     * @return A boolean notifying if kiwi is available to use.
     */
    public boolean validateSetup() {
        // Checks stop at the first failure, so only one problem is logged per call. A missing or
        // blank key makes SdkConfig.getInstance throw before any check runs.
        boolean valid = false;

        SdkConfig config = SdkConfig.getInstance(context);

        if (!isValidUuid(config.getApplicationKey())) {
            KLog.w(this, KiwiBackupAgent.TAG, "ApplicationKey is not a valid UUID or is missing.");
            KLog.i(this, KiwiBackupAgent.TAG, "You can fix this by adding the following line model to your AndroidManifest.xml file:\n" +
                    "<meta-data" +
                    "            android:name=\"com.drabeza.kiwi.sdk.applicationKey\"" +
                    "            android:value=\"YOUR_APPLICATION_KEY\" />");
        } else if (!hasPermission("android.permission.INTERNET")) {
            KLog.i(this, KiwiBackupAgent.TAG, "You can fix this by adding the following line model your AndroidManifest.xml file:\n" +
                    "<uses-permission android:name=\"{0}\" />", "android.permission.INTERNET");
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * <p>Checks whether a permission is granted. Since permission can
     * be technically denied without application requester developer knowledge, this validation
     * can be used to warn about that problem.</p>
     *
     * @param perm Android permission name to be checked.
     * @return An boolean informing if the permission requested was granted to this application.
     */
    public boolean hasPermission(String perm) {
        // Each denied permission is logged as a warning, including permissions that are only
        // probed.
        boolean result = true;
        // Check to see if the permission was granted
        // at installation time.
        if (context.checkCallingOrSelfPermission(perm)
                != PackageManager.PERMISSION_GRANTED) {
            KLog.w(this, KiwiBackupAgent.TAG, "Package does not have permission {0}", perm);
            result = false;
        }

        return result;
    }

    /**
     * <p>Checks if a value matches the pattern of Universal Unique ID.</p>
     *
     * @param uuid Value to check if is an UUID.
     * @return boolean informing if UUID is valid
     */
    private boolean isValidUuid(String uuid) {
        boolean valid = false;

        try {
            // Null or malformed input throws and is caught below, so it counts as invalid.
            UUID parsedUuid = UUID.fromString(uuid);
            if (parsedUuid != null) {
                valid = true;
            }
        } catch (Exception e) {
            KLog.e(this, KiwiBackupAgent.TAG, "Error validating kiwi application key. message={0}", e.getMessage(), e);
        }

        return valid;
    }

    /**
     * <p>This method verifies if device has internet connection on wi-fi or mobile data using Android API.
     * When the state can not be checked the device is assumed to be connected.</p>
     *
     * @throws NetworkUnavailableException Thrown when the device is not connected.
     */
    public void ensureNetworkConnected() throws NetworkUnavailableException {
        try {
            // Without ACCESS_NETWORK_STATE the check is skipped and the device is treated as
            // connected.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                KLog.i(this, KiwiBackupAgent.TAG, "Application can not access network state. KiwiSDK will assume that device is connected!");
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a network type the device lacks. The resulting
            // exception is caught below and the device is treated as connected.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                KLog.d(this, KiwiBackupAgent.TAG, "Device is connected on wi-fi network.");
                return;
            }

            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
                KLog.d(this, KiwiBackupAgent.TAG, "Device is connected on mobile network.");
                return;
            }
        } catch (Exception e) {
            // Any failure while checking counts as connected, so callers go on with the request.
            KLog.w(this, KiwiBackupAgent.TAG, "Could not verify if device is connected. KiwiSDK will assume that device is connected.");
            return;
        }


        // Only wi-fi and mobile are checked; other network types are not looked at, so they reach
        // this line.
        KLog.d(this, KiwiBackupAgent.TAG, "Device is not connected on network.");
        throw new NetworkUnavailableException();
    }

    /**
     * <p>Checks if device is able to deliver push notifications based on Google Play Services.</p>
     *
     * @return An boolean indicating if Google Play Services are available.
     */
    public boolean isGooglePlayServicesAvailable() {
        boolean available = false;

        try {
            int connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

            // Every result other than SUCCESS, such as an update being required, counts as
            // unavailable.
            if (connectionResult == ConnectionResult.SUCCESS) {
                KLog.d(this, KiwiBackupAgent.TAG, "GooglePlayServices is available.");
                available = true;
            } else {
                KLog.d(this, KiwiBackupAgent.TAG, "GooglePlayServices not available. connectionResult='{0}'", connectionResult);
            }
        } catch (Exception e) {
            // An exception during the check also counts as unavailable.
            KLog.e(this, KiwiBackupAgent.TAG, "Error checking if GooglePlayServices are available. message={0}", e.getMessage(), e);
        }

        return available;
    }

}
