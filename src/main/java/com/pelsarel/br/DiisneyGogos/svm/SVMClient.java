package com.pelsarel.br.DiisneyGogos.svm;

import android.content.Context;

import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client of the URL-signing service (SVM), whose address is R.string.svm_url. A download URL is
 * signed for a limited time: GET <svm_url>/sign?url=<url> answers the signed URL as text. The
 * signed URL is kept per URL until it is removed, e.g. when the file server refuses it.
 */
public class SVMClient {

    private static final String TAG = "SVMClient";

    private static String serviceUrl;
    private static final Map<String, String> signedUrls = new ConcurrentHashMap<String, String>();

    public static void init(Context context) {
        serviceUrl = context.getString(R.string.svm_url);
    }

    /**
     * The signed URL kept for this URL, or a new one from the service; null when the service
     * gives none. Blocks while asking: call it off the main thread.
     */
    public static String getSignedUrl(String url) {
        String signedUrl = signedUrls.get(url);
        if (signedUrl == null) {
            signedUrl = requestSignedUrl(url);
            if (signedUrl != null) {
                signedUrls.put(url, signedUrl);
            }
        }
        return signedUrl;
    }

    /**
     * Drops the signed URL kept for this URL; url may also be the signed URL itself, as the
     * download that was refused with it knows only that one.
     */
    public static void RemoveSignedUrl(String url) {
        signedUrls.remove(url);
        signedUrls.values().remove(url);
    }

    private static String requestSignedUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "/sign?url=" + URLEncoder.encode(url, "UTF-8")).openConnection();
            connection.setConnectTimeout(10000);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtils.DebugLog(TAG, "No signed URL for " + url + ": status code " + responseCode);
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            LogUtils.DebugLog(TAG, "No signed URL for " + url + ": " + e);
            return null;
        }
    }
}
