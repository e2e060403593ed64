package com.pelsarel.br.DiisneyGogos.asynctasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelsarel.br.DiisneyGogos.CarrierIABPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.analytics.AnalyticsManager;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.drabeza.kiwi.sdk.receiver.PinCodeReceiver;

import org.apache.commons.lang3.StringUtils;

public class CarrierSubscriptionAsyncTask  extends AsyncTask<Void, Void, Void> {
	
	public static final String SP_CB_SHOW_POPUP_ON_NEXT_OPEN = "SP_CB_SHOW_POPUP_ON_NEXT_OPEN";
	public static final String SHARED_PREFERENCES_AD_DRABEZA = "mypref";
	public static final String SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE = "carrierBillingPinCode";
	
	private Context context;
	private String sku;
	private boolean smsFlow;
	
	public CarrierSubscriptionAsyncTask(Context context, String sku, boolean smsFlow) {
		this.context = context;
		this.sku = sku;
		this.smsFlow = smsFlow;
	}	
	
	@Override
	protected Void doInBackground(Void... params) {
		try {		
			int eventProduct = AnalyticsManager.getCurrentProductMask(context.getResources().getString(R.string.PRODUCT));
			
			String eventName = "";
			
			eventName = "CF2_PROCESSING";
			AnalyticsManager.logEvent(eventName, AnalyticsManager.TYPE_FLURRY, eventProduct, AnalyticsManager.PRODUCT_PLAYKIDS);
			
			SharedPreferences adMovilSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
			SharedPreferences.Editor adMovilEditor = adMovilSharedPreferences.edit();
			adMovilEditor.remove(SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE);
			adMovilEditor.commit();
			
			// The PIN that the carrier's SMS brings (SmsReceiver) is kept where the loop below polls.
			BroadcastReceiver pinCodeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					adMovilSharedPreferences.edit().putString(SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE,
							intent.getStringExtra(PinCodeReceiver.PIN_CODE_KEY_NAME)).commit();
				}
			};
			context.getApplicationContext().registerReceiver(pinCodeReceiver, PinCodeReceiver.getIntentFilter(context));
			
			SharedPreferences playKidsSharedPreferences = context.getSharedPreferences("disneygogo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = playKidsSharedPreferences.edit();
			editor.putBoolean(SP_CB_SHOW_POPUP_ON_NEXT_OPEN, true);
			editor.commit();			
			
			int attempts = 1;
			int maxAttempts = 360; //30min /5sec
			String pinCode = null;	
			
			while(attempts <= maxAttempts) {
				pinCode = adMovilSharedPreferences.getString(SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE, null);	
				
				if(StringUtils.isNotBlank(pinCode)) {
					break;
				}				
				
				Thread.sleep(5000);
				attempts++;
			}
			context.getApplicationContext().unregisterReceiver(pinCodeReceiver);
			
			if(StringUtils.isNotBlank(pinCode)) {
				eventName = "CF2_PROCESSING_CHECK_AUTH_PINCODE_RECEIVED";
				if(smsFlow) {
					CarrierIABPlugin.instance().subscribeSubmitPinCodeByMOFlow(pinCode, sku);
				} else {
					CarrierIABPlugin.instance().subscribeSubmitPinCode(pinCode, false);
				}
			} else {
				eventName = "CF2_PROCESSING_PINCODE_TIMEOUT";
			}
			
			AnalyticsManager.logEvent(eventName, AnalyticsManager.TYPE_FLURRY, eventProduct, AnalyticsManager.PRODUCT_PLAYKIDS);
			
		} catch (Exception e) {
			LogUtils.e(context, "Error on CarrierSubscriptionAsyncTask", e);
		}// try / catch		
		
		return null;
	}
}
