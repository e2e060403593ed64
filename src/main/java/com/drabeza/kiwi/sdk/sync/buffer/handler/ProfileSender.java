/*
 * Sends a partial profile update that holds only the device, app and identity values that differ
 * from the last values stored locally. sync stops unless UserPreferences reports the user as
 * installed. It then has fillChangedFields populate an UpdateProfileRequest through
 * fillDeviceFields and fillIdentityFields, each of which compares a current value with its stored
 * one via isChanged. If nothing differs, no request is made. Otherwise the request gets the local
 * time, user id and app install id and goes through sendProfile, which runs doSendProfile via
 * HttpRequestExecutor.postRequest. After a successful POST the request is handed to
 * ProfileStore.updateLastSentData. initialize must run before sync.
 */
package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallRepository;
import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.model.UpdateProfileRequest;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandler;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.concurrent.Callable;

public class ProfileSender implements BufferHandler {

    private Context appContext;
    /**
     * Answers isInstalled and holds the last identity values that fillIdentityFields compares
     * against.
     */
    private UserPreferences userIdentifierRepository;
    private SdkConfig configContext;
    private RequestBodyMarshaller<UpdateProfileRequest> bodyMarshaller;
    private UserIdentityManager userContext;
    /**
     * Holds the stored device and app values that fillDeviceFields compares against.
     */
    private AppInstallRepository appInstallRepository;
    private DeviceInfo deviceContext;
    private ProfileStore userDataStore;

    @Override
    public void initialize(Context appContext) {
        this.appContext = appContext;
        this.configContext = SdkConfig.getInstance(appContext);
        this.userDataStore = ProfileStore.getInstance(appContext);
        this.userIdentifierRepository = new UserPreferences(appContext);
        this.appInstallRepository = new AppInstallRepository(appContext);
        this.deviceContext = DeviceInfo.getInstance(appContext);
        this.userContext = UserIdentityManager.getInstance(appContext);
        this.bodyMarshaller = new JsonBodyMarshaller<UpdateProfileRequest>();
    }

    @Override
    public boolean sync(Map<String, String> data) {
        boolean success = false;

        // Until the user is installed, nothing is compared or sent.
        if (!userIdentifierRepository.isInstalled()) {
            KLog.d(this,  "KIWI_SDK", "User is not installed yet! The profile update will not be performed!");
            return success;
        }

        // The request starts empty, and only fields found to have changed get set, so unchanged
        // values stay unset in the posted body.
        UpdateProfileRequest request = new UpdateProfileRequest();

        if (!fillChangedFields(request)) {
            // nothing changed, no profile update needed
            return success;
        }

        // These three are set only after a change has been found, so they never cause a send on
        // their own.
        request.setRequesterLocalTime(TimeUtils.currentTimeSeconds());
        request.setUserId(userContext.getUserId());
        request.setAppInstallId(deviceContext.getAppInstallId());

        // the send result is not reported to the caller
        sendProfile(request);
        return success;
    }

    private boolean fillChangedFields(UpdateProfileRequest request) {
        boolean changed = false;

        changed = fillDeviceFields(request);
        // The call comes before the || so that fillIdentityFields always runs. Written as changed
        // || fillIdentityFields(request), short-circuit evaluation would skip every identity field
        // whenever a device field had changed.
        changed = fillIdentityFields(request) || changed;

        return changed;
    }

    /**
     * Compares eleven device and app values from DeviceInfo with those stored in
     * AppInstallRepository and sets each differing one on the request. It returns true if at least
     * one was set.
     */
    private boolean fillDeviceFields(UpdateProfileRequest request) {
        boolean changed = false;

        String deviceOsName = deviceContext.getPlatform();
        if (isChanged(deviceOsName, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_SYSTEM_NAME))) {
            request.setDeviceSystemName(deviceOsName);
            changed = true;
        }

