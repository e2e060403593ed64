package com.pelsarel.br.DiisneyGogos;

import android.content.res.Resources;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helpers for the game's calls: start the app and let its own start-up subscription check
 * answer, then wait for what a call sends to Unity.
 */
public class AppTestSupport {

    /** Starts UnityPlayerActivity (see ScreensTestSupport) and clears what its start sent to Unity. */
    public static UnityPlayerActivity startApp() throws Exception {
        UnityPlayerActivity activity = ScreensTestSupport.startApp();
        UnityPlayer.messages.clear();
        return activity;
    }

    /** Waits for the first message sent to Unity's object and method, and gives its payload. */
    public static String unityMessage(final String object, final String method) throws Exception {
        final String[][] found = new String[1][];
        SdkTestSupport.await(object + "." + method, () -> {
            for (String[] message : UnityPlayer.messages) {
                if (message[0].equals(object) && message[1].equals(method)) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        return found[0][2];
    }

    /**
     * App settings other than the build's (e.g. another product): a string put in strings replaces
     * the resource of that id. Use with @Config(shadows = AppTestSupport.ShadowSettings.class).
     */
    @Implements(Resources.class)
    public static class ShadowSettings extends ShadowResources {

        public static final Map<Integer, String> strings = new HashMap<Integer, String>();

        @RealObject
        private Resources resources;

        @Implementation
        protected String getString(int id) {
            String value = strings.get(id);
            return value != null ? value : resources.getText(id).toString();
        }
    }
}
