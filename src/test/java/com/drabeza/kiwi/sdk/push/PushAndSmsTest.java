package com.drabeza.kiwi.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.receiver.PinCodeReceiver;
import com.drabeza.kiwi.sdk.receiver.SmsReceiver;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.util.action.KiwiAction;
import com.drabeza.kiwi.sdk.util.action.KiwiActionParameter;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelsarel.br.DiisneyGogos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PushAndSmsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void notificationPushShowsANotificationWithTheAppIcon() {
        receivePush("0");

        Notification notification = notifications().getNotification(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(Arrays.asList("PUSH_RECEIVED"), loggedEvents());
    }

    @Test
    public void notificationTapLogsPushOpenAndOpensTheApp() throws Exception {
        receivePush("0");

        notifications().getNotification(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("PUSH_RECEIVED", "PUSH_OPEN"), loggedEvents());
        assertAppOpenedWithThePush();
    }

    @Test
    public void silentPushIsOnlyLogged() {
        receivePush("1");

        assertTrue(notifications().getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("PUSH_RECEIVED"), loggedEvents());
    }

    @Test
    public void appPushIsHandedToTheApp() {
        receivePush("2");

        assertTrue(notifications().getAllNotifications().isEmpty());
        assertAppOpenedWithThePush();
    }

    @Test
    public void withTheShippedSenderIdTheDeviceRegistersAndKeepsItsToken() throws Exception {
        new UserPreferences(app).putRemoteValue(UserPreferences.RemoteKey.USER_ID, "user-1");

        UserIdentityManager identity = UserIdentityManager.getInstance(app);
        SdkTestSupport.await("the push token", () -> identity.getPushToken() != null);

        String token = GoogleCloudMessaging.getInstance(app).register(SdkConfig.getInstance(app).getSenderId());
        assertEquals(token, identity.getPushToken());
        assertEquals(token, new UserPreferences(app).getLocalValue(UserPreferences.LocalKey.PUSH_TOKEN));
    }

    @Test
    public void aTokenCachedOnTheDeviceIsUsed() throws Exception {
        new UserPreferences(app).putLocalValue(UserPreferences.LocalKey.PUSH_TOKEN, "cached-token");

        UserIdentityManager identity = UserIdentityManager.getInstance(app);

        SdkTestSupport.await("the cached token", () -> "cached-token".equals(identity.getPushToken()));
    }

    @Test
    public void smsWithAPinFromAConfiguredNumberFillsThePinField() throws Exception {
        WebView page = pageWaitingForPin();

        receiveSms("5511999", "Seu PIN: 4821");

        assertEquals("javascript:document.getElementById('pin').value = '4821';", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void smsFromAnotherNumberIsIgnored() throws Exception {
        WebView page = pageWaitingForPin();

        receiveSms("5511000", "Seu PIN: 4821");

        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    private void receivePush(String type) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("pt", type)
                .putExtra("alert", "Title").putExtra("message", "Text").putExtra("diasgratis", "7");
        new GCMBroadcastReceiver().onReceive(app, gcm);

        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    private WebView pageWaitingForPin() {
        WebView page = new WebView(app);
        app.registerReceiver(new PinCodeReceiver(page), PinCodeReceiver.getIntentFilter(app));
        return page;
    }

    /** Delivers an SMS as the system does. */
    private void receiveSms(String from, String body) throws IOException {

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {Host.smsPdu(from, body)});
        new SmsReceiver().onReceive(app, sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAppOpenedWithThePush() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelsarel.br.DiisneyGogos.UnityPlayerActivity", opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("diasgratis"));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<String> loggedEvents() {
        List<String> types = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (KiwiAction.KIWI_NOTIFICATION_EVENT.getAction(app).equals(broadcast.getAction())) {
                types.add(broadcast.getStringExtra(KiwiActionParameter.EVENT_TYPE.name()));
            }
        }
        return types;
    }
}
