package com.pelsarel.br.DiisneyGogos.download;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelsarel.br.DiisneyGogos.asynctasks.DownloadAsyncTask;
import com.pelsarel.br.DiisneyGogos.asynctasks.GetSignedUrlAndDownloadAsyncTask;
import com.pelsarel.br.DiisneyGogos.svm.SVMClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class DownloadManager {

	public static final String TAG = "downloader";

	private static final int BUFFER_SIZE = 10 * 1024;
	private static final String TEMPORARY_FILE_EXTENSION = "download";	
	private static final int FORBIDDEN_STATUS_CODE = 403;	

	public static List<DownloadAsyncTask> downloadTasks = new CopyOnWriteArrayList<DownloadAsyncTask>();
	
	public static void StopAllDownloads(){
		for (DownloadAsyncTask task : downloadTasks){
			task.cancel(true);
		}
	}

	public static void SVMDownload(String url, String path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetSignedUrlAndDownloadAsyncTask(url, path).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
		} else{
			new GetSignedUrlAndDownloadAsyncTask(url, path).execute();
		}
	}
	
	public static void Download(String url, String path) {
		new DownloadAsyncTask().execute(url, url, path);
	}
	
	/**
	 * Downloads a file from an url and saves it on the given path.
	 * 
	 * @param urlStr
	 * @param savePath
	 * @return The final path or null if the file could not be downloaded.
	 */
	public static String DownloadFile(String urlStr, String savePath) {		
		return DownloadFile(urlStr, savePath, null);
	}

	/**
	 * Downloads a file from an url and saves it on the given path.
	 * 
	 * @param urlStr
	 * @param savePath
	 * @param downloadAsyncTask
	 * @return The file path or null if fails or the download is canceled.
	 */
	public static String DownloadFile(String urlStr, String savePath, DownloadAsyncTask downloadAsyncTask) {		
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		OutputStream output = null;
		File newFile = null;
		try {
			URL url = new URL(urlStr);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(10000);

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == FORBIDDEN_STATUS_CODE) {
				SVMClient.RemoveSignedUrl(urlStr);
				if (downloadAsyncTask != null) {
					downloadAsyncTask.DeclareFail("Connection issues: status code " + responseCode);
				}
				return null;
			}

			long responseSize = urlConnection.getContentLength();
			is = new BufferedInputStream(urlConnection.getInputStream(), BUFFER_SIZE);
			String temporaryPath = ChangeFileExtension(savePath, TEMPORARY_FILE_EXTENSION);

			newFile = new File(temporaryPath);

			if (newFile.exists()) {
				newFile.delete();
			}

			output = new FileOutputStream(newFile);

			newFile.setReadable(true, false);

			Log.e(TAG, "Starting Download!");
			byte buffer[] = new byte[BUFFER_SIZE];
			int bufferSize = 0;
			long progressCount = 0L;
			Long progress = 0L;

			while ((bufferSize = is.read(buffer)) != -1) {
				
				if (downloadAsyncTask != null && downloadAsyncTask.isCancelled()) {
					Log.e(TAG, "Download Canceled:!");					
					return null;
				}
				
				progressCount += bufferSize;
				output.write(buffer, 0, bufferSize);
				progress = 100 * progressCount / responseSize;
				if (downloadAsyncTask != null) { downloadAsyncTask.PublishProgress(progress, responseSize);}
			}

			File finalFile = new File(savePath);
			newFile.renameTo(finalFile);

			Log.i(TAG, "Finished to write file.");

			output.flush();
			output.close();
			is.close();

			return savePath;
			
		} catch (MalformedURLException e) {
			if (downloadAsyncTask != null) { downloadAsyncTask.DeclareFail("MalformedURLException: " + urlStr); }
			e.printStackTrace();
		} catch (IOException e) {
			if (downloadAsyncTask != null) { downloadAsyncTask.DeclareFail("IOException: " + urlStr); }
			e.printStackTrace();
		} catch (Exception e) {
			if (downloadAsyncTask != null) { downloadAsyncTask.DeclareFail("Exception: " + urlStr); }
			e.printStackTrace();
		} finally {
			// A finished download has already closed its streams and renamed its temporary file.
			try {
				if (output != null) { output.close(); }
				if (is != null) { is.close(); }
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConnection != null) { urlConnection.disconnect(); }
			if (newFile != null) { newFile.delete(); }
		}
		
		return null;
	}	

	private static String getFileExtension(String path) {

		if (StringUtils.isNotBlank(path)) {
			try {
				int index = path.lastIndexOf('.');
				if (index > 0) {
					return path.substring(index + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.e(TAG, "Could not get the file extension since the provided path is null or empty!");

		return "";
	}

	private static String ChangeFileExtension(String path, String extension) {
		String currentExtension = getFileExtension(path);
		// Only the trailing extension is replaced, not other occurrences in the path
		return path.substring(0, path.lastIndexOf(currentExtension)) + extension;
	}
}
