package com.pelsarel.br.DiisneyGogos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.SdkTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import kiwiapi.KiwiApiServer;

/**
 * Test helpers for the app's screens: start the app as Android does (with fresh plugin and SDK
 * singletons, which otherwise keep an earlier test's context), and open the screen an activity
 * has just started.
 */
public class ScreensTestSupport {

    public static UnityPlayerActivity startApp() throws Exception {
        KiwiApiServer.start();
        SdkTestSupport.resetSingletons();
        Field instance = KiwiPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Creates, starts and resumes the activity of the intent that from started last. */
    public static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
