/*
 * Debug screen that shows the country code from the launching intent as a single "Country: …"
 * line, with a back label that closes the screen.
 */
package com.pelsarel.br.DiisneyGogos.activities.secretScreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.R;

public class ContentActivity extends Activity implements View.OnClickListener {
	
    private TextView backTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen); 
        setContentView(R.layout.ss_content_layout);
        
        // Initialize back button
        backTextView = (TextView) findViewById(R.id.ss_content_back);
        backTextView.setOnClickListener(this);
        
        // Initialize content 
        TextView contentTextView = (TextView) findViewById(R.id.ss_content_text);
        FillContentData(contentTextView);
	}
	
	/**
	 * Reads the countryCode extra; when that key is missing, Bundle.getString yields null and the
	 * line reads "Country: null".
	 */
	private void FillContentData(TextView contentTextView) {
		String text = "";
		
		// Get params from intent
		Bundle params = getIntent().getExtras();
		String countryCode = params.getString("com.drabeza.playkids.countryCode");
		
		// Format data
		text += "Country: " + countryCode;
		
		// Set data to control
		contentTextView.setText(text);
    }

    /**
     * Unlike the feedback screens, no analytics session is opened here; these overrides only call
     * super.
     */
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
          
          // Only the back label is registered with this listener, so any other id is ignored.
          if (v.getId() == backTextView.getId()) {
        	  finish();
          }
    }
    
}
