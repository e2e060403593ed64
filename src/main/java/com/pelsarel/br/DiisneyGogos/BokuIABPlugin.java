package com.pelsarel.br.DiisneyGogos;

import android.util.Log;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.KiwiPurchaseBoku;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.impl.KiwiPurchaseBokuImpl;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.BokuSubscriptionFlowListener;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.RegisterStatus;
import com.drabeza.kiwi.sdk.provider.purchase.boku.api.model.SubscribeRequest;

import java.util.concurrent.Future;

public class BokuIABPlugin {
	private static BokuIABPlugin instance;
	public UnityPlayerActivity activity; 
    
	private KiwiPurchaseBoku mKiwiPurchaseBoku = null;
	private KiwiSDK mKiwiSDK = null;

	/**
	 * Created on the first call; every later call returns the same object.
	 */
	public static BokuIABPlugin instance() {
		if (instance == null) {
			instance = new BokuIABPlugin();
		}
		
		return instance;
	}
	
	/**
	 * Set activity before calling this, because it is passed to the Boku instance here. Without
	 * init, subscribeBoku hits a null field and the catch below reports OnError.
	 */
	public void init(KiwiSDK kiwiSDK) {	    
		this.mKiwiSDK = kiwiSDK;
		mKiwiPurchaseBoku = KiwiPurchaseBokuImpl.getInstance(activity, kiwiSDK);
	}
	
	public void subscribeBoku(final String sku) {
		try {
			Future<UserInfo> userInfo = mKiwiSDK.user().retrieveLocalInformation();
			// get() blocks the calling thread until the local user info is available.
			String consumerId = userInfo.get().getAppInstallId();
			
			Log.i("BokuIABPlugin", "subscribeBoku");
			mKiwiPurchaseBoku.subscribe(activity,	         												
				                new SubscribeRequest()
				                    .withConsumerId(consumerId)
				                    .withSku(sku),			
				                new BokuSubscriptionFlowListener() { 
				                    @Override 
				                    public void onSuccess(String optinUrl) {
										// On success, Unity is not notified; the opt-in URL opens
										// in a web view instead.
										WebViewPlugin.instance().startWebViewActivity(optinUrl);
				                    	Log.i("BokuIABPlugin", "onSuccess: " + optinUrl);	
										
				                    } 

				                    @Override
				                    public void onNetworkUnavailable() {
				                    	UnityPlayerActivity.SendMessageToUnity("BokuManager", "OnNetworkUnavailable", "");
                    					Log.i("BokuIABPlugin", "onNetworkUnavailable");
				                    } 

				                    @Override 
				                    public void onError() {		
                    					UnityPlayerActivity.SendMessageToUnity("BokuManager", "OnError", "");	
                    					Log.i("BokuIABPlugin", "onError");
				                    } 

				                    //Method for recovering the status of a subscription
				                    @Override 
				                    public void onRestore(RegisterStatus status, Subscription subscription) { 
				                        // A missing subscription is sent to Unity as an empty SKU.
				                        String subscriptionSku = (subscription != null) ? subscription.getSku() : "";
				                    	
				                        // Only INVALID becomes OnError; every other status counts
				                        // as a restore.
				                        if (status != RegisterStatus.INVALID) {	                        	
				                        	UnityPlayerActivity.SendMessageToUnity("BokuManager", "OnRestore", subscriptionSku);
				                        } else {
				                        	UnityPlayerActivity.SendMessageToUnity("BokuManager", "OnError", "");
				                        }
				                        
				                    	Log.i("BokuIABPlugin", "onRestore: " + status);	
				                    }
				                });		
		}
		catch (Exception ex) {
        	// Any failure to read user info or start the flow reaches Unity as the same OnError as
        	// the listener's onError.
        	UnityPlayerActivity.SendMessageToUnity("BokuManager", "OnError", "");
        	Log.i("BokuIABPlugin", "onError");
		}
	}
}
