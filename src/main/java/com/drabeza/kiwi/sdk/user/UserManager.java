/*
 * Singleton front end over ProfileStore for user data. Each fetch method submits a Callable to the
 * shared AsyncExecutor. The Callable fetches one ProfileType, saves the result locally through
 * ProfileStore and reports to an optional listener. Only ProfileFailedException reaches
 * listener.onError; any other exception leaves the Callable without calling the listener. The save
 * methods replace one namespace in the locally stored settings map and then register a SEND_* sync
 * buffer entry, so the change is sent later; their failures are only logged. Every returned Future
 * yields null.
 */
package com.drabeza.kiwi.sdk.user;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.FetchInformationListener;
import com.drabeza.kiwi.sdk.api.model.FetchPrivateSettingsListener;
import com.drabeza.kiwi.sdk.api.model.FetchScenarioListener;
import com.drabeza.kiwi.sdk.api.model.FetchSharedSettingsListener;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.user.model.ProfileFailedException;
import com.drabeza.kiwi.sdk.user.model.ProfileType;
import com.drabeza.kiwi.sdk.user.model.UserInfoTO;
import com.drabeza.kiwi.sdk.user.model.UserProfile;
import com.drabeza.kiwi.sdk.user.model.UserScenario;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class UserManager {

    private static final String TAG = "KIWI_SDK";

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static UserManager instance;

    /**
     * Used only by isInstalled.
     */
    private final UserPreferences repository;

    /**
     * Application Context
     */
    private final Context context;

    /**
     * ProfileStore
     */
    public final ProfileStore profileStore;

    private UserManager(Context context) {
        this.context = context;
        this.profileStore = ProfileStore.getInstance(context);
        this.repository = new UserPreferences(context);
    }

    /**
     * Stores the application context, because the instance is held in a static field and later
     * handed to settings objects and SyncBufferManager.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches the {@link UserInfo} and passes it to the listener.
     */
    public Future<Void> fetchUserInfo(final FetchInformationListener listener) {
        // The transfer object is saved first, and the listener receives the UserInfo read back
        // from the store, not the object returned by the fetch.
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // A ProfileFailedException here skips saving, so the local copy is left
                    // unchanged.
                    UserProfile userProfile = profileStore.fetchProfile(ProfileType.USER_INFO);
                    UserInfoTO userInfoTO = userProfile.getUserInfo();
                    profileStore.saveUserInfoTO(userInfoTO);
                    UserInfo userInfo = profileStore.getUserInfo();
                    if (listener != null) {
                        KLog.d(this, TAG, "fetchUserInfo executing listener for success with {0}", userInfo);
                        listener.onSuccess(userInfo);
                    }
                } catch (ProfileFailedException e) {
                    KLog.e(this, TAG, "Failed to get UserInfo! message={0}", e.getMessage());
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Fetches the {@link Scenario} for {@code scenarioKey} and passes it to the listener.
     */
    public Future<Void> fetchScenario(final FetchScenarioListener listener, final String scenarioKey) {
        // scenarioKey selects which stored scenario the listener receives; the fetch itself is not
        // keyed by it.
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    UserProfile userProfile = profileStore.fetchProfile(ProfileType.SCENARIO);
                    // The whole profile is saved first; the stored UserInfo is then read back and
                    // only its scenarioId is replaced, so its other fields keep their stored
                    // values.
                    profileStore.saveUserProfile(userProfile);
                    UserInfo userInfo = profileStore.getUserInfo();
                    userInfo.setScenarioId(userProfile.getUserInfo().getScenarioId());
                    profileStore.saveUserInfo(userInfo);
                    UserScenario userScenario = userProfile.getScenario();
                    profileStore.saveScenario(userScenario);
                    // The scenario is looked up after saving, so the listener sees the scenario
                    // that was just stored.
                    Scenario scenario = profileStore.getScenario(scenarioKey);
                    if (listener != null) {
                        listener.onSuccess(scenario);
                    }
                } catch (ProfileFailedException e) {
                    KLog.e(this, TAG, "Failed to get scenario! message={0}", e.getMessage());
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Fetches the user's {@link Subscription}s and passes them to the listener.
     */
    public Future<Void> fetchSubscriptions(final FetchSubscriptionsListener listener) {
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    UserProfile userProfile = profileStore.fetchProfile(ProfileType.SUBSCRIPTIONS);
                    Set<Subscription> subscriptions = userProfile.getSubscriptions();
                    // A null subscription set becomes an empty one, so neither the store nor the
                    // listener ever receives null.
                    if(subscriptions == null) {
                        subscriptions = new HashSet<>();
                    }
                    profileStore.saveSubscriptions(subscriptions);
                    if (listener != null) {
                        listener.onSuccess(subscriptions);
                    }
                } catch (ProfileFailedException e) {
                    KLog.e(this, TAG, "Failed to get subscriptions! message={0}", e.getMessage());
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Fetches the {@link SharedSettings} of a namespace and passes them to the listener.
     */
    public Future<Void> fetchSharedSettings(final String namespace, final FetchSharedSettingsListener listener) {
        // The fetch returns settings for all namespaces. If the requested namespace is missing, an
        // empty SharedSettings is added before saving. For example, a server map {a=s1} with
        // namespace "b" is saved as {a=s1, b=empty}, so the get below never returns null.
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    UserProfile userProfile = profileStore.fetchProfile(ProfileType.SHARED_SETTINGS);
                    Map<String, SharedSettings> sharedSettingsMap = userProfile.getSharedSettings();
                    if (sharedSettingsMap == null) {
                        sharedSettingsMap = new HashMap<>();
                    }
                    if (!sharedSettingsMap.containsKey(namespace)) {
                        sharedSettingsMap.put(namespace, new SharedSettings());
                    }
                    profileStore.saveSharedSettings(sharedSettingsMap);
                    if (listener != null) {
                        SharedSettings sharedSettings = sharedSettingsMap.get(namespace);
                        // Context and namespace are set only on the object handed to the listener,
                        // after the map was saved.
                        sharedSettings.setContext(context);
                        sharedSettings.setNamespace(namespace);
                        listener.onSuccess(sharedSettings);
                    }
                } catch (ProfileFailedException e) {
                    KLog.e(this, TAG, "Failed to get sharedSettings! message={0}", e.getMessage());
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Update user's shared settings
     */
    public Future<Void> saveSharedSettings(final SharedSettings sharedSettings, final String namespace) {
        // Reads the stored map, replaces the entry for namespace and writes the map back before
        // registering the send, so the queued send comes after the local write. Any exception is
        // logged and the Future still yields null.
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    Map<String, SharedSettings> sharedSettingsMap = profileStore.getSharedSettings();
                    sharedSettingsMap.put(namespace, sharedSettings);
                    profileStore.saveSharedSettings(sharedSettingsMap);
                    SyncBufferManager.getInstance(context).registerAsync(SyncBufferType.SEND_SHARED_SETTINGS, true);
                } catch (Exception e) {
                    KLog.e(this, TAG, "Failed to post updated sharedSettings! message={0}", e.getMessage());
                }
                return null;
            }
        });
    }

    /**
     * Fetches the {@link PrivateSettings} of a namespace and passes them to the listener.
     */
    public Future<Void> fetchPrivateSettings(final String namespace, final FetchPrivateSettingsListener listener) {
        // Works like fetchSharedSettings: a namespace missing from the fetched map gets an empty
        // PrivateSettings before saving, and the listener's copy is given the context and
        // namespace.
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    UserProfile userProfile = profileStore.fetchProfile(ProfileType.PRIVATE_SETTINGS);
                    Map<String, PrivateSettings> privateSettingsMap = userProfile.getPrivateSettings();
                    if (privateSettingsMap == null) {
                        privateSettingsMap = new HashMap<>();
                    }
                    if (!privateSettingsMap.containsKey(namespace)) {
                        privateSettingsMap.put(namespace, new PrivateSettings());
                    }
                    profileStore.savePrivateSettings(privateSettingsMap);
                    if (listener != null) {
                        PrivateSettings privateSettings = privateSettingsMap.get(namespace);
                        privateSettings.setContext(context);
                        privateSettings.setNamespace(namespace);
                        listener.onSuccess(privateSettings);
                    }
                } catch (ProfileFailedException e) {
                    KLog.e(this, TAG, "Failed to get sharedSettings! message={0}", e.getMessage());
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Update user's private settings
     */
    public Future<Void> savePrivateSettings(final PrivateSettings privateSettings, final String namespace) {
        // Works like saveSharedSettings, but for private settings, and it registers
        // SEND_PRIVATE_SETTINGS after the map is saved.
        return AsyncExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    Map<String, PrivateSettings> privateSettingsMap = profileStore.getPrivateSettings();
                    privateSettingsMap.put(namespace, privateSettings);
                    profileStore.savePrivateSettings(privateSettingsMap);
                    SyncBufferManager.getInstance(context).registerAsync(SyncBufferType.SEND_PRIVATE_SETTINGS, true);
                } catch (Exception e) {
                    KLog.e(this, TAG, "Failed to post updated privateSettings! message={0}", e.getMessage());
                }
                return null;
            }
        });
    }

    /**
     * Returns false when the repository throws, so an error reads the same as not installed.
     */
    public boolean isInstalled() {
        boolean isInstalled = false;
        try {
            isInstalled = repository.isInstalled();
        } catch (Exception e) {
            KLog.e(this, TAG, "Error verifying if user is installed. message={0}", e.getMessage(), e);
        }
        return isInstalled;
    }
}
