package com.pelsarel.br.DiisneyGogos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import kiwiapi.KiwiApiServer;

/**
 * Test helpers for the app's screens: start the app as Android does (with fresh plugin and SDK
 * singletons, which otherwise keep an earlier test's context) and let its start-up work end, and
 * open the screen an activity has just started.
 */
public class ScreensTestSupport {

    public static UnityPlayerActivity startApp() throws Exception {
        KiwiApiServer.start();
        SdkTestSupport.resetSingletons();
        Field instance = KiwiPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        int checks = checks();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // the start's two subscription checks (onCreate's and the Hermes install's) end before the
        // test goes on, so their threads don't outlive it
        SdkTestSupport.await("the start's subscription checks", () -> checks() >= checks + 2);
        return activity;
    }

    private static int checks() {
        return (int) UnityPlayer.messages.stream().filter(message -> message[1].startsWith("OnCheckSubscriptions")).count();
    }

    /** Creates, starts and resumes the activity of the intent that from started last. */
    public static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
