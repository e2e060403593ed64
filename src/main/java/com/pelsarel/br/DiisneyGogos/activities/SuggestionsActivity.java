/*
 * Collects an improvement suggestion: the user writes a comment and, when no account email is
 * found, types an email address. Pressing send validates the input and passes it to FeedbackPlugin
 * along with a JSON string of app and device details. isEmailAccount, set once in onCreate, tells
 * onClick whether to use the stored address or the typed one. Analytics sessions open in onStart
 * and close in onStop.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsarel.br.DiisneyGogos.FeedbackPlugin;
import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.utils.AccountUtils;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.pelsarel.br.DiisneyGogos.utils.RegExpUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SuggestionsActivity extends Activity implements View.OnClickListener {

	private LinearLayout llEmail;
	private EditText etEmail;
	private EditText etComment;
	private Button btSend;
	private ProgressDialog progressDialog;
	private String email;
	/**
	 * Set only when AccountUtils returns a non-blank address; the email row is then hidden and the
	 * typed field is never read.
	 */
	private boolean isEmailAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.suggestion_layout);

		email = AccountUtils.getEmail(this);
		if (StringUtils.isNotBlank(email)) {
			isEmailAccount = true;
			llEmail = (LinearLayout) findViewById(R.id.suggestion_layout_ll_email);
			llEmail.setVisibility(View.GONE);
		}

		etEmail = (EditText) findViewById(R.id.suggestion_layout_email);
		etComment = (EditText) findViewById(R.id.suggestion_layout_comment);
		btSend = (Button) findViewById(R.id.suggestion_layout_send);
		btSend.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		try {
			if (!isEmailAccount) {
				email = etEmail.getText().toString().trim();
			}
			String comment = etComment.getText().toString().trim();

			// Both fields are trimmed first. A blank comment, or a blank typed email when no
			// account address exists, shows the empty-fields toast and stops before the format
			// check.
			if ((!isEmailAccount && StringUtils.isBlank(email)) || StringUtils.isBlank(comment)) {
				Toast.makeText(this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
			} else if (!isEmailAccount && !RegExpUtils.isValidEmail(email)) {
				Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
			} else {

				progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));

				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				HashMap<String, String> extraInfo = new HashMap<String, String>();
				extraInfo.put("helpdesk_platform", "TELCEL");
				extraInfo.put("app_version_code", String.valueOf(pInfo.versionCode));
				// This is the only payload difference from the fault report: the comment type is
				// improvement and there is no failure_code key.
				extraInfo.put("comment_type", "improvement");
				
				String userAgent = System.getProperty("http.agent");
				if (!StringUtils.isNotBlank(userAgent)) {
					userAgent = "";
				}
				extraInfo.put("user_agent", userAgent);

				FeedbackPlugin.instance().sendFeedback(3, 3, email, comment, new Gson().toJson(extraInfo));
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtils.e(this, "Error on send suggestion", e);
		}
	}

}
