/*
 * Shows a help menu of four rows, each opening its own screen: FAQ, fault reporting, suggestions
 * or about. The country code this screen was launched with is passed on only to the FAQ screen,
 * and each row opened is logged as a named analytics event for the current product.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelsarel.br.DiisneyGogos.FeedbackPlugin;
import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.analytics.AnalyticsManager;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.google.analytics.tracking.android.EasyTracker;

import org.apache.commons.lang3.StringUtils;

public class HelpActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout llFaq;
	private LinearLayout llReportFaults;
	private LinearLayout llSuggestions;
	private LinearLayout llAbout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		setContentView(R.layout.help_layout);
		
		llFaq = (LinearLayout) findViewById(R.id.help_layout_faq);
		llFaq.setOnClickListener(this);
		
		llReportFaults = (LinearLayout) findViewById(R.id.help_layout_report_faults);
		llReportFaults.setOnClickListener(this);
		
		llSuggestions = (LinearLayout) findViewById(R.id.help_layout_suggestions);
		llSuggestions.setOnClickListener(this);
		
		llAbout = (LinearLayout) findViewById(R.id.help_layout_about);
		llAbout.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		KiwiPlugin.instance().startSession(this);
		
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		KiwiPlugin.instance().stopSession(this);

		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * One listener serves all four rows and tells them apart by view id.
	 */
	@Override
	public void onClick(View v) {
		String event = null;
		
		// The FAQ intent is built on every click, whichever row was tapped, and needs this
		// screen's own intent to carry extras.
		Intent i = new Intent(HelpActivity.this, FAQActivity.class);
		i.putExtra(FeedbackPlugin.COUNTRY_CODE, getIntent().getExtras().getString(FeedbackPlugin.COUNTRY_CODE));
		
		LogUtils.d(this, "ContryCode: " + getIntent().getExtras().getString(FeedbackPlugin.COUNTRY_CODE));
		
		// Only the FAQ screen receives the country code; the other three start with plain intents.
		if (v.getId() == llFaq.getId()) {
			event = "FAQ opened";
			
			startActivity(i); 
	    } else if (v.getId() == llReportFaults.getId()) {
	    	event = "Report bug opened";
	    	
	    	startActivity(new Intent(HelpActivity.this, ReportFaultsActivity.class));
	    } else if (v.getId() == llSuggestions.getId()) {
	    	event = "Suggestions opened";
	    	
			startActivity(new Intent(HelpActivity.this, SuggestionsActivity.class));
	    } else if (v.getId() == llAbout.getId()) {
	    	event = "About opened";
	    	
			startActivity(new Intent(HelpActivity.this, AboutActivity.class));
	    }
		
		// Event stays null when the view matches none of the rows, so nothing is logged then.
		if (StringUtils.isNotBlank(event)) {
			// The product name from resources is turned into a mask id that goes with the event to
			// the analytics manager.
			String product = getResources().getString(R.string.PRODUCT);
			int productId = AnalyticsManager.getCurrentProductMask(product);
			AnalyticsManager.logEvent(event, AnalyticsManager.TYPE_FLURRY, productId, AnalyticsManager.PRODUCT_IDEAS_KIDS);
		}
	}
}
