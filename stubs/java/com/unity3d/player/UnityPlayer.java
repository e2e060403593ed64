// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). No game runs: the view is
// empty, and UnitySendMessage prints each message on standard output and keeps it in messages.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to Unity, in order, as {object, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[] {obj, method, msg});
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
