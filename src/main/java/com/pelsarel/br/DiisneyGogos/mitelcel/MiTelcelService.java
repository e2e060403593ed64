package com.pelsarel.br.DiisneyGogos.mitelcel;

import android.util.Log;

import com.pelsarel.br.DiisneyGogos.CarrierIABPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks the carrier's MSISDN service (R.string.mitelcel_msisdn_url), which knows the device by its
 * connection, for the device's phone number, and keeps it in the app's preferences under
 * CarrierIABPlugin.PREFS_CARRIER_PHONE_DISCOVERER.
 */
public class MiTelcelService {

    private static final String TAG = "MiTelcelService";

    /**
     * Runs on a background thread; reaches the app through CarrierIABPlugin's activity, which
     * UnityPlayerActivity sets first.
     */
    public static void callMsisdnService() {
        final UnityPlayerActivity activity = CarrierIABPlugin.instance().activity;
        final String serviceUrl = activity.getString(R.string.mitelcel_msisdn_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "No msisdn: status code " + responseCode);
                        return;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String msisdn = reader.readLine();
                    reader.close();
                    if (StringUtils.isNotBlank(msisdn)) {
                        activity.getGogosManiaSharedPreferences().edit()
                                .putString(CarrierIABPlugin.PREFS_CARRIER_PHONE_DISCOVERER, msisdn.trim()).commit();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error calling the msisdn service", e);
                }
            }
        }).start();
    }
}
