/*
 * Bridges carrier-billing subscription requests from Unity to the billing SDK obtained through
 * activity.getHermesSDK(), and reports outcomes back as messages to the Unity object
 * "CarrierIABManager". subscribe and restoreSubscription parse the phone JSON, resolve a carrier
 * id, then start the SDK flow on a new thread. The result comes back through one of two observers
 * built in the constructor. subscribeSubmitPinCode reuses the phone, carrier id and sku stored by
 * the last of those calls. A pending-attempts counter in shared preferences is reset to 3 on pin
 * submission and on failures while online, and removed on success.
 */
package com.pelsarel.br.DiisneyGogos;

import android.content.SharedPreferences;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.pelsarel.br.DiisneyGogos.analytics.AnalyticsManager;
import com.pelsarel.br.DiisneyGogos.enums.Product;
import com.pelsarel.br.DiisneyGogos.to.Phone;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.pelsarel.br.DiisneyGogos.utils.Utils;
import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CarrierIABPlugin {
	/**
	 * Must be assigned by the caller before subscribe, restore, pin or lookup calls, which all
	 * read resources, preferences or the SDK through it.
	 */
	public UnityPlayerActivity activity;
	/**
	 * Cache from full phone number to carrier id, filled only by getCarrierId when the SDK lookup
	 * returns a non-null id.
	 */
	public HashMap<String, Long> msisdnXCarrier = new HashMap<String, Long>();
	/**
	 * Shared by the subscribe, restore and pin flows; getCarrierId stores into this field as a
	 * side effect, both on the caller's thread and on worker threads.
	 */
	private long carrierId;
	private Observer subscriptionObserver;
	private Observer restoreObserver;
	private String phone;
	private String sku;
	/**
	 * Last JSON given to subscribe or restoreSubscription; the observers send it back to Unity on
	 * a TIMEOUT result.
	 */
	private String json;
	
	/**
	 * Location code set by setLocationCode and appended to resource names such as "CARRIER_ID_"
	 * and "COUNTRY_CODE_"; until it is set it is null, so the built names end in "null".
	 */
	private String code;
	
	private static CarrierIABPlugin instance;
	private static final String PREFS_CARRIER_PHONE = "PREFS_CARRIER_PHONE";
	public static final String PREFS_CARRIER_PHONE_DISCOVERER = "PREFS_CARRIER_PHONE_DISCOVERER";
	private static final String PREFS_CARRIER_SKU = "PREFS_CARRIER_SKU";
	private static final String PREFS_CARRIER_RESTORE = "PREFS_CARRIER_RESTORE";
	private static final String PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE = "PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE";
	private static final String PREFS_PENDING_SUBSCRIPTION_ATTEMPS = "pendingSubscriptionAttemps";
	/**
	 * Value the pending-attempts counter is reset to.
	 */
	private static final int START_COUNTER = 3;
	
	private CarrierIABPlugin() {
		
		LogUtils.i(activity, "[CarrierIABPlugin] - Start");
		
		// Handles the final result of carrierSubscriptionCompleteFlow: SUCCESS clears the counter,
		// notifies Unity and logs the purchase, TIMEOUT sends the stored JSON, and any other
		// non-FAILURE result sends nothing. A null response, a null result or FAILURE falls to the
		// else branch.
		subscriptionObserver = new Observer() {
			@Override
			public void update(Observable observable, Object hermesResponse) {
				
				final CarrierSubscriptionCompleteFlowResponse response = (CarrierSubscriptionCompleteFlowResponse) hermesResponse;
				if (response != null
						&& response.getResult() != null
						&& !response.getResult().equals(CarrierBillingCompleteFlowResultEnum.FAILURE)) {
					if (response.getResult().equals( CarrierBillingCompleteFlowResultEnum.SUCCESS)) {
						
						CarrierIABPlugin.this.removePendingSubscriptionAttempsCounter();
						UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SubscribeSucceeded", "");
						
						logPurchase(response);
					} else if (response.getResult().equals(CarrierBillingCompleteFlowResultEnum.TIMEOUT)) {
						UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SubscribePinCodeCaptureTimedOut", json);
					}
				} else {
					
					// The failure path runs on the UI thread; when online it resets the counter to
					// START_COUNTER and forwards the SDK status message, which stays null for a
					// null response, and when offline it sends "NO_INTERNET" instead.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = null;
							
							boolean hasInternetConnection = new UnityPlayerActivity().isConnected(activity);
							if (hasInternetConnection) {
								CarrierIABPlugin.this.restartPendingSubscriptionAttempsCounter();
								if (response != null) {
									message = response.getStatusMessage();
								}
							} else {
								message = "NO_INTERNET";
							}
							UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SubscribeFailed", message);
						}
					});
				}
			}
		};

		// Same outcome handling as subscriptionObserver, for the restore flow, with Restore*
		// messages, extra logging and no purchase logging.
		restoreObserver = new Observer() {
			@Override
			public void update(Observable observable, Object hermesResponse) {
				final CarrierSubscriptionCompleteFlowResponse response = (CarrierSubscriptionCompleteFlowResponse) hermesResponse;
				
				if (response != null
						&& response.getResult() != null
						&& !response.getResult().equals(CarrierBillingCompleteFlowResultEnum.FAILURE)) {
					if (response.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS)) {
						LogUtils.i(activity, "[CarrierIABPlugin] RestoreSucceeded");
						CarrierIABPlugin.this.removePendingSubscriptionAttempsCounter();
						UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "RestoreSucceeded", "");
					} else if (response.getResult().equals(CarrierBillingCompleteFlowResultEnum.TIMEOUT)) {
						LogUtils.i(activity, "[CarrierIABPlugin] RestorePinCodeCaptureTimedOut");
						UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "RestorePinCodeCaptureTimedOut", json);
					}
				} else {
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = null;
							
							boolean hasInternetConnection = new UnityPlayerActivity().isConnected(activity);
							if (hasInternetConnection) {
								CarrierIABPlugin.this.restartPendingSubscriptionAttempsCounter();
								if (response != null) {
									message = response.getStatusMessage();
								}
							} else {
								message = "NO_INTERNET";
							}
							LogUtils.i(activity, "[CarrierIABPlugin] RestoreFailed ("+message+")");
							UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "RestoreFailed", message);
						}
					});
				}
			}
		};
	}
	
	/**
	 * Lazily creates the shared instance on first call; later calls return the same object, so
	 * fields such as phone, sku and json persist between calls.
	 */
	public static CarrierIABPlugin instance() {
		if (instance == null) {
			instance = new CarrierIABPlugin();
		}
		return instance;
	}

	public void subscribe(final String json, final String sku) {
		subscribe(json, sku, true);
	}

	/**
	 * Stores json, phone and sku in fields before starting the thread, because
	 * subscribeSubmitPinCode and the observer read them later. For the PLAY_KIDS product the
	 * carrier id comes from the JSON itself; otherwise getCarrierId(phone) returns the configured
	 * id for the location code. The SDK call runs on a new thread and reports through
	 * subscriptionObserver.
	 */
	public void subscribe(final String json, final String sku, final boolean tryInterceptSms) {
		this.json = json;
		phone = getPhone(json);

		LogUtils.i(activity, "[CarrierIABPlugin - subscribe] - JSON: " + json + ", PHONE: " + phone + ", SKU: " + sku + ", CARRIER_ID: " + carrierId);
		
		if (Product.PLAY_KIDS.name().equals(activity.getString(R.string.PRODUCT))){
			carrierId = getCarrierIdFromJson(json);
		} else {
			carrierId = getCarrierId(phone);
		}

		this.sku = sku;

			new Thread(new Runnable() {
				@Override
				public void run() {

					LogUtils.i(activity, "[CarrierIABPlugin - subscribe] - JSON: " + json + ", PHONE: " + phone + ", SKU: " + sku + ", CARRIER_ID: " + carrierId);
				
					activity.getHermesSDK().carrierSubscriptionCompleteFlow(activity, subscriptionObserver, phone, carrierId, sku, 0, tryInterceptSms);
				}
			}).start();
	}

	public void subscribeInOneClick(final String sku) {
	}

	public void sendPincode(final String pin, final String sku) {
	}
	
	public void checkCarrierSubscription() {
	}
	
	public void cancel(String string) {
		// TODO implementar o cancel
		
	}
	
	/**
	 * Overload that reports the outcome to Unity.
	 */
	public void subscribeSubmitPinCode(String pin) {
		subscribeSubmitPinCode(pin, true);
	}
	
	/**
	 * Depends on phone, sku and carrierId left by the last subscribe or restoreSubscription call.
	 * Phone and sku are committed to preferences with the restore flag false before the SDK call.
	 * With callback true the outcome goes to Unity as SubscribeSucceeded or SubscribeFailed; with
	 * false only an analytics event is logged, and success also removes the
	 * SP_CB_SHOW_POPUP_ON_NEXT_OPEN preference.
	 */
	public void subscribeSubmitPinCode(final String pin, final boolean callback) {

		this.restartPendingSubscriptionAttempsCounter();

		final String finalPin = pin;
		
		SharedPreferences preferences = activity.getGogosManiaSharedPreferences();
		
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS_CARRIER_PHONE, phone);
		editor.putString(PREFS_CARRIER_SKU, sku);
		editor.putBoolean(PREFS_CARRIER_RESTORE, false);
		editor.commit();

		Log.d("PS-TEST", "Phone: " + phone);
		Log.d("PS-TEST", "SKU: " + sku);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				CarrierSubscriptionCompleteFlowResponse response = activity.getHermesSDK().subscribeByPincode(activity, finalPin, phone, carrierId, sku, 0);
				
				Log.d("PS-TEST", "PinCode: ***");
				Log.d("PS-TEST", "CarrierId: " + carrierId);
				Log.d("PS-TEST", "Response: " + response);
				
				
				// Any non-SUCCESS result, including a null response, counts as failure; the Unity
				// failure message is then the status message, or an empty string for a null
				// response.
				if (response == null || !CarrierBillingCompleteFlowResultEnum.SUCCESS.equals(response.getResult())) {
					notifyInvalidPincode(response);
					if (callback) {
						
						UnityPlayerActivity.SendMessageToUnity( "CarrierIABManager", "SubscribeFailed", (response != null?response.getStatusMessage():""));
					} else {
						
						int productMask = AnalyticsManager.getCurrentProductMask(activity.getResources().getString(R.string.PRODUCT));
						AnalyticsManager.logEvent("CF2_PROCESSING_SUBSCRIPTION_FAILED", AnalyticsManager.TYPE_FLURRY, productMask, AnalyticsManager.PRODUCT_PLAYKIDS);
						
					}
				}  else {
					// Called on success too, so Unity gets ValidPinCode unless the reason matches
					// one of the two error codes.
					notifyInvalidPincode(response);
					
					if (callback) {
						UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SubscribeSucceeded", "");
					} else {

						// Reuses the editor created above, now on the worker thread, to drop the
						// popup flag.
						editor.remove("SP_CB_SHOW_POPUP_ON_NEXT_OPEN");
						editor.commit();
						
						int productMask = AnalyticsManager.getCurrentProductMask(activity.getResources().getString(R.string.PRODUCT));
						AnalyticsManager.logEvent("CF2_PROCESSING_SUCCESS", AnalyticsManager.TYPE_FLURRY, productMask, AnalyticsManager.PRODUCT_PLAYKIDS);
						
					}
					CarrierIABPlugin.this.logPurchase(response);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	public void subscribeSubmitPinCodeByMOFlow(String pin, String sku) {
	}
	
	/**
	 * Sends InvalidPinCode when the reason is EXTERNAL_ERROR or INVALID_PINCODE, ignoring case,
	 * and ValidPinCode for any other reason, including null; a null response sends nothing.
	 */
	private void notifyInvalidPincode(CarrierSubscriptionCompleteFlowResponse response) {
		if (response != null) {
			String reason = response.getReason();
			if ("EXTERNAL_ERROR".equalsIgnoreCase(reason) || "INVALID_PINCODE".equalsIgnoreCase(reason)) {
				UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "InvalidPinCode", "");
			} else {
				UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "ValidPinCode", "");
			}				
		}
	}
	
	public void restoreSubscription(String json, String sku) {
		LogUtils.i(activity, "[CarrierIABPlugin - restoreSubscription] - JSON: " + json + ", SKU: " + sku);

		this.json = json;
		phone = getPhone(json);
		if (Product.PLAY_KIDS.name().equals(activity.getString(R.string.PRODUCT))){
			carrierId = getCarrierIdFromJson(json);
		} else {
			carrierId = getCarrierId(phone);
		}
		// A blank sku falls back to the CARRIER_SKU string resource.
		this.sku =  StringUtils.isBlank(sku)? activity.getString(R.string.CARRIER_SKU) : sku;
		LogUtils.i(activity, "[CarrierIABPlugin - restoreSubscription] - SKU: " + this.sku);
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Recomputes carrierId from the phone on the worker thread, so the id passed to
				// the SDK comes from getCarrierId even when the branch above read it from the
				// JSON.
				carrierId = getCarrierId(phone);
				activity.getHermesSDK().restoreCarrierSubscriptionCompleteFlow(activity, restoreObserver, phone, carrierId, CarrierIABPlugin.this.sku, true);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	public void resolvePendingSubscription() {
	}
	
	/**
	 * Called on pin submission and on failures of either observer while online.
	 */
	private void restartPendingSubscriptionAttempsCounter() {
		setPendingSubscriptionAttempsCounter(START_COUNTER);
	}
	
	private int getPendingSubscriptionAttempsCounter() {
		// Returns 0 when the key is absent, as after removePendingSubscriptionAttempsCounter.
		return activity.getGogosManiaSharedPreferences().getInt(PREFS_PENDING_SUBSCRIPTION_ATTEMPS, 0);
	}
	
	private void setPendingSubscriptionAttempsCounter(int counter) {
		activity.getGogosManiaSharedPreferences().edit().putInt(PREFS_PENDING_SUBSCRIPTION_ATTEMPS, counter).commit();
	}
	
	/**
	 * Deletes the key on success rather than writing 0.
	 */
	private void removePendingSubscriptionAttempsCounter() {
		activity.getGogosManiaSharedPreferences().edit().remove(PREFS_PENDING_SUBSCRIPTION_ATTEMPS).commit();
	}
	
	
	/**
	 * Builds the full number from the location's country code resource plus the DDD and number
	 * fields of the parsed Phone. Returns null for blank JSON, a null parse result, or a missing
	 * or non-positive country code.
	 */
	private String getPhone(String json) {
		Log.d("", "phone_digits: json: "+json);
		String phone = null;
		
		if (StringUtils.isNotBlank(json)) {
			Gson gson = new Gson();
			
			Phone ph = gson.fromJson(json, Phone.class);
			if (ph != null) {
				Integer cc = Utils.getIntByName(activity, "COUNTRY_CODE_"+code, R.integer.COUNTRY_CODE);
				Log.d("", "phone_digits: cc: "+cc);
				if (cc != null && cc > 0) {
					phone = cc+ph.getDDD()+ph.getNumber();
				}
			}
		}
		return phone;
	}
	
	/**
	 * Returns 0 for blank JSON or a null parse result.
	 */
	private long getCarrierIdFromJson(String json) {
		long carrierId = 0;

		if (StringUtils.isNotBlank(json)) {
			Gson gson = new Gson();
			Phone ph = gson.fromJson(json, Phone.class);
			if (ph != null) {
				carrierId = ph.getCarrierId();
			}
		}
		return carrierId;
	}

	/**
	 * Prefixes the country code to the given digits, so 55 and "11912345678" give "5511912345678",
	 * and resolves the carrier id on a new thread. Outside PLAY_KIDS getCarrierId ignores the
	 * number and returns the configured id. A positive id is sent as GetCarrierSuccess; otherwise
	 * GetCarrierFailed is sent from the UI thread with "NO_INTERNET" when offline or an empty
	 * string when online. The lookup also overwrites the shared carrierId field.
	 */
	public void getAsyncCarrierId(final String number) {
		LogUtils.d(activity, "getAsyncCarrierId");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean found = false;
				long carrierId = 0;
				
				Integer cc = Utils.getIntByName(activity, "COUNTRY_CODE_"+code, R.integer.COUNTRY_CODE);
				LogUtils.d(activity, "countryCode: "+cc);
				
				if (cc != null && cc > 0) {
					carrierId = getCarrierId(cc+number, false);
					
					if (carrierId > 0) {
						found = true;
					}
				}

				if (found) {
					UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "GetCarrierSuccess", String.valueOf(carrierId));
				    LogUtils.i(activity, "[success ] " + cc);
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = null;

							boolean hasInternetConnection = new UnityPlayerActivity().isConnected(activity);
							if (hasInternetConnection) {
								LogUtils.d(activity, "countryCode: GetCarrierFailed");
								UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "GetCarrierFailed", "");
							    LogUtils.i(activity, "[FAILED 1 ] ERROR");
							} else {
								message = "NO_INTERNET";
								LogUtils.d(activity, "countryCode: GetCarrierFailedinternet");
								UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "GetCarrierFailed", message);
							    LogUtils.i(activity, "[NO_INTERNET  ] ");
							}
						}
					});
				}
				
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	private long getCarrierId(String phone) {
		return getCarrierId(phone, false);
	}
		
	
	/**
	 * With force or the PLAY_KIDS product, looks the number up in msisdnXCarrier first, then asks
	 * the SDK's findCarrier and caches a non-null answer; if the SDK gives no id, the field is
	 * left unchanged and its previous value is returned. Otherwise it reads the CARRIER_ID_
	 * integer for the location code. Every branch stores its result in the carrierId field.
	 */
	private long getCarrierId(String phone, boolean force) {
		if (force || Product.PLAY_KIDS.name().equals(activity.getString(R.string.PRODUCT))) {
			LogUtils.i(activity, "[CarrierIABPlugin] force");
			if (msisdnXCarrier.containsKey(phone)) {
				carrierId = msisdnXCarrier.get(phone);
			}else {
				ParsePhoneResponse response = activity.getHermesSDK().findCarrier(phone);
				LogUtils.i(activity, "[CarrierIABPlugin] findCarrier");
				if (response != null && response.getCarrierId() != null) {
					carrierId = response.getCarrierId();
					msisdnXCarrier.put(phone, carrierId);
				}
			}
		} else {
			carrierId = Utils.getIntByName(activity, "CARRIER_ID_"+code, R.integer.CARRIER_ID);
		}
		
		LogUtils.i(activity, "[CarrierIABPlugin] carrierId: "+carrierId);
		return carrierId;
	}
	
	public void sendSMS(String number) {
	}

	
	
	/**
	 * Reports a completed purchase to ad and analytics SDKs, only for the PLAY_KIDS product and
	 * only when the subscription carries a price and a non-blank currency. Each reporter runs only
	 * if its configuration strings are non-blank. Any exception, such as Currency.getInstance
	 * rejecting an unknown code, is caught and logged so the subscription flow goes on.
	 */
	private void logPurchase(CarrierSubscriptionCompleteFlowResponse response) {
		LogUtils.i(activity, "[CarrierIABPlugin - logPurchase]");

		if (response != null) {
			try {
				
				if (response.getSubscription() != null) {
					Double price = response.getSubscription().getPrice();
					String currency = response.getSubscription().getCurrency();
					
					if (Product.PLAY_KIDS.name().equalsIgnoreCase(activity.getString(R.string.PRODUCT)) && price != null && StringUtils.isNotBlank(currency)) {
						String appId = activity.getString(R.string.FACEBOOK_APP_ID);
						if (StringUtils.isNotBlank(appId)) {
							AppEventsLogger logger = AppEventsLogger.newLogger(activity, appId);
							logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
							LogUtils.i(activity, "AppEventsLogger Facebook logPurchase (Carrier Billing)");
						}
						
						String conversionId = activity.getString(R.string.GOOGLE_CONVERSION_ID);
						String conversionLabel = activity.getString(R.string.GOOGLE_CONVERSION_LABEL);
						if (StringUtils.isNotBlank(conversionId) && StringUtils.isNotBlank(conversionLabel)) {
							AdWordsConversionReporter.reportWithConversionId(activity, conversionId, conversionLabel, price.toString(), true);
							LogUtils.i(activity, "AdWordsConversionReporter.reportWithConversionId (Carrier Billing)");
						}
						
						String hasOfferConversionId = activity.getString(R.string.HASOFFER_CONVERSION_ID);
						String hasOfferConversionLabel = activity.getString(R.string.HASOFFER_CONVERSION_LABEL_SUBSCRIPTION);
						String hasOfferscreenName = activity.getString(R.string.HASOFFER_SCREEN_NAME_SUBSCRIPTION);
						if (StringUtils.isNotBlank(hasOfferConversionId) && StringUtils.isNotBlank(hasOfferConversionLabel) && StringUtils.isNotBlank(hasOfferscreenName)) {
							AdWordsRemarketingReporter.reportWithConversionId(activity, hasOfferConversionId, hasOfferConversionLabel, hasOfferscreenName, null);
							LogUtils.i(activity, "GoogleConversionPing.recordRemarketingPing (Carrier Billing)");
						}
						
						String sessionId = Apsalar.getSessionId();
						// Skips the event when there is no session id, it is blank, or it is
						// "NONE".
						if (sessionId != null && sessionId.trim().length() > 0 && !sessionId.equalsIgnoreCase("NONE")) {
							String event = "purchase";
							JSONObject eventInfo = new JSONObject();
							eventInfo.put("revenueAmount", price);
							eventInfo.put("currencyCode", currency);
							Apsalar.event(event, eventInfo);
							LogUtils.i(activity, "Apsalar.event (Carrier Billing)");
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(activity, "[CarrierIABPlugin] - Error on logPurchase.", e);
			}
		}
	}
	
	/**
	 * Sets the code used to build location-specific resource names and reloads carrierId from the
	 * matching CARRIER_ID_ resource; call it before subscribing so lookups use the right location.
	 */
	public void setLocationCode(String code) {
		this.code = code;
		carrierId = Utils.getIntByName(activity, "CARRIER_ID_"+this.code, R.integer.CARRIER_ID);
		LogUtils.d(activity, "Location setted. Code: "+code + ", carrier id: "+carrierId);
	}
}
