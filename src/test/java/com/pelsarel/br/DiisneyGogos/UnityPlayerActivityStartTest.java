/*
 * Starts the app once and checks three results of its start: the game's activity is handed to each
 * of seven plugins, the SDK registers the install with the Kiwi API, and a subscription check
 * reports success to the game as a Unity message.
 */
package com.pelsarel.br.DiisneyGogos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kiwiapi.KiwiApiServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityStartTest {

    @Test
    public void startWiresThePluginsRegistersTheInstallAndFindsNoSubscription() throws Exception {
        // The message list is static, so it is cleared first; the match below can then come only
        // from this start.
        UnityPlayer.messages.clear();
        UnityPlayerActivity activity = ScreensTestSupport.startApp();

        for (Object plugin : new Object[]{GoogleIABPlugin.instance().activity, CarrierIABPlugin.instance().activity,
                FeedbackPlugin.instance().activity, ScenarioPlugin.instance().activity, KiwiPlugin.instance().activity,
                BokuIABPlugin.instance().activity, WebViewPlugin.instance().activity}) {
            assertSame(activity, plugin);
        }
        SdkTestSupport.await("the install", () -> KiwiPlugin.instance().getKiwiSDK().user().isInstalled());
        assertFalse(KiwiApiServer.received("/user/install").isEmpty());
        // The success message carries an empty argument and is matched as the exact triple of
        // receiver, method and argument.
        SdkTestSupport.await("the subscription check", () -> UnityPlayer.messages.stream().anyMatch(message ->
                Arrays.equals(message, new String[]{"KiwiManager", "OnCheckSubscriptionsSucceeded", ""})));
    }
}
