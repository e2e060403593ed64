package com.drabeza.kiwi.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Test helpers: forget the SDK's singletons (they keep the context of an earlier test), and wait
 * for background work while running what it posts to the paused main looper.
 */
public class SdkTestSupport {

    private static final String[] SINGLETONS = {
            "context.config.SdkConfig", "context.device.DeviceInfo", "context.user.UserIdentityManager",
            "user.UserIdResolver", "user.UserManager", "user.ProfileStore", "sync.buffer.SyncBufferManager",
            "util.database.SharedDatabaseHelper", "event.EventManager", "event.EventBroadcaster", "session.SessionManager",
            "newsletter.NewsletterManager", "billing.BillingManager", "promocode.PromocodeValidator",
            "services.geolocation.CountryDiscoverer"};

    public static void resetSingletons() throws Exception {
        // a fresh pool, so tasks an earlier test left waiting don't hold this test's work back
        Field pool = AsyncExecutor.class.getDeclaredField("instance");
        pool.setAccessible(true);
        pool.set(null, new AsyncExecutor());
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("com.drabeza.kiwi.sdk." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("instance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
