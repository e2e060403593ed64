/*
 * Static front for analytics that sends events to the Flurry, Mixpanel and Kiwi plugins. Each
 * public logging call is gated by a bitwise AND of the caller's product bits with the current
 * product mask, and Mixpanel calls also need the initialized flag and, for tracking, the sampling
 * mask. Init must run first: it stores the shared context and starts Mixpanel only when its key
 * resource is non-blank, so before that every call gated on mixpanelInitialized does nothing. The
 * audience methods time a video session with System.nanoTime across pause and resume. When a
 * session lasts longer than AUDIENCE_TIME seconds, they report it to both Mixpanel and Kiwi.
 */
package com.pelsarel.br.DiisneyGogos.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.enums.Product;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixPanelAndroidPlugin;
import com.drabeza.hermes.sdk.HermesSDKFactory;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsManager {
	/**
	 * logEventFlurry tests only the 0x01 bit, so any type with that bit set, such as 0x03, is
	 * logged to Flurry.
	 */
	public static final int TYPE_FLURRY = 0x01;
	public static final int TYPE_MIXPANEL = 0x02;
	public static final int TYPE_KIWI = 0x03;
	
	public static final int PRODUCT_IDEAS_KIDS_BR = 0x01;
	public static final int PRODUCT_IDEAS_KIDS_CO = 0x02;
	public static final int PRODUCT_IDEAS_KIDS_MX = 0x04;
	/**
	 * Combines the three country bits into 0x07, so passing it as product matches any of them;
	 * PRODUCT_PLAYKIDS (0x08) does not overlap.
	 */
	public static final int PRODUCT_IDEAS_KIDS = PRODUCT_IDEAS_KIDS_BR | PRODUCT_IDEAS_KIDS_CO | PRODUCT_IDEAS_KIDS_MX;
	public static final int PRODUCT_PLAYKIDS = 0x08;
	
	/**
	 * Threshold in seconds; RegisterAudienceEnd logs a session only when it is strictly longer
	 * than this.
	 */
	public static final int AUDIENCE_TIME = 5;
	
	/**
	 * Set by Init and read by GetInstallDate, FlushExternalMediaParterProperty and the log calls.
	 */
	public static Context _context;
	
	private static String mSubscriptionType = "";
	private static String mContentCountryCode = "";
	
	public static boolean mixpanelInitialized = false;
	public static int mixpanelSelectedForSampling = 255; // Bitmask for Mixpanel sampling - 0 = none, 255 = All
	
	/**
	 * Holds the last string passed to setMixpanelSuperProperty; FlushExternalMediaParterProperty
	 * appends to it and sends it again.
	 */
	static String _superPropertiesToSend = "";
	
	static long mAudienceStartTime = 0;
	static long mAudiencePausedTime = 0;
	
	/**
	 * Returns the first install time in milliseconds, or 0 when Init has not run or the package
	 * lookup fails.
	 */
	public static float GetInstallDate()
	{
		if (_context != null) {
			try {
				PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
				return packageInfo.firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}

	public static void Init(Context context)
	{
		_context = context;
		
		String mixPanelToken = context.getResources().getString(R.string.MIXPANEL_KEY);
		
		// If the key is blank, mixpanelInitialized stays false and every Mixpanel method gated on
		// it is skipped.
		if (StringUtils.isNotBlank(mixPanelToken))
		{
			InitializeMixpanel(context, mixPanelToken);
			mixpanelInitialized = true;
		}
	}
	
	public static void SetMixpanelSampling(int sampling) {
		mixpanelSelectedForSampling = sampling;
	}
	
	private static void InitializeMixpanel(Context context, String mixPanelToken) {
		MixPanelAndroidPlugin.Initialize(context, mixPanelToken);
	}
	
	public static void logEvent(String event, int type, int product, int currentProduct)
	{
		// Example: product PRODUCT_IDEAS_KIDS (0x07) with currentProduct 0x02 gives 0x02, so the
		// event is logged; with currentProduct 0x08 the AND is 0 and it is skipped.
		if ((currentProduct & product) != 0)
		{
			logEventFlurry(event, type);
		}
	}
	
	private static void logEventFlurry(String event, int type) {
		if ((type & TYPE_FLURRY) != 0)
		{
			FlurryAgent.logEvent(event); 
		}
	}
	
	public static void logEvent(String event, Map<String, String> params, int type, int product, int currentProduct)
	{
		if ((currentProduct & product) != 0)
		{
			logEventFlurry(event, params, type);
		}
	}
	
	private static void logEventFlurry(String event, Map<String, String> params, int type) {
		if ((type & TYPE_FLURRY) != 0)
		{
			FlurryAgent.logEvent(event, params);
		}
	}
	
	/**
	 * Timed events take no type argument and are gated only by product; logFlurryEndTimedEvent
	 * closes them by the same event name.
	 */
	public static void logFlurryTimedEvent(String event, int product, int currentProduct)
	{
		if ((currentProduct & product) != 0)
		{
			FlurryAgent.logEvent(event, true);
		}
	}
	
	public static void logFlurryTimedEvent(String event, Map<String, String> params, int product, int currentProduct)
	{
		if ((currentProduct & product) != 0)
		{
			FlurryAgent.logEvent(event, params, true);
		}
	}
	
	public static void logFlurryEndTimedEvent(String event, int product, int currentProduct)
	{
		if ((currentProduct & product) != 0)
		{
			FlurryAgent.endTimedEvent(event);
		}
	}
	
	public static void setMixpanelSuperPropertyOnce(String superProperties, int product, int currentProduct)
	{
		if (mixpanelInitialized && (currentProduct & product) != 0)
		{
			MixPanelAndroidPlugin.RegisterSuperPropertiesOnce(superProperties);
		}
	}
	
	public static void setMixpanelSuperProperty(String superProperties, int product, int currentProduct)
	{
		if (mixpanelInitialized && (currentProduct & product) != 0)
		{
			_superPropertiesToSend = superProperties;
			MixPanelAndroidPlugin.RegisterSuperProperties(_superPropertiesToSend);
		}
	}
	
	/**
	 * Not gated by mixpanelInitialized or by product. Each call with a user present appends
	 * another "MediaSource/<id>;" pair, and any RuntimeException is caught and only logged.
	 */
	public static void FlushExternalMediaParterProperty()
	{
		try {
			if (HermesSDKFactory.getHermesSDK().getUser(_context) != null) {
				
				String mediaSource = "organic"; // use "organic" as default value
				if (HermesSDKFactory.getHermesSDK().getUser(_context).getExternalMediaPartnerId() != null) {
					mediaSource = HermesSDKFactory.getHermesSDK().getUser(_context).getExternalMediaPartnerId();
				}
				
				_superPropertiesToSend = _superPropertiesToSend + "MediaSource/" + mediaSource + ";";
			}
			
			// Runs even when no user is found, which resends the stored string unchanged.
			MixPanelAndroidPlugin.RegisterSuperProperties(_superPropertiesToSend);
		} catch (RuntimeException e) {
			LogUtils.i(_context,"[AnalyticsManager] Mixpanel error on mixpanel register super");
		}
	}
	
	public static void setMixpanelExtraProperties(String superProperties, int product, int currentProduct)
	{
		if (mixpanelInitialized && (currentProduct & product) != 0)
		{
			MixPanelAndroidPlugin.RegisterMixPanelExtraProperties(superProperties);
		}
	}
	
	public static void ResetMixPanelExtraProperties()
	{
		if (mixpanelInitialized)
		{
			MixPanelAndroidPlugin.ResetMixPanelExtraProperties();
		}
	}
	
	public static void logEventKiwi(String eventName, String value, int product, int currentProduct)
	{
		if ((currentProduct & product) != 0)
		{
			// The value is split on commas into the array Kiwi receives, e.g. "a,1,b,2" becomes
			// [a, 1, b, 2]; value must not be null.
			String stringsArray[] = value.split(",");
			
			KiwiPlugin.instance().logEvent(eventName, stringsArray);
		}
	}
	
	public static void logEventMixpanel(String eventName, String value, int product, int currentProduct)
	{
		LogUtils.i(_context,"[AnalyticsManager] x: " + mixpanelSelectedForSampling);
		// Three-way AND: currentProduct 0x08, product 0xFF and sampling 255 give 0x08, so the
		// event is tracked; a sampling value of 0 blocks every event.
		if (mixpanelInitialized && (currentProduct & product & mixpanelSelectedForSampling) != 0) {
			LogUtils.i(_context,"[AnalyticsManager] track: " + eventName);
			
			MixPanelAndroidPlugin.Track(eventName, value);
		}
	}
	
	public static void flushMixpanel()
	{
		if (mixpanelInitialized)
		{
			MixPanelAndroidPlugin.Flush();
		}
	}
	
	public static int getCurrentProductMask(String currentProduct) {
		
		// Matches the Product enum names ignoring case; any other name, including null, falls back
		// to PRODUCT_PLAYKIDS.
		int currentProductMask = PRODUCT_PLAYKIDS;
		
		if (StringUtils.equalsIgnoreCase(currentProduct, Product.IDEAS_KIDS_BR.name()))
			currentProductMask = PRODUCT_IDEAS_KIDS_BR;
		else if (StringUtils.equalsIgnoreCase(currentProduct, Product.IDEAS_KIDS_CO.name())) 
			currentProductMask = PRODUCT_IDEAS_KIDS_CO;
		else if (StringUtils.equalsIgnoreCase(currentProduct, Product.IDEAS_KIDS_MX.name()))
			currentProductMask = PRODUCT_IDEAS_KIDS_MX;
		
		return currentProductMask;
	}
	
	
	public static String getSubscriptionType() {
		return mSubscriptionType;
	}

	public static void setSubscriptionType(String subscriptionType) {
		AnalyticsManager.mSubscriptionType = subscriptionType;
	}

	public static String getContentCountryCode() {
		return mContentCountryCode;
	}

	public static void setContentCountryCode(String contentCountryCode) {
		AnalyticsManager.mContentCountryCode = contentCountryCode;
	}
	
	private static long nanoSecondsToSeconds(long nanoseconds) {
		// Integer division truncates, e.g. 5,900,000,000 ns gives 5 s.
		return nanoseconds / 1000000000L;
	}
	
	/**
	 * mAudienceStartTime holds the start timestamp in nanoseconds, and 0 means no session is
	 * open.
	 */
	public static void RegisterAudienceStart() {
		// Clearing the pause discards any pause that was registered before this start.
		mAudienceStartTime = System.nanoTime();
		mAudiencePausedTime = 0;
	}
	
	public static void RegisterAudiencePause() {
		// A second pause before a resume overwrites the first, so only the last pause is removed
		// from the time.
		mAudiencePausedTime = System.nanoTime();
	}
	
	public static void RegisterAudienceResume() {
		// Moves the start forward by the pause, so the paused time is not counted.
		if (mAudienceStartTime > 0 && mAudiencePausedTime > 0)
		{
			// Example: start at 10 s, pause at 12 s, resume at 20 s moves the start to 18 s, so an
			// end at 25 s measures 7 s.
			long pausedTime = System.nanoTime()-mAudiencePausedTime;
			mAudienceStartTime += pausedTime;
			mAudiencePausedTime = 0;
		}
	}
	
	public static void RegisterAudienceEnd(String characterId, String videoId) {
		// A start time of 0 means no session is open, so a second end after a logged session does
		// nothing.
		if (mAudienceStartTime > 0)
		{
			long totalTimePassed = nanoSecondsToSeconds(System.nanoTime() - mAudienceStartTime);
			LogUtils.i(_context,"[AnalyticsManager] RegisterAudienceEnd " + "\"" + characterId + "-" + videoId + "\" oppen for more than " + totalTimePassed + " seconds.");
			
			// A session of 5 s or less, after truncation, is not logged and its start time is
			// kept, so a later end call can still log it.
			if (totalTimePassed > AUDIENCE_TIME)
			{
				mAudienceStartTime = 0;

				// The 0xFF masks pass any product check; the event still depends on
				// mixpanelInitialized and the sampling mask.
				logEventMixpanel("watch_a_video", "", 0xFF, 0xFF);
				
				String subscription = "";
				// Any subscription type other than exactly "None", including the default "",
				// counts as subscriber.
				if (getSubscriptionType().equals("None"))
					subscription = "free"; 
				else
					subscription = "subscriber";
				String stringsArray[];
				// Kiwi gets flat key/value pairs; the character and video ids are added only when
				// both are non-empty.
				if (!characterId.equals("") && !videoId.equals(""))
					stringsArray = new String[]{"characterId",characterId,"videoId",videoId,"accountType",subscription,"contentTree",getContentCountryCode()};
				else
					stringsArray = new String[]{"accountType",subscription,"contentTree",getContentCountryCode()};
					
				KiwiPlugin.instance().logEvent("watch_a_video", stringsArray);
				
				LogUtils.i(_context,"[AnalyticsManager] characterId: " + characterId + " videoId: " +  videoId + " accountType: " + subscription + " contentTree: " + getContentCountryCode());
			}
		}		
	}
}
