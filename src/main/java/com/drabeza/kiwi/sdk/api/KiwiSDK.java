package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Entry point of the SDK, built by {@link KiwiSDKBuilder}. Each part of the API is a facade class of
 * this package named Kiwi + part (user() gives {@link KiwiUser}), held in one final field set in the
 * constructor and handed out by one accessor.
 */
public class KiwiSDK {

    private final KiwiUser user;
    private final KiwiSubscription subscription;
    private final KiwiAnalytics analytics;
    private final KiwiFeedback feedback;
    private final KiwiPromocode promocode;
    private final KiwiServices services;

    private static ScheduledExecutorService scheduler;

    KiwiSDK(Context context) {
        this.user = new KiwiUser(context);
        this.subscription = new KiwiSubscription(context);
        this.analytics = new KiwiAnalytics(context);
        this.feedback = new KiwiFeedback(context);
        this.promocode = new KiwiPromocode(context);
        this.services = new KiwiServices(context);
        startSync(context);
    }

    public KiwiUser user() {
        return user;
    }

    public KiwiSubscription subscription() {
        return subscription;
    }

    public KiwiAnalytics analytics() {
        return analytics;
    }

    public KiwiFeedback feedback() {
        return feedback;
    }

    public KiwiPromocode promocode() {
        return promocode;
    }

    public KiwiServices services() {
        return services;
    }

    /**
     * Registers the install and the recurring profile items, then runs the buffer at SdkConfig's
     * intervals: high frequency items every syncBufferIntervalInMinutes, low every syncIntervalMinutes.
     */
    private void startSync(Context context) {
        SdkConfig config = SdkConfig.getInstance(context);

        final SyncBufferManager syncBuffer = SyncBufferManager.getInstance(context);
        syncBuffer.registerAsync(SyncBufferType.INSTALL, true);
        syncBuffer.registerAsync(SyncBufferType.RETRIEVE_PROFILE, false);
        syncBuffer.registerAsync(SyncBufferType.SEND_PROFILE, false);
        syncBuffer.registerAsync(SyncBufferType.SEND_TAGS, false);
        syncBuffer.registerAsync(SyncBufferType.SEND_EVENTS, false);
        syncBuffer.registerAsync(SyncBufferType.CLEAN_UP_EVENTS, false);

        synchronized (KiwiSDK.class) {
            // The buffer and its handlers are process-wide singletons: a newer SDK takes the schedule over.
            if (scheduler != null) {
                scheduler.shutdownNow();
            }
            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "kiwi-sync-buffer");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            schedule(syncBuffer, SyncFrequency.HIGH_FREQUENCY, config.getSyncBufferIntervalInMinutes());
            schedule(syncBuffer, SyncFrequency.LOW_FREQUENCY, config.getSyncIntervalMinutes());
        }
    }

    private static void schedule(final SyncBufferManager syncBuffer, final SyncFrequency frequency, long minutes) {
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                syncBuffer.synchronizeByFrequency(frequency);
            }
        }, minutes, minutes, TimeUnit.MINUTES);
    }
}
