/*
 * Shows an about screen filled with the installed app's version name, and reports each start and
 * stop of the screen to two session trackers.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.google.analytics.tracking.android.EasyTracker;

public class AboutActivity extends Activity {
	
	private TextView tvVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        
        setContentView(R.layout.about_layout);
		
        try {
	    	// Reads this app's own package info; any failure here, including a missing version
	    	// view, is only logged and the version text stays as laid out.
	    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
	        tvVersion = (TextView) findViewById(R.id.about_layout_version);
	
	        tvVersion.setText(pInfo.versionName);
		} catch (Exception ex) {
			LogUtils.e(this, "Error on AboutActivity", ex);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Session start here pairs with the stop in onStop.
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
