/*
 * Keeps the user's profile parts (user info, scenario, subscriptions, shared and private settings)
 * as JSON strings in UserPreferences through the read and write helpers, and fetches the profile
 * from the Kiwi API. A single instance is shared, built on the application context. fetchProfile
 * returns a UserProfile, and saveUserProfile or updateProfile then write only the parts it holds.
 * updateLastSentData records the device and app values last sent, in AppInstallRepository and in
 * the preferences' last values. The synchronized getters and savers share the instance lock, so a
 * read-merge-write such as the one in saveUserInfoTO cannot interleave with another save.
 */
package com.drabeza.kiwi.sdk.user;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallRepository;
import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallRepository.AppInstallKey;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.user.model.InstallRequest;
import com.drabeza.kiwi.sdk.user.model.ProfileFailedException;
import com.drabeza.kiwi.sdk.user.model.ProfileType;
import com.drabeza.kiwi.sdk.user.model.UpdateProfileRequest;
import com.drabeza.kiwi.sdk.user.model.UserInfoBuilder;
import com.drabeza.kiwi.sdk.user.model.UserInfoTO;
import com.drabeza.kiwi.sdk.user.model.UserProfile;
import com.drabeza.kiwi.sdk.user.model.UserScenario;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences.LocalKey;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandler;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.log.KLog;

import org.codehaus.jackson.type.TypeReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The local store of the user's profile (user info, scenario, subscriptions, shared and private
 * settings, kept as JSON in UserPreferences) and its fetch from the Kiwi API.
 */
public class ProfileStore {

    private static final String TAG = "KIWI_SDK";

    private static ProfileStore instance;

    private final Context context;
    private final UserPreferences preferences;
    private final AppInstallRepository appInstallRepository;

    private ProfileStore(Context context) {
        this.context = context;
        this.preferences = new UserPreferences(context);
        this.appInstallRepository = new AppInstallRepository(context);
    }

    public static synchronized ProfileStore getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the shared instance does not keep an
            // activity alive.
            instance = new ProfileStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * POSTs the user's ids and the part wanted to the profile endpoint.
     *
     * @throws ProfileFailedException when offline, on an HTTP failure or an unreadable answer
     */
    public UserProfile fetchProfile(final ProfileType profileType) throws ProfileFailedException {
        // The callable builds and posts the request. Every non-success path in its handler yields
        // null, which the check below turns into ProfileFailedException.
        UserProfile profile = HttpRequestExecutor.postRequest("fetch-profile", context, null, new Callable<UserProfile>() {
            @Override
            public UserProfile call() {
                SdkConfig config = SdkConfig.getInstance(context);
                // The body names the user, the app install and the profile part asked for, and is
                // gzipped only when that makes it smaller, as the policy's name states.
                Map<String, String> body = new HashMap<>();
                body.put("userId", UserIdentityManager.getInstance(context).getUserId());
                body.put("appInstallId", DeviceInfo.getInstance(context).getAppInstallId());
                body.put("profileType", profileType.name());
                return new Request("fetch-profile", config.buildUrl(ApiEndpoint.PROFILE))
                        .withBody(body, new JsonBodyMarshaller<Map<String, String>>(), CompressPolicy.GZIP_IF_BETTER)
                        .withHeaders(Headers.create().withApplicationKey(config.getApplicationKey()))
                        .doPost(new RequestHandler<UserProfile>() {
                            @Override
                            public UserProfile getDefaultReturnValue() {
                                return null;
                            }

                            @Override
                            public UserProfile onSuccess(Response response) throws Exception {
                                // The JSON body is parsed into UserProfile; a parse exception is
                                // thrown out of onSuccess.
                                return response.body().asCustom(new JsonBodyUnmarshaller<>(UserProfile.class));
                            }

                            @Override
                            public UserProfile onError(Response response) {
                                KLog.i(this, TAG, "Profile fetch finished with error. Result status={0}", response.code());
                                return null;
                            }
                        });
            }
        });
        if (profile == null) {
            throw new ProfileFailedException("The profile " + profileType + " could not be fetched.");
        }
        return profile;
    }

