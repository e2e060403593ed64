/*
 * Collects the values of one EventBundle through chained calls: the stored events become EventItem
 * wire entries, and the user and device contexts fill the identity and device fields. Every with*
 * call writes into the single bundle created with the builder and returns the builder, so the
 * calls may come in any order. build stamps the requester's local time and hands out that same
 * bundle.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Builds the {@link EventBundle} sent to the Kiwi API from the stored events and the user and
 * device contexts.
 */
public class EventBundleBuilder {

    /**
     * Created once per builder and returned by build itself, so a with* call made after build
     * still changes the bundle already handed out, and calling build twice returns the same
     * object.
     */
    private final EventBundle bundle = new EventBundle();

    public static EventBundleBuilder create() {
        return new EventBundleBuilder();
    }

    /**
     * Each call replaces the whole event list; items keep the set's iteration order, and an empty
     * set gives an empty list.
     */
    public EventBundleBuilder withEvents(SortedSet<EventTO> events) {
        List<EventItem> items = new ArrayList<EventItem>();
        for (EventTO event : events) {
            items.add(new EventItem(event));
        }
        bundle.setEvents(items);
        return this;
    }

    public EventBundleBuilder withUserContext(UserIdentityManager userContext) {
        bundle.setUserId(userContext.getUserId());
        bundle.setAndroidId(userContext.getAndroidId());
        bundle.setAdvertisingId(userContext.getAdvertisingId());
        bundle.setImei(userContext.getImei());
        return this;
    }

    public EventBundleBuilder withDeviceContext(DeviceInfo deviceContext) {
        bundle.setAppInstallId(deviceContext.getAppInstallId());
        bundle.setDeviceSystemName(deviceContext.getPlatform());
        bundle.setDeviceSystemVersion(deviceContext.getOsVersion());
        bundle.setDeviceCountry(deviceContext.getCountry());
        bundle.setDeviceLanguage(deviceContext.getLanguage());
        bundle.setDeviceTimezone(deviceContext.getTimezoneOffset());
        bundle.setDeviceManufacturer(deviceContext.getManufacturer());
        bundle.setDeviceModel(deviceContext.getModel());
        bundle.setAppInstalledAt(deviceContext.getAppInstalledAt());
        bundle.setAppVersion(deviceContext.getAppVersion());
        bundle.setAppSdkVersion(deviceContext.getSdkVersion());
        bundle.setAppScenarioId(deviceContext.getAppScenarioId());
        return this;
    }

    /**
     * The time is taken at build, not at create, so it is the moment the bundle is assembled.
     */
    public EventBundle build() {
        bundle.setRequesterLocalTime(TimeUtils.currentTimeSeconds());
        return bundle;
    }
}
