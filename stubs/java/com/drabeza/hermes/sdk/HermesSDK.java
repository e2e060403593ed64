// Stand-in for the Hermes carrier-billing SDK: carrier billing can't be had, so every billing call
// answers unpaid (FAILURE). init reports the install to its listener, findCarrier looks the number up
// in a small prefix table, and the user has no media partner.
package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.bean.user.User;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

class HermesSDK implements IHermesSDK {

    /** Leading digits of a full number (country code first) to the stand-in's carrier ids. */
    private static final Map<String, Long> CARRIER_PREFIXES = new HashMap<String, Long>();
    static {
        CARRIER_PREFIXES.put("52", 1L);
        CARRIER_PREFIXES.put("5511", 2L);
        CARRIER_PREFIXES.put("5521", 3L);
        CARRIER_PREFIXES.put("57", 4L);
    }

    @Override
    public void init(Context context, Properties props, String applicationId, String senderId, boolean sandbox,
            Object arg5, Object arg6, Object arg7, final InstallEventListener listener, boolean arg9,
            String googlePlayLicenseKey) {
        // Reported once the caller's current main-thread work is done, as a reply from a server would be.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.handleSuccess(new ScenarioV2());
            }
        });
    }

    @Override
    public void carrierSubscriptionCompleteFlow(Activity activity, Observer observer, String phone, long carrierId,
            String sku, int attempt, boolean tryInterceptSms) {
        observer.update(null, refused());
    }

    @Override
    public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Activity activity, String pin, String phone,
            long carrierId, String sku, int attempt) {
        if (pin == null || !pin.matches("\\d{4,6}")) {
            return new CarrierSubscriptionCompleteFlowResponse(CarrierBillingCompleteFlowResultEnum.FAILURE,
                    "Invalid pincode", "INVALID_PINCODE", null);
        }
        return refused();
    }

    @Override
    public void restoreCarrierSubscriptionCompleteFlow(Activity activity, Observer observer, String phone,
            long carrierId, String sku, boolean tryInterceptSms) {
        observer.update(null, refused());
    }

    @Override
    public ParsePhoneResponse findCarrier(String phone) {
        Long carrierId = null;
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        int longest = 0;
        for (Map.Entry<String, Long> entry : CARRIER_PREFIXES.entrySet()) {
            if (digits.startsWith(entry.getKey()) && entry.getKey().length() > longest) {
                longest = entry.getKey().length();
                carrierId = entry.getValue();
            }
        }
        return new ParsePhoneResponse(carrierId);
    }

    @Override
    public User getUser(Context context) {
        return new User(null);
    }

    private static CarrierSubscriptionCompleteFlowResponse refused() {
        return new CarrierSubscriptionCompleteFlowResponse(CarrierBillingCompleteFlowResultEnum.FAILURE,
                "The carrier refused the subscription", "SUBSCRIPTION_REFUSED", null);
    }
}