    /**
     * Stores every part the profile holds; absent parts keep their stored value.
     */
    public void saveUserProfile(UserProfile profile) {
        // Each part is checked on its own: a profile holding only a scenario updates only the
        // stored scenario.
        if (profile.getUserInfo() != null) {
            saveUserInfoTO(profile.getUserInfo());
        }
        if (profile.getScenario() != null) {
            saveScenario(profile.getScenario());
        }
        if (profile.getSubscriptions() != null) {
            saveSubscriptions(profile.getSubscriptions());
        }
        if (profile.getSharedSettings() != null) {
            saveSharedSettings(profile.getSharedSettings());
        }
        if (profile.getPrivateSettings() != null) {
            savePrivateSettings(profile.getPrivateSettings());
        }
    }

    /**
     * Does exactly what saveUserProfile does.
     */
    public void saveLocalProfile(UserProfile profile) {
        saveUserProfile(profile);
    }

    /**
     * The user id the API holds goes to the remote preferences.
     */
    public void saveRemoteProfile(UserProfile profile) {
        // Only the user id is written, and nothing is written when the profile has no user info.
        if (profile.getUserInfo() != null) {
            preferences.putRemoteValue(UserPreferences.RemoteKey.USER_ID, profile.getUserInfo().getUserId());
        }
    }

    /**
     * Makes the profile the current one: stored, with its scenario id as the app's.
     */
    public void updateProfile(UserProfile profile) {
        // The profile is stored first; the scenario id reaches DeviceInfo only when user info is
        // present, otherwise DeviceInfo keeps its old id.
        saveUserProfile(profile);
        if (profile.getUserInfo() != null) {
            DeviceInfo.getInstance(context).setAppScenarioId(profile.getUserInfo().getScenarioId());
        }
    }

    /**
     * The install request is the first data sent.
     */
    public void storeInstallRequest(InstallRequest request) {
        updateLastSentData(request);
    }

    /**
     * Records the values sent, which ProfileSender compares the current ones with.
     */
    public void updateLastSentData(UpdateProfileRequest request) {
        // Device and app values go to AppInstallRepository, while the identifiers and the push
        // token below go to the preferences' last values.
        appInstallRepository.putString(AppInstallKey.DEVICE_SYSTEM_NAME, request.getDeviceSystemName());
        appInstallRepository.putString(AppInstallKey.DEVICE_SYSTEM_VERSION, request.getDeviceSystemVersion());
        appInstallRepository.putString(AppInstallKey.DEVICE_COUNTRY, request.getDeviceCountry());
        appInstallRepository.putString(AppInstallKey.DEVICE_LANGUAGE, request.getDeviceLanguage());
        appInstallRepository.putString(AppInstallKey.DEVICE_TIMEZONE, request.getDeviceTimezone());
        appInstallRepository.putString(AppInstallKey.DEVICE_MANUFACTURER, request.getDeviceManufacturer());
        appInstallRepository.putString(AppInstallKey.DEVICE_MODEL, request.getDeviceModel());
        appInstallRepository.putLong(AppInstallKey.APP_INSTALLED_AT, request.getAppInstalledAt());
        appInstallRepository.putString(AppInstallKey.APP_VERSION, request.getAppVersion());
        appInstallRepository.putString(AppInstallKey.APP_SDK_VERSION, request.getAppSdkVersion());
        appInstallRepository.putLong(AppInstallKey.APP_SCENARIO_ID, request.getScenarioId());
        preferences.putLocalLastValue(LocalKey.ANDROID_ID, request.getAndroidId());
        preferences.putLocalLastValue(LocalKey.ADVERTISING_ID, request.getAdvertisingId());
        preferences.putLocalLastValue(LocalKey.IMEI, request.getImei());
        preferences.putLocalLastValue(LocalKey.PUSH_TOKEN, request.getPushToken());
    }

    /**
     * Never null: an empty UserInfo until one is saved.
     */
    public synchronized UserInfo getUserInfo() {
        UserInfo userInfo = read(LocalKey.USER_INFO, new TypeReference<UserInfo>() {});
        // When nothing readable is stored, a new UserInfo is returned but not saved; changes to it
        // persist only through saveUserInfo.
        return userInfo == null ? new UserInfo() : userInfo;
    }

    public synchronized void saveUserInfo(UserInfo userInfo) {
        write(LocalKey.USER_INFO, userInfo);
    }

