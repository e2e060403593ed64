/*
 * Collects a fault report: the user picks a fault category, writes a comment and, when no account
 * email is found, types an email address. Pressing send validates the input and hands it to
 * FeedbackPlugin together with a JSON string of app and device details. onCreate decides once
 * where the email comes from and stores that in isEmailAccount, which onClick reads. Analytics
 * sessions open in onStart and close in onStop.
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
import android.widget.RadioGroup;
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

public class ReportFaultsActivity extends Activity implements View.OnClickListener {

	private LinearLayout llEmail;
	private EditText etEmail;
	private EditText etComment;
	private RadioGroup radioGroup;
	private Button btSend;
	private ProgressDialog progressDialog;
	private String email;
	/**
	 * True when AccountUtils supplied a non-blank address; the email row is then hidden, and the
	 * stored address is sent instead of the field's text.
	 */
	private boolean isEmailAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.report_faults_layout);

		radioGroup = (RadioGroup) findViewById(R.id.report_faults_layout_radio_group);

		email = AccountUtils.getEmail(this);
		if (StringUtils.isNotBlank(email)) {
			isEmailAccount = true;
			llEmail = (LinearLayout) findViewById(R.id.report_faults_layout_ll_email);
			llEmail.setVisibility(View.GONE);
		}

		etEmail = (EditText) findViewById(R.id.report_faults_layout_email);
		etComment = (EditText) findViewById(R.id.report_faults_layout_comment);
		btSend = (Button) findViewById(R.id.report_faults_layout_send);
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
			int checkedId = radioGroup.getCheckedRadioButtonId();

			if (!isEmailAccount) {
				email = etEmail.getText().toString().trim();
			}
			String comment = etComment.getText().toString().trim();

			// The checks run in order: no radio checked (-1), a blank typed email or a blank
			// comment shows the empty-fields toast before the email format is tested. Input is
			// trimmed first, so "   " counts as blank.
			if (checkedId == -1 || (!isEmailAccount && StringUtils.isBlank(email)) || StringUtils.isBlank(comment)) {
				Toast.makeText(this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
			} else if (!isEmailAccount && !RegExpUtils.isValidEmail(email)) {
				Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
			} else {

				progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));

				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				HashMap<String, String> extraInfo = new HashMap<String, String>();
				extraInfo.put("helpdesk_platform", "TELCEL");
				extraInfo.put("app_version_code", String.valueOf(pInfo.versionCode));
				extraInfo.put("comment_type", "failure");

				// Turns the checked id into a category code such as C03; -1 cannot reach here
				// because it was rejected above.
				String failureCode = getRadioButtonValue(checkedId);
				extraInfo.put("failure_code", failureCode);
				
				String userAgent = System.getProperty("http.agent");
				// A null or blank system user agent is stored as an empty string, so the
				// user_agent key is put in every request.
				if (!StringUtils.isNotBlank(userAgent)) {
					userAgent = "";
				}
				extraInfo.put("user_agent", userAgent);

				// Gson turns the map into a JSON object with the five keys above, e.g.
				// {"comment_type":"failure","failure_code":"C02",...}.
				FeedbackPlugin.instance().sendFeedback(3, 3, email, comment, new Gson().toJson(extraInfo));
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// Any exception, including a missing package entry from getPackageInfo, is only
			// logged, and the user gets no message.
			LogUtils.e(this, "Error on send suggestion", e);
		}
	}

	/**
	 * Buttons 2 to 5 give C02 to C05; any other id, button 1 included, falls back to C01.
	 */
	private String getRadioButtonValue(int radioId) {
		String failureId = "C01";
		if (radioId == R.id.report_faults_layout_radio_button_2) {
			failureId = "C02";
		} else if (radioId == R.id.report_faults_layout_radio_button_3) {
			failureId = "C03";
		} else if (radioId == R.id.report_faults_layout_radio_button_4) {
			failureId = "C04";
		} else if (radioId == R.id.report_faults_layout_radio_button_5) {
			failureId = "C05";
		}
		return failureId;
	}

}
