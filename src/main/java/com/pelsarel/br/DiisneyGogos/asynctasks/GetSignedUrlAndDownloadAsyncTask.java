package com.pelsarel.br.DiisneyGogos.asynctasks;

import android.os.AsyncTask;
import android.os.Build;

import com.pelsarel.br.DiisneyGogos.svm.SVMClient;

import org.apache.commons.lang3.StringUtils;

public class GetSignedUrlAndDownloadAsyncTask extends AsyncTask<Void, Void, String> {
	
	private String path;
	private String url;
	
	public GetSignedUrlAndDownloadAsyncTask(String url, String path) {
		this.url = url;
		this.path = path;
	}
	
	@Override
	protected String doInBackground(Void... params) {	
		return SVMClient.getSignedUrl(url);
	}
	
	@Override
	protected void onPostExecute(String signedUrl) {
		super.onPostExecute(signedUrl);
		
		if (StringUtils.isNotBlank(signedUrl)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new DownloadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, signedUrl, path);
			} else {
				new DownloadAsyncTask().execute(url, signedUrl, path);
			}
		} else {
			// Reported as DeclareFail reports a failed download.
			DownloadAsyncTask.SendProgress(url, -1L, 0L);
		}
	}
	
}
