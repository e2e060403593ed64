package com.drabeza.kiwi.sdk.context.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drabeza.kiwi.sdk.context.KiwiBackupAgent;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Arrays;

/**
 * <p>Configuration used by kiwi library. All the setup must come from the requester application configuration
 * by metadata file application tag.</p>
 *
 */
public class SdkConfig {

    public enum SerializationType {JSON, AVRO}

    // Serialization type read from the metadata; AVRO by default.
    private SerializationType serializationType;

    // Kiwi singleton instance.
    private static SdkConfig instance;

    // Bundle initialized with all metadata received on application tag of AndroidManifest.xml file.
    private Bundle metaData;

    // Application configuration given by the application in order to identify on kiwi.
    private String applicationKey;

    // This attribute contains the SenderID used by GCM to send push notifications to this application.
    // It is null when no senderId is configured.
    private String senderId;

    // Enables the sandbox environment. This will affect URL endpoint.
    private boolean sandboxEnabled;

    // Base URL of the API.
    private String endpointUrl;

    // Retry count.
    private int retryCount;

    // Sync interval in minutes (30).
    private Integer syncIntervalMinutes;

    // Buffer interval in minutes, read from the metadata (default: 1).
    private Integer syncBufferIntervalInMinutes;

    // The batch size of each request to be synced.
    private int batchSize;

    // Origin telephone numbers for PinCode set by application developer. This list is optional.
    private String[] pinCodeOriginNumbers;

    /**
     * <p>Default constructor for SdkConfig class.</p>
     *
     * @param context Android context for reading package settings.
     */
    private SdkConfig(Context context) {
        this.readMetaData(context);
    }

    /**
     * <p>Static method to effectively recover a unique application instance to SdkConfig. Important
     * to notice that synchronized here will only prevent concurrent threads to access this method
     * until the first complete the right creation of instance.</p>
     *
     * @param context Android context for reading package settings.
     * @return An unique instance of SdkConfig.
     */
    public synchronized static SdkConfig getInstance(Context context) {
        // The first call fixes the configuration for the whole process; the context passed on
        // later calls is ignored.
        if (instance == null) {
            instance = new SdkConfig(context);
        }

        return instance;
    }

    /**
     * <p>Reads application tag metadata in order to recovery information about Kiwi configuration.</p>
     *
     * @param context Android context for reading package settings.
     */
    private void readMetaData(Context context) {
        String packageName = context.getPackageName();
        try {
            metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            // Applications with no meta-data tags get null here; an empty Bundle lets the lookups
            // below fall back to their defaults and to the key check.
            if (metaData == null) {
                metaData = new Bundle();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own info cannot be found, configuration cannot go on.
            throw new RuntimeException("Can't configure KiwiSDK with package name " + packageName, e);
        }

        applicationKey = metaData.getString("com.drabeza.kiwi.sdk.applicationKey");
        // An absent or whitespace-only key makes construction, and therefore getInstance, throw.
        // Only presence is checked here; the UUID format is checked by SystemCheck.validateSetup.
        if (applicationKey == null || applicationKey.trim().isEmpty()) {
            throw new IllegalArgumentException("The applicationKey can not be empty or null");
        }

        senderId = metaData.getString("com.drabeza.kiwi.sdk.applicationSenderId");
        if (senderId != null && !senderId.trim().isEmpty()) {
            // Every "id:" is removed, e.g. "id:12345" becomes "12345".
            senderId = senderId.replace("id:", "");
        } else {
            // Blank values are turned into null, so callers only need to test for null.
            senderId = null;
            KLog.d(this, KiwiBackupAgent.TAG, "GCM Application Sender ID is not configured and will be ignored.");
        }

        String codes = metaData.getString("com.drabeza.kiwi.sdk.pinCodeOriginNumbers");
        if (codes != null) {
            // Values are not trimmed: "123, 456" gives "123" and " 456", and an empty value gives
            // one empty element.
            pinCodeOriginNumbers = codes.split(",");
        } else {
            pinCodeOriginNumbers = new String[0];
        }
        KLog.d(this, KiwiBackupAgent.TAG, "PinCode origin numbers: {0}", Arrays.toString(pinCodeOriginNumbers));

        // Bundle.getInt returns 1 when the key is absent or not stored as an int.
        syncBufferIntervalInMinutes = metaData.getInt("com.drabeza.kiwi.sdk.syncBufferIntervalInMinutes", 1);
        // Fixed value, not read from the metadata.
        syncIntervalMinutes = 30;

        sandboxEnabled = metaData.getBoolean("com.drabeza.kiwi.sdk.sandboxEnabled", false);
        if (sandboxEnabled) {
            String customEndpoint = metaData.getString("com.drabeza.kiwi.sdk.customEndpoint");
            if (customEndpoint != null && !customEndpoint.trim().isEmpty()) {
                endpointUrl = customEndpoint + "/api/1.0";
            } else {
                endpointUrl = "http://sandbox.api.sdk-backend.example/api/1.0";
            }
        } else {
            endpointUrl = "https://api.sdk-backend.example/api/1.0";
        }

        try {
            // valueOf throws for an absent key (null) and for any name that does not match
            // exactly, including case ("json"); both cases fall back to AVRO.
            serializationType = SerializationType.valueOf(metaData.getString("com.drabeza.kiwi.sdk.serializationType"));
        } catch (Exception e) {
            KLog.d(this, KiwiBackupAgent.TAG, "Serialization type informed is invalid. Assuming default value: AVRO");
            serializationType = SerializationType.AVRO;
        }

        // Fixed values, not configurable through the metadata.
        retryCount = 15;
        batchSize = 100;
    }

    /**
     * <p>Recovery application key configured by developer.</p>
     *
     * @return application key.
     */
    public String getApplicationKey() {
        return applicationKey;
    }

    /**
     * <p>Recovery application sender id configured by developer.</p>
     *
     * @return application sender id.
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * <p>Recover origin telephone numbers of PinCode messages, previously set by developer.</p>
     *
     * @return List of telephone numbers.
     */
    public String[] getPinCodeOriginNumbers() {
        return pinCodeOriginNumbers;
    }

    /**
     * <p>Has the developer activated sandboxEnabled mode?</p>
     *
     * @return An boolean indicating sandboxEnabled status.
     */
    public boolean isSandboxEnabled() {
        return sandboxEnabled;
    }

    /**
     * <p>Builds URL in order to reach a KiwiSDK API REST server.</p>
     *
     * @param endpoint Endpoint string for API REST path.
     * @return An URL string concatenating a base URL with an endpoint path.
     */
    public String buildUrl(ApiEndpoint endpoint) {
        // Uses ApiEndpoint.toString, which returns the path, e.g. base URL + "/event".
        return this.endpointUrl + endpoint;
    }

    /**
     * <p>Returns the serialization type informed by developer at application tag. Default
     * value is AVRO, if no valid value is informed.</p>
     *
     * @return Serialisation Type
     */
    public SerializationType getSerializationType() {
        return serializationType;
    }

    /**
     * @return Sync interval in minutes.
     */
    public Integer getSyncIntervalMinutes() {
        return syncIntervalMinutes;
    }

    /**
     * @return Buffer interval in minutes.
     */
    public Integer getSyncBufferIntervalInMinutes() {
        return syncBufferIntervalInMinutes;
    }

    /**
     * @return Retry count.
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * @return Gets the event batch size to be sent in each backup
     */
    public int getBatchSize() {
        return this.batchSize;
    }
}
