/*
 * Covers two carrier paths on an app started by AppTestSupport. First,
 * CarrierSubscriptionAsyncTask waits for a PIN that arrives in an SMS broadcast, validates it, and
 * then fails the unpaid subscription. Second, MiTelcelService asks the MSISDN server for the phone
 * number and stores it. Results are read from Unity messages, the app's shared preferences and
 * FlurryAgent log lines captured by ShadowLog.
 */
package com.pelsarel.br.DiisneyGogos;

import static com.pelsarel.br.DiisneyGogos.AppTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.pelsarel.br.DiisneyGogos.asynctasks.CarrierSubscriptionAsyncTask;
import com.pelsarel.br.DiisneyGogos.mitelcel.MiTelcelService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import host.Host;
import mitelcel.MsisdnServer;

/**
 * The carrier's side of a subscription on the started app: the PIN its SMS brings, submitted by
 * the task the game starts, and the number its MSISDN service gives.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierPinFlowTest {

    private UnityPlayerActivity activity;
    private SharedPreferences preferences;

    @Before
    public void startApp() throws Exception {
        activity = AppTestSupport.startApp();
        preferences = activity.getGogosManiaSharedPreferences();
    }

    @Test
    public void theTaskSubmitsThePinOfTheCarriersSms() throws Exception {
        new CarrierSubscriptionAsyncTask(activity, "diisneygogos.subscription.carrier", false).execute();
        // The SMS is sent only after this flag is set, and the await's label treats that as the
        // sign that the task is waiting for the PIN.
        SdkTestSupport.await("the task's wait", () -> preferences.getBoolean("SP_CB_SHOW_POPUP_ON_NEXT_OPEN", false));

        receiveSms("5511999", "Seu PIN: 4821");

        assertEquals("", unityMessage("CarrierIABManager", "ValidPinCode"));
        // After the valid PIN the unpaid subscription fails: the attempt counter goes back to 3, a
        // failure event is logged, and the popup flag stays set.
        assertEquals(3, preferences.getInt("pendingSubscriptionAttemps", 0));
        // The event is polled instead of asserted at once, so the check does not depend on when
        // the log line is written.
        SdkTestSupport.await("the failure event", () -> ShadowLog.getLogsForTag("FlurryAgent").stream()
                .anyMatch(item -> item.msg.equals("logEvent CF2_PROCESSING_SUBSCRIPTION_FAILED")));
        assertTrue(preferences.getBoolean("SP_CB_SHOW_POPUP_ON_NEXT_OPEN", false));
    }

    /** Delivers an SMS as the system does. */
    private void receiveSms(String from, String body) throws Exception {
        // The PDU from Host.smsPdu carries the sender and body under "pdus", as the system's
        // SMS_RECEIVED broadcast does. Idling the main looper delivers the broadcast to registered
        // receivers before the method returns.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {Host.smsPdu(from, body)}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void miTelcelStoresTheNumberItsServiceGives() throws Exception {
        MsisdnServer.start(Collections.singletonMap("127.0.0.1", "5215512345678"));

        MiTelcelService.callMsisdnService();

        SdkTestSupport.await("the number", () -> "5215512345678".equals(
                preferences.getString(CarrierIABPlugin.PREFS_CARRIER_PHONE_DISCOVERER, null)));
    }
}
