/*
 * Shows a full-screen message whose title comes from the launching intent's TITLE_KEY extra. A
 * KiwiPlugin session and EasyTracker activity tracking are opened in onStart and closed in onStop.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.google.analytics.tracking.android.EasyTracker;

public class MessageActivity extends Activity {
	
	public final static String TITLE_KEY = "TITLE_KEY";
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so the inflated views get the no-title
		// full-screen style.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen); 
		setContentView(R.layout.message_layout);
		
		Intent intent = getIntent();
		// Without the extra the title view is never looked up, so it keeps the text the layout
		// gives it.
		if (intent != null && intent.hasExtra(TITLE_KEY)) {
			tvTitle = (TextView) findViewById(R.id.message_layout_title);
			tvTitle.setText(intent.getStringExtra(TITLE_KEY));
		}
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
}
