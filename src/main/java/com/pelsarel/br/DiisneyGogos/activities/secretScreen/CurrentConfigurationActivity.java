/*
 * Debug screen that lists the app version, the KiwiPlugin user and install ids, and the scenario
 * id, country, subscription state and free-days date from the intent extras. onCreate fills the
 * text view, then registers the text, the back label, a send-email row and a clear-data row with
 * one click listener, and onClick tells them apart by view id. Tapping the text copies it to the
 * clipboard on API 11 and later. The email row opens a mail chooser with the text as the body. The
 * clear row asks for confirmation before sending a clear message to the Unity side.
 */
package com.pelsarel.br.DiisneyGogos.activities.secretScreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;
import com.pelsarel.br.DiisneyGogos.utils.Utils;

public class CurrentConfigurationActivity extends Activity implements View.OnClickListener {
		
    private TextView backTextView;
	private TextView currentCfgTextView;
	private LinearLayout clearPlayerPrefsLayout;
	private LinearLayout sendEmailLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen); 
        setContentView(R.layout.ss_current_configuration_layout);
        
        // Initialize back button
        backTextView = (TextView) findViewById(R.id.ss_current_cfg_back);
        backTextView.setOnClickListener(this);
        
        // Initialize current configuration 
        currentCfgTextView = (TextView) findViewById(R.id.ss_current_cfg_text);
        currentCfgTextView.setOnClickListener(this);
        FillCurrentConfigurationData(currentCfgTextView);
        
        // Initialize Send Email Layout
        sendEmailLayout = (LinearLayout) findViewById(R.id.ss_send_email);
        sendEmailLayout.setOnClickListener(this);
        
        // Initialize Clear PlayerPrefs Layout
        clearPlayerPrefsLayout = (LinearLayout) findViewById(R.id.ss_clear_user_data);
        clearPlayerPrefsLayout.setOnClickListener(this);
	}
	
	/**
	 * Each extra is read with getString, so a missing key becomes null and String.format prints it
	 * as "null". The %n$s markers bind by position, so %4$s takes scenarioId.
	 */
	private void FillCurrentConfigurationData(TextView currentCfgTextView) {
		String text = "";
		
		// Get params from intent
		Bundle params = getIntent().getExtras();
		
		String applicationVersion = getAppVersion();
		String userId = KiwiPlugin.instance().getUserId();
	    String applicationInstallId = KiwiPlugin.instance().getAppInstallId();
	    
	    String scenarioId = params.getString("com.drabeza.playkids.scenarioId");
	    String scenarioCountry = params.getString("com.drabeza.playkids.countryCode");
	    String subscriptionState = params.getString("com.drabeza.playkids.subscriptionState");
		String freeDaysExpirationDate = params.getString("com.drabeza.playkids.freeDaysExpirationDate");
		
		// Format data
		text = "Application version: %1$s\n" +
			   "User Id: %2$s\n" + 
			   "Application Install Id: %3$s\n" + 
			   "Scenario Id: %4$s\n" + 
			   "Scenario Country: %5$s\n" + 
			   "Subscription State: %6$s\n" + 
			   "Free days expiration date: %7$s";

		text = String.format(text, applicationVersion, 
								   userId,
								   applicationInstallId, 
								   scenarioId, 
								   scenarioCountry, 
								   subscriptionState, 
								   freeDaysExpirationDate);
		
		// Set data to control
		currentCfgTextView.setText(text);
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
          
          // Four views share this listener, and the comparisons read each field's id, so all four
          // fields must be assigned in onCreate before any click arrives.
          if (v.getId() == backTextView.getId()) {
        	  finish();
        	  
          } else if (v.getId() == currentCfgTextView.getId()) {
        	  
        	  // ClipData and this ClipboardManager are API 11 classes, so when
        	  // Utils.hasHoneycomb() is false the tap does nothing.
        	  if (Utils.hasHoneycomb())
        	  {
        		  copyToClipboard(currentCfgTextView.getText().toString());
        	  }
        	  
          } else if (v.getId() == clearPlayerPrefsLayout.getId()) {
        	  clearPlayerPrefs();
        	  
          } else if (v.getId() == sendEmailLayout.getId()) {
        	  // The body is whatever the text view shows now, which is the string built in
        	  // FillCurrentConfigurationData.
        	  sendEmail(currentCfgTextView.getText().toString());
          }
    }
    
    /// <summary>
    /// Get current application version.
    /// </summary>
    /// <returns>
    /// The current version of the application.
    /// </returns>
    private String getAppVersion() {
    	// Starts empty, so a failed lookup returns "" and the version line reads "Application
    	// version: ".
    	String appVersion = "";
    	
    	try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            Log.w("SecretScreen", "Error trying to retrieve app version!");
        }
    	
    	return appVersion;
    }
    
    /// <summary>
    /// Copy text to clipboard.
    /// </summary>
    @TargetApi(11)
	private void copyToClipboard(String text) {
    	
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		// The first argument is only the clip's label; the copied content is the full
		// configuration text.
		ClipData clip = ClipData.newPlainText("PlayKids", text);
		clipboard.setPrimaryClip(clip);
		
		showToast("Text copied to clipboard!", Toast.LENGTH_SHORT);
		
    }
    
    /// <summary>
    /// Send email to developer with info about user's configuration.
    /// </summary>
    private void sendEmail(String messageBody) {

    	// Email properties
    	String developerEmail = "support@mail.example";
    	String subject = "PlayKids Config";

    	// Create uri for email client
    	StringBuffer emailUri = new StringBuffer();
    	emailUri.append("mailto:");
    	emailUri.append(developerEmail);
    	emailUri.append("?subject=");
    	emailUri.append(subject);
    	emailUri.append("&body=");
    	// The body goes in as raw configuration text; the next step escapes only spaces, and
    	// newlines and other characters stay as they are.
    	emailUri.append(messageBody);

    	// Format uri to remove space's characters
    	String uriText = emailUri.toString().replace(" ", "%20");
    	Uri uri = Uri.parse(uriText);

    	// Send email
    	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    	// ACTION_SENDTO with a mailto URI is answered by mail apps, and the chooser lets the user
    	// pick one each time.
    	startActivity(Intent.createChooser(intent, "Contact Developer"));

    }
    
    /// <summary>
    /// Clear player prefs.
    /// </summary>
    private void clearPlayerPrefs() {
    	
    	// One listener serves both buttons, and which tells them apart; only the positive button
    	// acts. Dismissing the dialog with back reaches neither case.
    	DialogInterface.OnClickListener onAlertButtonClick = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	// The object name LoadDataManager and the method ClearPlayerPrefs are passed
    	        	// with a null argument; this screen deletes nothing itself.
    	        	UnityPlayerActivity.SendMessageToUnity("LoadDataManager", "ClearPlayerPrefs", null);
    	        	showToast("Cleared all user data!\nPlease restart the application.", Toast.LENGTH_LONG);
    	        	
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            // No button clicked
    	            break;
    	        }
    	    }
    	};

    	new AlertDialog.Builder(this)
    	    .setMessage("Are you sure that you want to permanently delete all user data?")
    	    .setPositiveButton("Yes, I'm sure!", onAlertButtonClick)
    	    .setNegativeButton("Cancel", onAlertButtonClick)
    	    .show();
    	
    }

    /// <summary>
    /// Show a toast message.
    /// </summary>
    /// <param name="text">The text to be showed.</param>
    /// <param name="duration">The duration of the toast.</param>
    private void showToast(CharSequence text, int duration) {
    	
    	Context context = getApplicationContext();
    	
    	Toast toast = Toast.makeText(context, text, duration);
    	toast.show();
    	
    }
    
}
