/*
 * Lazily created singleton that shows a WebViewDialog for a URL on the UI thread of its activity
 * field, which must be set before startWebViewActivity is called.
 */
package com.pelsarel.br.DiisneyGogos;

import com.pelsarel.br.DiisneyGogos.dialogs.WebViewDialog;

public class WebViewPlugin{
	
	private static WebViewPlugin instance;

	public static WebViewPlugin instance() {

		if (instance == null) {
			instance = new WebViewPlugin();
		}

		return instance;
	}
	
	public UnityPlayerActivity activity;
	
	public void startWebViewActivity (final String url) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				WebViewDialog myDialog = new WebViewDialog(activity, url);
				myDialog.show();
				
			}
		});
	}
}
