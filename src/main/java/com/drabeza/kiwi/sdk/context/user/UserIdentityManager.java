/*
 * Gathers the identifiers for this install and device: a user id kept in UserPreferences, the
 * advertising ID from Google Play services, ANDROID_ID, the telephony device ID and a push token
 * from GCM registration. The constructor queues one lookup for each on a single worker thread, in
 * that order, and each getter waits on its lookup's Future the first time it finds its field null.
 * Lookups use values cached in UserPreferences first and fetch only when those are missing; a
 * fetch also caches what it gets. refreshValues refetches at most once an hour and then writes all
 * five values into the shared UserInfo kept by ProfileStore.
 */
package com.drabeza.kiwi.sdk.context.user;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.push.GcmRegistrar;
import com.drabeza.kiwi.sdk.push.PushTokenListener;
import com.drabeza.kiwi.sdk.user.UserIdResolver;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences.LocalKey;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences.RemoteKey;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for retrieving all information related to an user's distinct identification.
 *
 */
public class UserIdentityManager {

    /**
     * Created on the first getInstance call and kept for the life of the process. getInstance is
     * synchronized, so two threads cannot build two instances.
     */
    private static UserIdentityManager instance;

    private final Context context;
    private final SdkConfig configuration;
    private final UserPreferences repository;

    /**
     * Volatile because the worker thread, the push callback and the callers' threads all read or
     * write these fields.
     */
    private volatile String advertisingId;
    private volatile String androidId;
    private volatile String imei;

    private volatile String userId;
    private volatile String pushToken;

    /**
     * Time of the last refresh, in milliseconds. A value of 0 means refreshValues has not run yet,
     * which forces the first call to refresh.
     */
    private long lastUpdateTime;

    /**
     * There is only one worker thread, so the tasks queued by the constructor run one after
     * another in submission order. A getter for a later value can therefore also wait for the
     * lookups queued before it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set by the recover methods. A getter calls its recover method again only when the matching
     * Future is still null.
     */
    private Future<String> userIdFuture;
    private Future<String> advertisingIdFuture;
    private Future<String> androidIdFuture;
    private Future<String> imeiFuture;

    /**
     * Singleton constructor.
     * 
     * @param context
     *            application context
     */
    private UserIdentityManager(Context context) {
        // This is the application context that getInstance passes in, so the singleton holding it
        // for its whole lifetime does not keep an Activity alive.
        this.context = context;

        this.repository = new UserPreferences(context);
        this.configuration = SdkConfig.getInstance(context);

        // Queues the lookups and returns without waiting for them. The user id goes first, so it
        // is the first result the worker produces.
        recoverUserId();

        recoverAdvertisingId();
        recoverAndroidId();
        recoverImei();
        // The push token lookup is queued only when a sender id is configured. It writes the
        // pushToken field directly and has no Future.
        recoverPushToken();
    }

    /**
     * Recover the UserIdentityManager instance for the given context.
     *
     * @param context
     *            application context
     * @return UserIdentityManager instance
     */
    public static synchronized UserIdentityManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserIdentityManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Make decision about the necessity to update the user's identification.
     * 
     * If the values were updated less than one hour ago, this method do not perform any
     * operation. Else, this method recovers all values again and updates the local user info.
     */
    public void refreshValues() {
        // The window is TimeUnit.HOURS.toMillis(1) = 3,600,000 ms. With lastUpdateTime = T, a call
        // at T + 3,599,999 only logs, while a call at T + 3,600,000 refetches everything.
        if ((lastUpdateTime == 0) || (System.currentTimeMillis() - lastUpdateTime >= TimeUnit.HOURS.toMillis(1))) {
            // Tries to update every hour.
            KLog.d(this, "KIWI_SDK", "Updating values...");

            // These calls run on the caller's thread, not on the worker. The user id is only
            // reread from the repository, while the three device ids are fetched fresh and their
            // cached values are not consulted.
            userId = readUserId();

            // A failed fetch sets the field to null. The getters that updateUserInfo calls next
            // then fall back to the result already held by the constructor's Future.
            advertisingId = fetchAdvertisingId();
            androidId = fetchAndroidId();
            imei = fetchImei();
            // This call only starts registration. A token arrives later through the listener, so
            // updateUserInfo below saves whatever pushToken holds at this moment.
            fetchPushToken();

            updateUserInfo();
            // The time is stamped only after the save. A refresh that throws leaves lastUpdateTime
            // unchanged, so the next call tries again.
            lastUpdateTime = System.currentTimeMillis();
            KLog.d(this, "KIWI_SDK", "Update finished.");
        } else {
            KLog.d(this, "KIWI_SDK", "Values will not be updated, because they were updated less than one hour.");
        }
    }

