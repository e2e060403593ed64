/*
 * Runs GoogleIABPlugin's init, purchaseProduct and queryInventory on an app started by
 * AppTestSupport, and reads its answers to the Unity object GoogleIABManager. Google Play is
 * represented by whichever InAppBillingService is installed. Tests may install an overriding
 * service; the @After method puts a plain one back so later tests see the default answers.
 */
package com.pelsarel.br.DiisneyGogos;

import static com.pelsarel.br.DiisneyGogos.AppTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * GoogleIABPlugin's calls as the game makes them on the started app, with Google Play's billing
 * stand-in answering (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIABPluginTest {

    private UnityPlayerActivity activity;
    private GoogleIABPlugin google;

    @Before
    public void startApp() throws Exception {
        activity = AppTestSupport.startApp();
        google = GoogleIABPlugin.instance();
    }

    @After
    public void unpaid() {
        // Reinstalling a plain service after every test keeps an override, such as the
        // isBillingSupported one below, from affecting other tests.
        InAppBillingService.install(new InAppBillingService());
    }

    @Test
    public void initAnswersBillingSupported() throws Exception {
        google.init(false);

        assertEquals("", unityMessage("GoogleIABManager", "billingSupported"));
    }

    @Test
    public void initAnswersBillingNotSupportedWhenGooglePlayHasNoSubscriptions() throws Exception {
        InAppBillingService.install(new InAppBillingService() {
            @Override
            public int isBillingSupported(String type) {
                // Returning 3 here makes init send billingNotSupported with "error" instead of
                // billingSupported.
                return 3;
            }
        });

        google.init(false);

        assertEquals("error", unityMessage("GoogleIABManager", "billingNotSupported"));
    }

    @Test
    public void purchaseProductFailsWhenThePurchaseScreenReturnsUnpaid() throws Exception {
        google.purchaseProduct("diisneygogos.subscription.monthly", "payload");
        // purchaseProduct starts the purchase screen for a result. The test builds
        // PurchaseActivity from that intent and hands its result code and intent back to the app's
        // activity, as Android would on return.
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, buy).create().get();

        shadowOf(activity).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The unpaid result from the purchase screen arrives as purchaseFailed with an empty
        // argument.
        assertEquals("", unityMessage("GoogleIABManager", "purchaseFailed"));
    }

    @Test
    public void queryInventorySendsTheOwnedPurchases() throws Exception {
        google.queryInventory();

        // With nothing owned, the inventory is sent as an empty purchases array.
        assertEquals("{\"purchases\":[]}", unityMessage("GoogleIABManager", "queryInventorySucceeded"));
    }
}
