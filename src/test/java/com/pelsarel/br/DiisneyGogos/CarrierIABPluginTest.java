/*
 * Drives CarrierIABPlugin through the calls the game makes, on an app started by AppTestSupport,
 * and checks two things: what the plugin sends to the Unity object CarrierIABManager, read with
 * unityMessage, and what it writes to the app's shared preferences. Before each test the plugin's
 * static instance field is cleared by reflection, so instance() builds a plugin for that test's
 * freshly started app. The tests cover subscribe and restore while unpaid, a PIN sent after
 * subscribing in a location, carrier lookup by number, and the offline case.
 */
package com.pelsarel.br.DiisneyGogos;

import static com.pelsarel.br.DiisneyGogos.AppTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * CarrierIABPlugin's calls as the game makes them on the started app, against the Hermes
 * stand-in, which answers unpaid and knows carriers by number prefix (5511: 2).
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierIABPluginTest {

    /**
     * Area code 11 and number 987654321, which together form the 5511 prefix that maps to carrier
     * 2.
     */
    private static final String PHONE = "{\"DDD\":\"11\",\"number\":\"987654321\",\"carrierId\":2}";
    private static final String SKU = "diisneygogos.subscription.carrier.weekly";
    private static final String REFUSED = "The carrier refused the subscription";

    private SharedPreferences preferences;
    private CarrierIABPlugin carrier;

    @Before
    public void startApp() throws Exception {
        // Clearing the singleton before startApp makes instance() below create a plugin for this
        // test's activity instead of reusing one made in an earlier test.
        Field instance = CarrierIABPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        preferences = AppTestSupport.startApp().getGogosManiaSharedPreferences();
        carrier = CarrierIABPlugin.instance();
    }

    @Test
    public void subscribeAnswersFailedWhileUnpaidAndRestartsTheAttemptCounter() throws Exception {
        carrier.subscribe(PHONE, SKU);

        assertEquals(REFUSED, unityMessage("CarrierIABManager", "SubscribeFailed"));
        // The unpaid answer sets the pending attempt counter to 3. The key's spelling must match
        // the plugin's key exactly.
        assertEquals(3, preferences.getInt("pendingSubscriptionAttemps", 0));
    }

    @Test
    public void aPinSubmittedAfterSubscribingInALocationSavesThatPhoneAndAnswersInvalid() throws Exception {
        // Setting the location before subscribing decides the country prefix of the phone that is
        // saved later: MX gives 52.
        carrier.setLocationCode("MX");
        carrier.subscribe(PHONE, SKU);
        // The subscribe's own failure is read and all messages are cleared, so the checks below
        // see only the answers to the PIN.
        unityMessage("CarrierIABManager", "SubscribeFailed");
        UnityPlayer.messages.clear();

        carrier.subscribeSubmitPinCode("12");

        assertEquals("", unityMessage("CarrierIABManager", "InvalidPinCode"));
        assertEquals("Invalid pincode", unityMessage("CarrierIABManager", "SubscribeFailed"));
        // Traced: prefix 52 from MX, then area code 11, then 987654321, giving 5211987654321.
        assertEquals("5211987654321", preferences.getString("PREFS_CARRIER_PHONE", null));
        assertEquals(SKU, preferences.getString("PREFS_CARRIER_SKU", null));
        // The default of true makes this fail if the key is missing, so the plugin must have
        // written false explicitly.
        assertFalse(preferences.getBoolean("PREFS_CARRIER_RESTORE", true));
    }

    @Test
    public void restoreSubscriptionAnswersFailedWhileUnpaidAndRestartsTheAttemptCounter() throws Exception {
        carrier.restoreSubscription(PHONE, "");

        assertEquals(REFUSED, unityMessage("CarrierIABManager", "RestoreFailed"));
        assertEquals(3, preferences.getInt("pendingSubscriptionAttemps", 0));
    }

    @Test
    public void getAsyncCarrierIdAnswersTheCarrierOfAKnownNumberOnly() throws Exception {
        // Area code 31 matches no carrier, which gives an empty GetCarrierFailed. Area code 11
        // then yields carrier 2 as GetCarrierSuccess.
        carrier.getAsyncCarrierId("31987654321");
        assertEquals("", unityMessage("CarrierIABManager", "GetCarrierFailed"));

        carrier.getAsyncCarrierId("11987654321");
        assertEquals("2", unityMessage("CarrierIABManager", "GetCarrierSuccess"));
    }

    @Test
    public void getAsyncCarrierIdAnswersNoInternetOffline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) carrier.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, so the same unknown number now fails
        // with NO_INTERNET instead of an empty argument.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        carrier.getAsyncCarrierId("31987654321");

        assertEquals("NO_INTERNET", unityMessage("CarrierIABManager", "GetCarrierFailed"));
    }
}