        String deviceOsVersion = deviceContext.getOsVersion();
        if (isChanged(deviceOsVersion, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_SYSTEM_VERSION))) {
            request.setDeviceSystemVersion(deviceOsVersion);
            changed = true;
        }

        String deviceCountry = deviceContext.getCountry();
        if (isChanged(deviceCountry, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_COUNTRY))) {
            request.setDeviceCountry(deviceCountry);
            changed = true;
        }

        String deviceLanguage = deviceContext.getLanguage();
        if (isChanged(deviceLanguage, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_LANGUAGE))) {
            request.setDeviceLanguage(deviceLanguage);
            changed = true;
        }

        String deviceTimezone = deviceContext.getTimezoneOffset();
        if (isChanged(deviceTimezone, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_TIMEZONE))) {
            request.setDeviceTimezone(deviceTimezone);
            changed = true;
        }

        String deviceManufacturer = deviceContext.getManufacturer();
        if (isChanged(deviceManufacturer, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_MANUFACTURER))) {
            request.setDeviceManufacturer(deviceManufacturer);
            changed = true;
        }

        String deviceModel = deviceContext.getModel();
        if (isChanged(deviceModel, appInstallRepository.getString(AppInstallRepository.AppInstallKey.DEVICE_MODEL))) {
            request.setDeviceModel(deviceModel);
            changed = true;
        }

        // Both Long values reach isChanged as Object, so they are compared with Long.equals, by
        // value rather than by reference.
        Long appInstalledAt = deviceContext.getAppInstalledAt();
        if (isChanged(appInstalledAt, appInstallRepository.getLong(AppInstallRepository.AppInstallKey.APP_INSTALLED_AT))) {
            request.setAppInstalledAt(appInstalledAt);
            changed = true;
        }

        String appVersion = deviceContext.getAppVersion();
        if (isChanged(appVersion, appInstallRepository.getString(AppInstallRepository.AppInstallKey.APP_VERSION))) {
            request.setAppVersion(appVersion);
            changed = true;
        }

        String sdkVersion = deviceContext.getSdkVersion();
        if (isChanged(sdkVersion, appInstallRepository.getString(AppInstallRepository.AppInstallKey.APP_SDK_VERSION))) {
            request.setAppSdkVersion(sdkVersion);
            changed = true;
        }

        Long scenarioId = deviceContext.getAppScenarioId();
        if (isChanged(scenarioId, appInstallRepository.getLong(AppInstallRepository.AppInstallKey.APP_SCENARIO_ID))) {
            request.setScenarioId(scenarioId);
            changed = true;
        }

        return changed;
    }

    /**
     * Compares four identifiers from UserIdentityManager with the last values kept in
     * UserPreferences and sets each one that differs.
     */
    private boolean fillIdentityFields(UpdateProfileRequest request) {
        boolean changed = false;
        // This runs before any of the four getters below is read. Moved after them, the
        // comparisons would use values read before the refresh.
        userContext.refreshValues();

        String androidId = userContext.getAndroidId();
        if (isChanged(androidId, userIdentifierRepository.getLocalLastValue(UserPreferences.LocalKey.ANDROID_ID))) {
            request.setAndroidId(androidId);
            changed = true;
        }

        String googleAdvertisingId = userContext.getAdvertisingId();
        if (isChanged(googleAdvertisingId, userIdentifierRepository.getLocalLastValue(UserPreferences.LocalKey.ADVERTISING_ID))) {
            request.setAdvertisingId(googleAdvertisingId);
            changed = true;
        }

        String imei = userContext.getImei();
        if (isChanged(imei, userIdentifierRepository.getLocalLastValue(UserPreferences.LocalKey.IMEI))) {
            request.setImei(imei);
            changed = true;
        }

        String pushToken = userContext.getPushToken();
        if (isChanged(pushToken, userIdentifierRepository.getLocalLastValue(UserPreferences.LocalKey.PUSH_TOKEN))) {
            request.setPushToken(pushToken);
            changed = true;
        }

        return changed;
    }

    /**
     * For example, a current "7.1" against a stored "7.0", or against a stored null, gives true. A
     * current value equal to the stored one gives false. A null current value gives false whatever
     * is stored, so a value that becomes null is never written to the request.
     */
    private boolean isChanged(Object currentValue, Object storedValue) {
        boolean changed = false;

        if (currentValue == null) {
            // null values are never sent
            changed = false;
        } else if (storedValue == null || !currentValue.equals(storedValue)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Wraps doSendProfile in a Callable so that HttpRequestExecutor.postRequest runs it under the
     * name send-profile; the Boolean it supplies is unboxed here.
     */
    private boolean sendProfile(final UpdateProfileRequest request) {
        Boolean value = HttpRequestExecutor.postRequest("send-profile", appContext, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return doSendProfile(request);
            }
        });

        return value.booleanValue();
    }

    /**
     * Posts the request to the PROFILE_UPDATE endpoint with the application key header, gzipping
     * the JSON body per GZIP_IF_BETTER.
     */
    private boolean doSendProfile(final UpdateProfileRequest request) {
        return new Request("send-profile", new BasicUrlBuilder(configContext.buildUrl(ApiEndpoint.PROFILE_UPDATE)).build())
                .withBody(request, bodyMarshaller, CompressPolicy.GZIP_IF_BETTER)
                .withHeaders(Headers.create().withApplicationKey(configContext.getApplicationKey()))
                .doPost(new RequestHandler<Boolean>() {
                    // Both the default value and onError give false, so only onSuccess makes this
                    // method return true.
                    @Override
                    public Boolean getDefaultReturnValue() {
                        return false;
                    }

                    @Override
                    public Boolean onError(Response r) {
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(Response r) throws Exception {
                        KLog.d(this, "KIWI_SDK", "Updating 'last' data information, informing last data sent to kiwi-ws.");
                        // This is reached only after a successful response, so a failed POST
                        // leaves the stored last-sent data untouched.
                        userDataStore.updateLastSentData(request);
                        return true;
                    }
                }).booleanValue();
    }
}
