package com.pelsarel.br.DiisneyGogos.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;
import com.drabeza.kiwi.sdk.receiver.PinCodeReceiver;

@SuppressLint("JavascriptInterface")
public class WebViewDialog extends Dialog {

	private WebView mWebView;
	private PinCodeReceiver mPinCodeReceiver;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewDialog(Context context, String url) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webview_layout);
		setCancelable(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		getWindow().setAttributes(lp);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.addJavascriptInterface(new WebAppInterface(context, this), "Android");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl(url);

	}

	// While shown, a PIN that the carrier's SMS brings fills the page's PIN field.
	@Override
	protected void onStart() {
		super.onStart();
		getContext().registerReceiver(mPinCodeReceiver = new PinCodeReceiver(mWebView), PinCodeReceiver.getIntentFilter(getContext()));
	}

	@Override
	protected void onStop() {
		super.onStop();
		getContext().unregisterReceiver(mPinCodeReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			dismiss();
			UnityPlayerActivity.SendMessageToUnity("BokuManager", "ExitWebview", "");
		}
		return true;
	}

	public class WebAppInterface {
		Context mContext;
		Dialog mDialog;

		WebAppInterface(Context c, Dialog dialog) {
			mContext = c;
			this.mDialog = dialog;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
			mDialog.dismiss();
		}

		@JavascriptInterface
		public void notifySuccess() {
			mDialog.dismiss();
			Log.i("WebAppInterface", "notifySuccess");
			UnityPlayerActivity.SendMessageToUnity("BokuManager", "SubscriptionSucceeded", "");
		}

		@JavascriptInterface
		public void notifyError() {
			mDialog.dismiss();
			Log.i("WebAppInterface", "notifyError");
			UnityPlayerActivity.SendMessageToUnity("BokuManager", "SubscriptionFailed", "");
		}
	}
}
