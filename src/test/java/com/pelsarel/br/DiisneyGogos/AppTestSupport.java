package com.pelsarel.br.DiisneyGogos;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

/**
 * Test helpers for the game's calls: start the app and let its own start-up subscription check
 * answer, then wait for what a call sends to Unity.
 */
public class AppTestSupport {

    /** Starts UnityPlayerActivity (fresh singletons) and clears the messages its start sent. */
    public static UnityPlayerActivity startApp() throws Exception {
        UnityPlayer.messages.clear();
        UnityPlayerActivity activity = ScreensTestSupport.startApp();
        unityMessage("KiwiManager", "OnCheckSubscriptionsSucceeded");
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
}
