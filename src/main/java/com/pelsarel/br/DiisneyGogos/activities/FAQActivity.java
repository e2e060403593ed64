/*
 * Shows an FAQ text chosen by the country code passed in the launching intent, with clickable
 * links, and reports screen start and stop to two session trackers.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.FeedbackPlugin;
import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.pelsarel.br.DiisneyGogos.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

public class FAQActivity extends Activity {
	
	public static final String BRASIL = "BR";
	public static final String ECUADOR = "EC";
	public static final String MEXICO = "MX";
	public static final String US = "US";
	public static final String COLOMBIA = "CO";
	public static final String PANAMA = "PA";
	
	private TextView tvFaqMessage;
	private String code = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		setContentView(R.layout.faq_layout);
		
		// Needs the launching intent to carry extras; the country code read here selects the text
		// in chooseFAQ, so it must be set before that call.
		this.code = getIntent().getExtras().getString(FeedbackPlugin.COUNTRY_CODE);
		
		chooseFAQ();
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
	
	public void chooseFAQ() {
		
		LogUtils.i(this, "FAQContryCode: " + this.code);
		this.tvFaqMessage = (TextView) findViewById(R.id.faq_layout_message);
		// The resource name is built from the country code, so "MX" looks up "faq_message_MX";
		// R.string.faq_message is handed to the same lookup alongside the name.
		this.tvFaqMessage.setText(Utils.getStringByName(FAQActivity.this, "faq_message_" + this.code, R.string.faq_message));
		
		// Lets links inside the FAQ text respond to taps.
		this.tvFaqMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
