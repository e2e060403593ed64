package com.drabeza.kiwi.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.drabeza.kiwi.sdk.util.log.KLog;

public class PinCodeReceiver extends BroadcastReceiver {

    public static final String PIN_CODE_KEY_NAME = "carrierBillingPinCode";
    public static final String DEFAULT_ACTION_NAME = "KIWI_PIN_CODE_RECEIVER";

    private WebView webView;
    private String pinCode;

    /**
     * Fills the pin field of the page in this WebView; broadcasts arrive only once the receiver is
     * registered with getIntentFilter.
     */
    public PinCodeReceiver(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pinCode = intent.getStringExtra(PIN_CODE_KEY_NAME);
        if (pinCode != null) {
            KLog.d(this, "KIWI_SDK", "Received PinCode.");
            processPinCode();
        } else {
            KLog.e(this, "KIWI_SDK", "Received PinCode intent, but it did not contain any pinCode (key={0})", PIN_CODE_KEY_NAME);
        }
    }

    /**
     * Uses the last received value; before any value arrives, String.valueOf turns null into the
     * text "null".
     */
    public void processPinCode() {
        // Escape the value so it cannot break out of the JavaScript string literal
        final String escapedPinCode = String.valueOf(pinCode)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        this.webView.loadUrl("javascript:document.getElementById('pin').value = '" + escapedPinCode + "';");
    }

    public static IntentFilter getIntentFilter(Context context) {
        return new IntentFilter(getActionName(context));
    }

    /**
     * Prefixed with the package name so the action is specific to the host app, e.g.
     * "app.pkg.KIWI_PIN_CODE_RECEIVER".
     */
    public static String getActionName(Context context) {
        return context.getPackageName() + "." + DEFAULT_ACTION_NAME;
    }
}
