package com.drabeza.kiwi.sdk.context.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallRepository;
import com.drabeza.kiwi.sdk.context.KiwiBackupAgent;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Holds information collected about the device and the application.
 *
 */
public class DeviceInfo {

    /**
     * Process-wide instance built from the application context.
     */
    private static DeviceInfo instance;

    // Application configuration for application identifier.
    private final SdkConfig config;

    // Single thread executor for asynchronous jobs (appInstallId lookup, phone number
    // and carrier on android system services)
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final AppInstallRepository appInstallRepository;

    // Pending asynchronous lookup of the appInstallId.
    private Future<String> appInstallIdFuture;

    // Stores the result of the Future<String>. Use getAppInstallId always
    // to access this information.
    private String appInstallId;

    private String platform;
    private String osVersion;
    private String country;
    private String language;
    private String timezoneOffset;
    private String manufacturer;
    private String model;
    private volatile Long appInstalledAt;
    private String appVersion;
    private String sdkVersion;
    private volatile String phoneNumber;
    private volatile String carrier;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new DeviceInfo(context.getApplicationContext());
        }

        return instance;
    }

    private DeviceInfo(Context context) {
        // Must come first, because resolveSdkVersion reads the sandbox flag from config.
        this.config = SdkConfig.getInstance(context);
        // Must exist before refreshAppInstallId, which submits a task that uses it.
        this.appInstallRepository = new AppInstallRepository(context);
        this.refreshAppInstallId();
        this.collectDeviceInfo(context);
    }

    /**
     * Collects and holds information about the device being used by the user.
     *
     * @param context Android context for reading package settings.
     */
    private void collectDeviceInfo(Context context) {
        final String packageName = context.getPackageName();

        PackageInfo packageInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } else {
                throw new RuntimeException("Can't recovery package manager!");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Can't recovery package info using package name " + packageName, e);
        }

        platform = "ANDROID";
        osVersion = String.valueOf(Build.VERSION.RELEASE);

        Locale locale = Locale.getDefault();

        country = locale.getCountry();
        language = locale.getLanguage();

        // Whole hours, truncated toward zero: UTC-3 gives "-3", and UTC+5:30 (19800000 ms) gives
        // "5", dropping the minutes.
        timezoneOffset = String.valueOf(TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getOffset(System.currentTimeMillis())));
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;

        appVersion = packageInfo.versionName;
        sdkVersion = resolveSdkVersion(context);
        collectTelephonyInfo(context);

    }

    /**
     * <p>Recovers the SDK version being used by the application.</p>
     *
     * @param context Android context for reading package settings.
     * @return SDK version.
     */
    private String resolveSdkVersion(Context context) {
        // Sandbox builds report "0.10.1-SNAPSHOT"; all others report "0.10.1".
        String sdkVersion = "0.10.1-SNAPSHOT";
        if (!config.isSandboxEnabled()) {
            sdkVersion = sdkVersion.replace("-SNAPSHOT", "");
        }
        return sdkVersion;
    }

    private void collectTelephonyInfo(final Context context) {
        // Runs on the single-thread executor, after the appInstallId task queued earlier.
        // phoneNumber and carrier stay null until it finishes, and stay null for good if the
        // permission is missing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SystemCheck check = new SystemCheck(context);
                if (check.hasPermission("android.permission.READ_PHONE_STATE")) {
                    try {
                        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        phoneNumber = tMgr.getLine1Number();
                        carrier = tMgr.getNetworkOperatorName();
                        KLog.d(this, KiwiBackupAgent.TAG, "Telephony information recovered=[phone={0}, carrier={1}]",
                                phoneNumber, carrier);
                    } catch (SecurityException e) {
                        KLog.w(this, KiwiBackupAgent.TAG, "Telephony information could not be recovered. Check the permission {} in your AndroidManifest.",
                                "android.permission.READ_PHONE_STATE", e);
                    }
                } else {
                    KLog.w(this, KiwiBackupAgent.TAG, "Telephony information could not be recovered. Check the permission {} in your AndroidManifest.",
                            "android.permission.READ_PHONE_STATE");
                }
            }
        });
    }

    /**
     * Asynchronously fetches the appInstallId, creating it when not found, and reads the install time.
     */
    public void refreshAppInstallId() {
        // Cleans up the local reference to appInstallId.
        appInstallId = null;
        // Stores a reference to an asynchronous operation in order to access when necessary.
        appInstallIdFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchAppInstallId();
            }

            // Initializes the repository on the executor thread on first use, then reads the install
            // time and the id.
            public String fetchAppInstallId() {
                if (!appInstallRepository.isInitialized()) {
                    appInstallRepository.initialize();
                }
                Long installedAt = appInstallRepository.getLong(AppInstallRepository.AppInstallKey.APP_INSTALLED_AT);
                // Null or 0 means no install time is recorded; any earlier appInstalledAt is then kept.
                if (installedAt != null && !installedAt.equals(0L)) {
                    appInstalledAt = installedAt;
                }
                return appInstallRepository.getString(AppInstallRepository.AppInstallKey.APP_INSTALL_ID);
            }
        });
    }

    /**
     * On the first invocation this method blocks the current thread until the asynchronous
     * lookup of the appInstallId completes.
     *
     * @return An unique appInstallId value.
     */
    public String getAppInstallId() {
        // The id is cached only once get returns non-null. Otherwise each call asks the same
        // future again and gets the same outcome.
        if (appInstallId == null) {
            try {
                // Covers calls made before the constructor has queued the lookup.
                if (appInstallIdFuture == null) {
                    this.refreshAppInstallId();
                }
                appInstallId = appInstallIdFuture.get();
            } catch (Exception e) {
                // Any exception, including interruption, is only logged, and null is returned.
                KLog.e(this, KiwiBackupAgent.TAG, "FAILED to get appInstallId from asynchronous execution.", e);
            }
        }
        return appInstallId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public Long getAppInstalledAt() {
        return appInstalledAt;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Long getAppScenarioId() {
        Long scenarioId = appInstallRepository.getLong(AppInstallRepository.AppInstallKey.APP_SCENARIO_ID);
        // A missing value, or a stored value of zero or below, is reported as null.
        return scenarioId != null && scenarioId > 0 ? scenarioId : null;
    }

    /**
     * Stores the appScenarioId, if not null.
     *
     * @param appScenarioId AppScenario ID
     */
    public void setAppScenarioId(Long appScenarioId) {
        // Null leaves the stored id unchanged, so this method cannot clear it.
        if (appScenarioId != null) {
            appInstallRepository.putLong(AppInstallRepository.AppInstallKey.APP_SCENARIO_ID, appScenarioId);
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCarrier() {
        return carrier;
    }

}
