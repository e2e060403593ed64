package com.pelsarel.br.DiisneyGogos;

import static com.pelsarel.br.DiisneyGogos.AppTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.receiver.PinCodeReceiver;
import com.pelsarel.br.DiisneyGogos.dialogs.WebViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * BokuIABPlugin and WebViewPlugin as the game calls them on the started app, and the WebViewDialog
 * they open: its JavaScript bridge to Unity and the PIN it fills in.
 */
@RunWith(RobolectricTestRunner.class)
public class BokuAndWebViewTest {

    private static final String PAGE = "http://127.0.0.1:8089/optin";

    private UnityPlayerActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = AppTestSupport.startApp();
    }

    private static WebViewDialog openedDialog() throws Exception {
        SdkTestSupport.await("the web view dialog", () -> ShadowDialog.getLatestDialog() instanceof WebViewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (WebViewDialog) ShadowDialog.getLatestDialog();
    }

    private static WebView webView(WebViewDialog dialog) {
        return (WebView) dialog.findViewById(R.id.webview);
    }

    private WebViewDialog.WebAppInterface open(String url) throws Exception {
        WebViewPlugin.instance().startWebViewActivity(url);
        return (WebViewDialog.WebAppInterface) shadowOf(webView(openedDialog())).getJavascriptInterface("Android");
    }

    @Test
    public void subscribeBokuOpensTheOptinPageInTheWebViewDialog() throws Exception {
        BokuIABPlugin.instance().subscribeBoku("diisneygogos.subscription.boku");

        String url = shadowOf(webView(openedDialog())).getLastLoadedUrl();
        assertTrue(url, url.contains("consumer_id=" + KiwiPlugin.instance().getAppInstallId()));
        assertTrue(url, url.contains("sku=diisneygogos.subscription.boku"));
    }

    @Test
    public void subscribeBokuWithoutInitAnswersOnError() throws Exception {
        Field instance = BokuIABPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        BokuIABPlugin.instance().subscribeBoku("diisneygogos.subscription.boku");

        assertEquals("", unityMessage("BokuManager", "OnError"));
    }

    @Test
    public void startWebViewActivityShowsThePage() throws Exception {
        open(PAGE);

        assertEquals(PAGE, shadowOf(webView(openedDialog())).getLastLoadedUrl());
    }

    @Test
    public void thePagesBridgeTellsUnityTheOutcomeAndClosesTheDialog() throws Exception {
        open(PAGE).notifySuccess();
        assertEquals("", unityMessage("BokuManager", "SubscriptionSucceeded"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        open(PAGE).notifyError();
        assertEquals("", unityMessage("BokuManager", "SubscriptionFailed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        open(PAGE);
        ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", unityMessage("BokuManager", "ExitWebview"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPinBroadcastFillsThePinFieldWhileTheDialogIsShown() throws Exception {
        open(PAGE);
        WebViewDialog dialog = openedDialog();
        Intent pin = new Intent(PinCodeReceiver.getActionName(activity)).putExtra(PinCodeReceiver.PIN_CODE_KEY_NAME, "4821");

        activity.sendBroadcast(pin);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:document.getElementById('pin').value = '4821';", shadowOf(webView(dialog)).getLastLoadedUrl());

        dialog.dismiss();
        activity.sendBroadcast(pin.putExtra(PinCodeReceiver.PIN_CODE_KEY_NAME, "9999"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView(dialog)).getLastLoadedUrl().endsWith("'4821';"));
    }
}
