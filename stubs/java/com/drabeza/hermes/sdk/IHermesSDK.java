// Stand-in for the Hermes carrier-billing SDK's interface: the calls the app makes.
package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;

import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.user.User;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.util.Observer;
import java.util.Properties;

public interface IHermesSDK {

    /** arg5, arg6, arg7 (passed as null) and arg9 (passed as true) are not used by the stand-in. */
    void init(Context context, Properties props, String applicationId, String senderId, boolean sandbox,
            Object arg5, Object arg6, Object arg7, InstallEventListener listener, boolean arg9,
            String googlePlayLicenseKey);

    /** The result arrives in observer.update(null, CarrierSubscriptionCompleteFlowResponse). */
    void carrierSubscriptionCompleteFlow(Activity activity, Observer observer, String phone, long carrierId, String sku,
            int attempt, boolean tryInterceptSms);

    CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Activity activity, String pin, String phone,
            long carrierId, String sku, int attempt);

    /** The result arrives in observer.update(null, CarrierSubscriptionCompleteFlowResponse). */
    void restoreCarrierSubscriptionCompleteFlow(Activity activity, Observer observer, String phone, long carrierId,
            String sku, boolean tryInterceptSms);

    ParsePhoneResponse findCarrier(String phone);

    User getUser(Context context);
}
