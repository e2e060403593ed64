/*
 * Opens the help screen with a country code and forwards feedback to the KiwiPlugin singleton.
 */
package com.pelsarel.br.DiisneyGogos;

import android.content.Intent;

import com.pelsarel.br.DiisneyGogos.activities.HelpActivity;

public class FeedbackPlugin {

	/**
	 * Must be set before startFeedbackActivity, which uses it as the launching context.
	 */
	public UnityPlayerActivity activity;
	/**
	 * Intent extra key under which the country code reaches HelpActivity.
	 */
	public static String COUNTRY_CODE = "countryCode";
	private static FeedbackPlugin instance;
	
	
	public static FeedbackPlugin instance() {
		
		if (instance == null) {
			instance = new FeedbackPlugin();
		}
		
		return instance;
	}


    public void startFeedbackActivity(String countryCode){

	    Intent intent = new Intent(activity, HelpActivity.class);
	    intent.putExtra(COUNTRY_CODE, countryCode);
	    activity.startActivity(intent);
	    
    }

    public void sendFeedback(int like, int recommend, String email, String comment, String extraInfo) {
    	
		KiwiPlugin.instance().sendFeedback(like, recommend, email, comment, extraInfo);
    }
    
	public void enableLogging(boolean _enable) {
	}
}
