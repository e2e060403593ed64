/*
 * Builds a feedback record on a background thread and queues it for upload. track hands all work
 * to AsyncExecutor, so the caller's thread never touches storage. The task reads the stored list
 * from FeedbackRepository, appends the entry made by toEntry, and writes the whole list back. It
 * then registers the FEEDBACK item with the sync buffer. toEntry reads the DeviceInfo,
 * ProfileStore and BillingManager singletons when the task runs, not when track is called.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.billing.BillingManager;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackEntry;
import com.drabeza.kiwi.sdk.feedback.repository.FeedbackRepository;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback part of {@link KiwiSDK}: a tracked feedback is stored with the device fields of that
 * moment and sent by the FEEDBACK item of the sync buffer.
 */
public class KiwiFeedback {

    private final Context context;

    KiwiFeedback(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. Nothing is stored until the executor runs the task, so a read made right
     * after this call may not show the new entry yet.
     */
    public void track(final Feedback feedback) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedbackRepository repository = new FeedbackRepository(context);
                // replaceFeedbacks writes the full list, so the entries already stored must be
                // read first and kept, or they would be lost.
                List<FeedbackEntry> feedbacks = repository.getFeedbacks();
                feedbacks.add(toEntry(feedback));
                repository.replaceFeedbacks(feedbacks);
                // Registration comes after the write, so a buffer run started by it finds the new
                // entry already stored.
                SyncBufferManager.getInstance(context).registerAsync(SyncBufferType.FEEDBACK, true);
                KLog.d(this, "KIWI_SDK", "Feedback stored and registered on SyncBuffer.");
            }
        });
    }

    /**
     * Copies the six user fields unchanged, fills device and app fields from DeviceInfo, and adds
     * the subscribed flag, the product SKUs and the current time.
     */
    private FeedbackEntry toEntry(Feedback feedback) {
        DeviceInfo device = DeviceInfo.getInstance(context);
        List<String> productIds = new ArrayList<String>();
        // Adds one SKU per locally stored subscription. With no stored subscriptions, the entry
        // gets an empty list, not null.
        for (Subscription subscription : ProfileStore.getInstance(context).getSubscriptions()) {
            productIds.add(subscription.getSku());
        }

        FeedbackEntry entry = new FeedbackEntry();
        entry.setLike(feedback.getLike());
        entry.setRecommend(feedback.getRecommend());
        entry.setEmail(feedback.getEmail());
        entry.setComment(feedback.getComment());
        entry.setExtraInfo(feedback.getExtraInfo());
        entry.setNeedResponse(feedback.getNeedResponse());
        entry.setScenarioId(device.getAppScenarioId());
        entry.setSystemVersion(device.getOsVersion());
        entry.setAppVersion(device.getAppVersion());
        entry.setSdkVersion(device.getSdkVersion());
        entry.setDeviceModel(device.getModel());
        entry.setDeviceManufacturer(device.getManufacturer());
        entry.setDeviceCountry(device.getCountry());
        entry.setDeviceLanguage(device.getLanguage());
        entry.setDeviceMsisdn(device.getPhoneNumber());
        entry.setDeviceCarrier(device.getCarrier());
        entry.setIsSubscribed(BillingManager.getInstance(context).hasActiveSubscription());
        entry.setExternalProductIds(productIds);
        // The time is in seconds, taken from TimeUtils.currentTimeSeconds.
        entry.setFeedbackTime(TimeUtils.currentTimeSeconds());
        return entry;
    }
}
