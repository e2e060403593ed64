/*
 * Subscribes the device to the newsletter without blocking the caller: subscribe hands the work to
 * the shared AsyncExecutor, which stores the email through NewsletterRepository and then registers
 * a NEWSLETTER_SUBSCRIBE entry with SyncBufferManager. One instance is built lazily with the
 * application context and then reused.
 */
package com.drabeza.kiwi.sdk.newsletter;

import android.content.Context;

import com.drabeza.kiwi.sdk.billing.BillingManager;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.newsletter.repository.NewsletterRepository;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * <p>
 * Manager of Newsletter functionalities
 * </p>
 *
 */
public class NewsletterManager {

    private static NewsletterManager instance;

    private final Context appContext;

    private final NewsletterRepository repository;

    private final DeviceInfo deviceContext;

    private final BillingManager billingManager;

    private final ProfileStore userStore;

    public NewsletterManager(Context appContext) {
        this.appContext = appContext;
        this.repository = new NewsletterRepository(this.appContext);
        this.deviceContext = DeviceInfo.getInstance(this.appContext);
        this.billingManager = BillingManager.getInstance(this.appContext);
        this.userStore = ProfileStore.getInstance(this.appContext);
    }

    /**
     * The first call creates the instance from the caller's application context, and later calls
     * return that same object whatever Context they pass. Using getApplicationContext keeps the
     * instance tied to the application rather than to an Activity or Service.
     */
    public static NewsletterManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new NewsletterManager(appContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * <p>
     * Subscribe to the newsletter, providing the needed information.
     * <p>
     */
    public void subscribe(final String email) {
        
        // The email is persisted before the subscribe action is registered, so the email is
        // already stored when the buffered action exists. Both steps run on the executor's thread,
        // so subscribe returns before either has happened.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
				KLog.d(this, "KIWI_SDK", "Storing email {0}...", email);
                repository.storeEmail(email);
                SyncBufferManager.getInstance(appContext).registerAsync(SyncBufferType.NEWSLETTER_SUBSCRIBE, true);
                KLog.d(this, "KIWI_SDK", "Newsletter subscribe action registered on SyncBuffer. email={0}", email);
            }
        });

    }
}
