// Stand-in for the Apsalar analytics SDK: no session is ever started, so the session id is "NONE".
package com.apsalar.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Apsalar {

    public static String getSessionId() {
        return "NONE";
    }

    public static void event(String name, JSONObject info) {
        Log.d("Apsalar", "event " + name + " " + info);
    }
}
