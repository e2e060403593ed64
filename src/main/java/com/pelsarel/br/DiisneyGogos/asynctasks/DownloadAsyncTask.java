package com.pelsarel.br.DiisneyGogos.asynctasks;

import android.os.AsyncTask;

import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;
import com.pelsarel.br.DiisneyGogos.download.DownloadManager;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;

public class DownloadAsyncTask extends AsyncTask<String, Long, String> {

	private String key;
	private String url;
	private Boolean result;
	private Long progress = 0L;
	private static final String PROGRESS_CALLBACK = "DownloadSubtitleAndVideoProgress";

	@Override
	protected String doInBackground(String... params) {
		DownloadManager.downloadTasks.add(this);
		key = params[0];
		url = params[1];
		String path = params[2];
		return DownloadManager.DownloadFile(url, path, this);
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		Long newProgress = progress[0];
		Long fullSize = progress[1];
		if (newProgress != this.progress) {
			this.progress = newProgress;
			SendProgress(key, this.progress, fullSize);
		}
	}

	/**
	 * Tells the game how far the download of key has come; a progress of -1 is a failure.
	 */
	public static void SendProgress(String key, Long progress, Long fullSize) {
		String callbackParam = "{\"url\":\"" + key + "\", \"progress\":" + progress.toString() + ", \"sizeInBytes\":" + fullSize.toString() + "}";
		UnityPlayerActivity.SendMessageToUnity("DownloadManager", PROGRESS_CALLBACK, callbackParam);
	}

	@Override
	protected void onCancelled() {
		DownloadManager.downloadTasks.remove(this);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		DownloadManager.downloadTasks.remove(this);
	}

	public void PublishProgress(long progress, long fullSize) {
		publishProgress(progress, fullSize);
	}
	
	public void DeclareFail(String message) {
		LogUtils.DebugLog(DownloadManager.TAG, message);
		publishProgress(-1L, 0L);
	}

}