    /**
     * Copies the five values, as their getters give them, onto the stored UserInfo and saves it.
     */
    private void updateUserInfo() {
        KLog.d(this, "KIWI_SDK", "Updating userInfo locally.");

        ProfileStore userStore = ProfileStore.getInstance(context);
        // Read and saved under the store's lock, so a profile saved meanwhile is not overwritten.
        synchronized (userStore) {
            UserInfo userInfo = userStore.getUserInfo();

            // Each getter may wait for its pending lookup, so the store's lock can stay held while
            // the worker thread finishes.
            userInfo.setUserId(getUserId());
            userInfo.setAdvertisingId(getAdvertisingId());
            userInfo.setAndroidId(getAndroidId());
            userInfo.setImei(getImei());
            userInfo.setPushToken(getPushToken());

            userStore.saveUserInfo(userInfo);
        }

        KLog.d(this, "KIWI_SDK", "UserInfo updated.");
    }

    private void recoverUserId() {
        userIdFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // User not identified?
                if (!repository.isUserIdentified()) {
                    // When neither a current id nor an old id is available, the resolver gets up
                    // to 10 seconds to load one. If it is still not initialized, or it yields
                    // null, storeNewUserId is called instead.
                    if (!repository.restoreOldUserId()) {
                        // User still not identified? Generate a new one.
                        UserIdResolver idResolver = UserIdResolver.getInstance(context);
                        idResolver.loadUserId();
                        idResolver.waitForInitialization(10, TimeUnit.SECONDS);

                        String newUserId = null;
                        if (idResolver.isInitialized()) {
                            newUserId = idResolver.getUserId();
                        }

                        if (newUserId == null) {
                            idResolver.storeNewUserId();
                        }
                    }
                }

                // Every branch ends by reading the id back from the repository rather than
                // returning newUserId, so the result is whatever the steps above left stored.
                String userId = readUserId();
                KLog.d(this, "KIWI_SDK", "UserId recovered: {0}.", userId);

                return userId;
            }
        });
    }

    private String readUserId() {
        return repository.getRemoteValue(RemoteKey.USER_ID);
    }

    private void recoverAdvertisingId() {
        advertisingIdFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String advertisingId = repository.getLocalValue(LocalKey.ADVERTISING_ID);
                // Blank cached values count as missing here, so a cached "   " triggers a fetch.
                // The ANDROID_ID and device-ID lookups check only for null.
                if ((advertisingId == null) || advertisingId.trim().isEmpty()) {
                    advertisingId = fetchAdvertisingId();
                }

                KLog.d(this, "KIWI_SDK", "AdvertisingId recovered: {0}.", advertisingId);

                return advertisingId;
            }
        });
    }

    /**
     * Returns null when Play services is unavailable or the call throws. Only a non-null ID is
     * cached, so a failed fetch leaves the previously cached value in place.
     */
    private String fetchAdvertisingId() {
        String advertisingId = null;

        SystemCheck systemCheck = new SystemCheck(context);
        if (systemCheck.isGooglePlayServicesAvailable()) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = adInfo.getId();

                if (advertisingId != null) {
                    // Save advertisingId locally
                    repository.putLocalValue(LocalKey.ADVERTISING_ID, advertisingId);
                }
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "FAILED to fetch advertisingId. message={0}", e.getMessage(), e);
            }
        }

        return advertisingId;
    }

    private void recoverAndroidId() {
        androidIdFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String androidId = repository.getLocalValue(LocalKey.ANDROID_ID);
                if (androidId == null) {
                    androidId = fetchAndroidId();
                }

                KLog.d(this, "KIWI_SDK", "AndroidId recovered: {0}.", androidId);

                return androidId;
            }
        });
    }

    private String fetchAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The value is kept only when it is non-null and differs from one fixed string. That
            // string is handled like null: it is not cached, and the method returns null.
            if ((androidId != null) && (!androidId.equals("9774d56d682e549c"))) {
                // Save androidId locally
                repository.putLocalValue(LocalKey.ANDROID_ID, androidId);
            } else {
                androidId = null;
            }
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "FAILED to fetch androidId. message={0}", e.getMessage(), e);
        }

        return androidId;
    }

    private void recoverImei() {
        imeiFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String imei = repository.getLocalValue(LocalKey.IMEI);
                if (imei == null) {
                    imei = fetchImei();
                }

                KLog.d(this, "KIWI_SDK", "Imei recovered: {0}.", imei);

                return imei;
            }
        });
    }

    private String fetchImei() {
        String imei = null;
        try {
            // Any exception raised here, for example by the telephony service refusing the call,
            // is logged, and the method then returns null.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();

            // An ID made only of zeros counts as missing. Removing every 0 from "000000000000000"
            // leaves "", so the value becomes null and is not cached. An empty string is handled
            // the same way.
            if ((imei != null) && (!imei.replace("0", "").isEmpty())) {
                // Save imei locally
                repository.putLocalValue(LocalKey.IMEI, imei);
            } else {
                imei = null;
            }
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "FAILED to fetch imei. message={0}", e.getMessage(), e);
        }

        return imei;
    }

    private void recoverPushToken() {
        if (this.configuration.getSenderId() != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String pushToken = repository.getLocalValue(LocalKey.PUSH_TOKEN);

                    // A cached token skips registration and is copied into the pushToken field.
                    if (pushToken == null) {
                        fetchPushToken();
                    } else {
                        UserIdentityManager.this.pushToken = pushToken;
                    }
                }
            });
        }
    }

    private void fetchPushToken() {
        try {
            // This check is repeated here because refreshValues calls fetchPushToken directly,
            // without the sender-id test that recoverPushToken applies.
            if (configuration.getSenderId() == null) {
                KLog.w(this, "KIWI_SDK",
                        "The GCM ApplicationSenderId is not configured. It will not be possible recover the push token.");
            } else {
                // The listener may run later and on another thread. Besides a cached token, it is
                // the only place the pushToken field is set.
                GcmRegistrar.register(context, configuration.getSenderId(), new PushTokenListener() {
                    @Override
                    public void onTokenRecovered(String pushToken) {
                        KLog.e(this, "KIWI_SDK", "PushToken recovered from GcmRegistrationIdManager.");

                        repository.putLocalValue(LocalKey.PUSH_TOKEN, pushToken);
                        UserIdentityManager.this.pushToken = pushToken;

                        KLog.d(this, "KIWI_SDK", "PushToken recovered: {0}.", pushToken);
                    }

                    @Override
                    public void onFailure() {
                        KLog.e(this, "KIWI_SDK", "FAILED to retrieve pushToken from GcmRegistrationIdManager.");
                    }
                });
            }
        } catch (Exception ex) {
            KLog.e(this, "KIWI_SDK", "FAILED to fetch pushToken. message={0}", ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return user's identification
     */
    public String getUserId() {
        // Waits on the lookup's Future only while the field is null. A null result is not kept as
        // a value, so later calls ask the finished Future again and get the same null at once. If
        // the lookup threw, get rethrows on every call; the error is logged and null is returned.
        if (userId == null) {
            try {
                if (userIdFuture == null) {
                    recoverUserId();
                }

                userId = userIdFuture.get();
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "FAILED to get userId from async execution. message={0}", e.getMessage(), e);
            }
        }
        return userId;
    }

    /**
     * 
     * @return device advertising information
     */
    public String getAdvertisingId() {
        // Same pattern as getUserId. The result can still be null, for example when Play services
        // is unavailable and nothing is cached.
        if (advertisingId == null) {
            try {
                if (advertisingIdFuture == null) {
                    recoverAdvertisingId();
                }

                advertisingId = advertisingIdFuture.get();
            } catch (Exception ex) {
                KLog.e(this, "KIWI_SDK", "FAILED to get advertising info from GMS. message={0}", ex.getMessage(), ex);
            }
        }
        return advertisingId;
    }

    /**
     * android_id from android.
     * 
     * @return device android id
     */
    public String getAndroidId() {
        // Same pattern as getUserId. The result is null when no ANDROID_ID is cached and the
        // platform value is rejected by fetchAndroidId.
        if (androidId == null) {
            try {
                if (androidIdFuture == null) {
                    recoverAndroidId();
                }

                androidId = androidIdFuture.get();
            } catch (Exception ex) {
                KLog.e(this, "KIWI_SDK", "FAILED to get ANDROID_ID! message={0}", ex.getMessage(), ex);
            }
        }
        return androidId;
    }

    /**
     * 
     * @return device imei value
     */
    public String getImei() {
        // Same pattern as getUserId. The result is null when no device ID is cached and the fetch
        // fails or returns only zeros.
        if (imei == null) {
            try {
                if (imeiFuture == null) {
                    recoverImei();
                }

                imei = imeiFuture.get();
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "FAILED to get device imei. message={0}", e.getMessage(), e);
            }
        }
        return imei;
    }

    /**
     * 
     * @return push notification token saved on device
     */
    public String getPushToken() {
        // Never waits. Returns null until the cached token is read or a registration callback has
        // set the token in this process.
        return pushToken;
    }
}