    /**
     * Rebuilds the user info from the device and user, with the API's values over them; the
     * stored tags stay when the API sent none.
     */
    public void saveUserInfoTO(UserInfoTO userInfoTO) {
        // The builder runs outside the lock; the lock is then held across reading the stored tags
        // and saving, so no other synchronized save can slip in between. Example: the API sends
        // null tags and the stored tags are {vip}, so {vip} is kept.
        UserInfo userInfo = UserInfoBuilder.create()
                .fillDevice(DeviceInfo.getInstance(context))
                .fillUser(UserIdentityManager.getInstance(context))
                .withUserInfoTO(userInfoTO)
                .build();
        synchronized (this) {
            if (userInfoTO.getTags() == null) {
                userInfo.setTags(getUserInfo().getTags());
            }
            saveUserInfo(userInfo);
        }
    }

    public boolean hasScenario() {
        // Tests only whether a raw value is stored, not whether it parses.
        return preferences.getLocalValue(LocalKey.SCENARIO) != null;
    }

    public void saveScenario(UserScenario scenario) {
        write(LocalKey.SCENARIO, scenario);
    }

    /**
     * The scenario specialized for the key (a country), else the default one, with the user's
     * scenario id; null when none is stored.
     */
    public synchronized Scenario getScenario(String key) {
        UserScenario userScenario = read(LocalKey.SCENARIO, new TypeReference<UserScenario>() {});
        if (userScenario == null) {
            return null;
        }
        // A new Scenario is built from the part chosen for the key, so changing it does not touch
        // the stored UserScenario.
        Scenario scenario = new Scenario(userScenario.forKey(key));
        // The scenario id comes from the stored user info, not from the scenario itself.
        scenario.setScenarioId(getUserInfo().getScenarioId());
        return scenario;
    }

    /**
     * Makes the scenario shipped with the app (JSON) the user's, under the given id.
     */
    public synchronized void useEmbeddedScenario(Long id, String json) {
        UserScenario scenario = JsonUtils.readValue(json, new TypeReference<UserScenario>() {});
        // Unreadable JSON is only logged; the stored scenario, user info and app scenario id all
        // stay unchanged.
        if (scenario == null) {
            KLog.w(this, TAG, "The embedded scenario {0} could not be read.", id);
            return;
        }
        // Order: the scenario is saved, then the user info takes the new id, then DeviceInfo gets
        // the same id.
        saveScenario(scenario);
        UserInfo userInfo = getUserInfo();
        userInfo.setScenarioId(id);
        saveUserInfo(userInfo);
        DeviceInfo.getInstance(context).setAppScenarioId(id);
    }

    public synchronized Set<Subscription> getSubscriptions() {
        Set<Subscription> subscriptions = read(LocalKey.SUBSCRIPTIONS, new TypeReference<Set<Subscription>>() {});
        // Returns a new empty set when nothing readable is stored; the shared and private settings
        // getters below do the same with empty maps.
        return subscriptions == null ? new HashSet<Subscription>() : subscriptions;
    }

    public synchronized void saveSubscriptions(Set<Subscription> subscriptions) {
        write(LocalKey.SUBSCRIPTIONS, subscriptions);
    }

    public synchronized Map<String, SharedSettings> getSharedSettings() {
        Map<String, SharedSettings> settings = read(LocalKey.SHARED_SETTINGS, new TypeReference<Map<String, SharedSettings>>() {});
        return settings == null ? new HashMap<String, SharedSettings>() : settings;
    }

    public synchronized void saveSharedSettings(Map<String, SharedSettings> settings) {
        write(LocalKey.SHARED_SETTINGS, settings);
    }

    public synchronized Map<String, PrivateSettings> getPrivateSettings() {
        Map<String, PrivateSettings> settings = read(LocalKey.PRIVATE_SETTINGS, new TypeReference<Map<String, PrivateSettings>>() {});
        return settings == null ? new HashMap<String, PrivateSettings>() : settings;
    }

    public synchronized void savePrivateSettings(Map<String, PrivateSettings> settings) {
        write(LocalKey.PRIVATE_SETTINGS, settings);
    }

    /**
     * Neither helper locks; callers that are synchronized provide the lock.
     */
    private <T> T read(LocalKey key, TypeReference<T> type) {
        return JsonUtils.readValue(preferences.getLocalValue(key), type);
    }

    private void write(LocalKey key, Object value) {
        preferences.putLocalValue(key, JsonUtils.writeValueAsString(value));
    }
}
