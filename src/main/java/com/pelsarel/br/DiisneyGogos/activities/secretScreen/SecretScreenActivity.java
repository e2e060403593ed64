/*
 * Reads five string values from the launching intent and keeps them in fields for the life of the
 * screen. onCreate must run first, because it both fills those fields and registers this screen as
 * the click listener for three views. A click on either of the two layouts starts another screen
 * and hands it a subset of the stored values under the same extra keys. A click on the back text
 * closes the screen.
 */
package com.pelsarel.br.DiisneyGogos.activities.secretScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.R;

public class SecretScreenActivity extends Activity implements View.OnClickListener{
	
	/**
	 * These keys are used both to read the incoming intent and to write the outgoing ones, so
	 * callers and the started screens must use these same constants.
	 */
	public static final String EXTRA_COUNTRY_CODE = "com.drabeza.playkids.countryCode";
	public static final String EXTRA_SCENARIO_ID = "com.drabeza.playkids.scenarioId";
	public static final String EXTRA_SUBSCRIPTION_STATE = "com.drabeza.playkids.subscriptionState";
	public static final String EXTRA_SCENARIO_FILE_PATH = "com.drabeza.playkids.scenarioFilePath";
	public static final String EXTRA_FREE_DAYS_EXPIRATION_DATE = "com.drabeza.playkids.freeDaysExpirationDate";
	
	private String countryCode;
	private String scenarioId;
	private String subscriptionState;
	private String scenarioFilePath;
	private String freeDaysExpirationDate;
	
	
	private LinearLayout currentCfgLayout;
	private LinearLayout scenarioLayout;
	private TextView backTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout is inflated with it.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.ss_secret_screen_layout);
		
		currentCfgLayout = (LinearLayout) findViewById(R.id.current_configuration);
		currentCfgLayout.setOnClickListener(this);
		
		scenarioLayout = (LinearLayout) findViewById(R.id.scenario);
		scenarioLayout.setOnClickListener(this);
		
		backTextView = (TextView) findViewById(R.id.ss_back);
		backTextView.setOnClickListener(this);
		
		// The launching intent must carry an extras bundle; a key missing from it just leaves the
		// matching field null.
		Bundle extras = getIntent().getExtras();
		countryCode = extras.getString(EXTRA_COUNTRY_CODE);
		scenarioId = extras.getString(EXTRA_SCENARIO_ID);
		subscriptionState = extras.getString(EXTRA_SUBSCRIPTION_STATE);
		scenarioFilePath = extras.getString(EXTRA_SCENARIO_FILE_PATH);
		freeDaysExpirationDate = extras.getString(EXTRA_FREE_DAYS_EXPIRATION_DATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares the clicked view's id with the ids of the three registered views; a
		// view with any other id is ignored.
		if(v.getId() == currentCfgLayout.getId()){
			StartCurrentConfigurationActivity();
		}else if(v.getId() == scenarioLayout.getId()){
			StartScenarioActivity();
		}else if(v.getId() == backTextView.getId()){
			finish();
		}		
	}
	
	private void StartCurrentConfigurationActivity() {
		// Forwards four of the stored values; the scenario file path is not passed.
		Intent i = new Intent(this, CurrentConfigurationActivity.class);
		i.putExtra(EXTRA_COUNTRY_CODE, countryCode);
		i.putExtra(EXTRA_SCENARIO_ID, scenarioId);
		i.putExtra(EXTRA_SUBSCRIPTION_STATE, subscriptionState);
		i.putExtra(EXTRA_FREE_DAYS_EXPIRATION_DATE, freeDaysExpirationDate);
		startActivity(i);
	}
	
	private void StartContentActivity() {
		Intent i = new Intent(this, ContentActivity.class);
		i.putExtra(EXTRA_COUNTRY_CODE, countryCode);
		startActivity(i);
	}
	
	private void StartScenarioActivity() {
		// Only the scenario file path is forwarded.
		Intent i = new Intent(this, ScenarioActivity.class);
		i.putExtra(EXTRA_SCENARIO_FILE_PATH, scenarioFilePath);
		startActivity(i);
	}	

}
