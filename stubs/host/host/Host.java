package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

/**
 * Stands in for Unity, which loads the game and calls the plugins: starts the stand-in servers on
 * this machine, launches UnityPlayerActivity under Robolectric, then reads calls from standard
 * input, one a line: {@code <Class> <method> <arguments...>} (a plugin, called on its instance(),
 * UnityPlayerActivity, called on the activity, or a class with static methods, such as
 * AnalyticsManager or DownloadManager). The last argument takes the rest of the line; arrays are
 * comma-separated, maps k=v,k=v, and "null" is null; a
 * Context parameter is given the activity. Prints each UnitySendMessage (the Unity
 * stand-in does), each result, each activity or dialog that the app opens, and each page that the
 * open dialog's web view loads. As the device, {@code sms <from> <text>} delivers an SMS, and the
 * app's data folder has this machine's free space. As Android, a screen started for a result runs,
 * and its result goes back to the activity that started it.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    private static final String[] PACKAGES = {"com.pelsarel.br.DiisneyGogos.",
            "com.pelsarel.br.DiisneyGogos.analytics.", "com.pelsarel.br.DiisneyGogos.download.",
            "com.pelsarel.br.DiisneyGogos.mitelcel."};

    private UnityPlayerActivity activity;
    private Dialog shownDialog;
    private String shownPage;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File here = new File(".");
        kiwiapi.KiwiApiServer.start();
        svm.SvmServer.start(here, 60000);
        mitelcel.MsisdnServer.start(Collections.singletonMap("127.0.0.1", "5215512345678"));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(here.getTotalSpace()),
                blocks(here.getFreeSpace()), blocks(here.getUsableSpace()));
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words.length < 2) {
                continue;
            }
            try {
                if (words[0].equals("sms")) {
                    activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                            .putExtra("pdus", new Object[] {smsPdu(words[1], words.length > 2 ? words[2] : "")}));
                } else {
                    Object result = call(words[0], words[1], words.length > 2 ? words[2] : "");
                    if (result != null) {
                        System.out.println("=> " + result);
                    }
                }
            } catch (Exception e) {
                System.out.println("error " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    private Object call(String className, String methodName, String rest) throws Exception {
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + className);
                break;
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("no class " + className);
        }
        Object target = type == UnityPlayerActivity.class ? activity : null;
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        Method chosen = null;
        for (Method method : type.getMethods()) {
            int count = arity(method);
            if (method.getName().equals(methodName) && count <= words.length
                    && (count == words.length || count > 0) && (chosen == null || count > arity(chosen))) {
                chosen = method;
            }
        }
        if (chosen == null) {
            throw new IllegalArgumentException("no method " + methodName + " with " + words.length + " arguments");
        }
        Class<?>[] types = chosen.getParameterTypes();
        int given = types.length - arity(chosen);
        String[] values = types.length > given ? rest.split("\\s+", types.length - given) : new String[0];
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            arguments[i] = i < given ? activity : convert(values[i - given], types[i]);
        }
        if (target == null && !Modifier.isStatic(chosen.getModifiers())) {
            target = type.getMethod("instance").invoke(null);
        }
        return chosen.invoke(target, arguments);
    }

    private static int arity(Method method) {
        Class<?>[] types = method.getParameterTypes();
        return types.length - (types.length > 0 && types[0] == Context.class ? 1 : 0);
    }

    private static Object convert(String value, Class<?> type) {
        if (value.equals("null")) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == String[].class) {
            return value.split(",");
        } else if (type == boolean[].class) {
            String[] parts = value.split(",");
            boolean[] flags = new boolean[parts.length];
            for (int i = 0; i < parts.length; i++) {
                flags[i] = Boolean.parseBoolean(parts[i]);
            }
            return flags;
        } else if (type == HashMap.class) {
            HashMap<String, String> map = new HashMap<>();
            for (String pair : value.split(",")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            return map;
        }
        return value;
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /** Runs the main looper while the app's threads work, until nothing new happens for a second. */
    private void settle() throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        int seen = UnityPlayer.messages.size();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            if (report() || UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private boolean report() throws Exception {
        boolean any = false;
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            System.out.println("startActivity " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData()));
            any = true;
            // Unlike Android, which returns a result whenever a started screen finishes, this runs
            // the screen only through onCreate. It passes the result back only if the screen
            // finished there, so a screen that finishes later gives the activity no result.
            if (started.requestCode >= 0 && intent.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).create().get();
                if (screen.isFinishing()) {
                    shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("dialog " + dialog.getClass().getName());
            any = true;
        }
        View page = shownDialog != null && shownDialog.isShowing() ? shownDialog.findViewById(R.id.webview) : null;
        if (page instanceof WebView && !Objects.equals(shadowOf((WebView) page).getLastLoadedUrl(), shownPage)) {
            shownPage = shadowOf((WebView) page).getLastLoadedUrl();
            System.out.println("page " + shownPage);
            any = true;
        }
        return any;
    }

    /** An SMS as the device hands it to the app in "pdus": a GSM SMS-DELIVER PDU with UCS-2 text. */
    public static byte[] smsPdu(String from, String body) throws IOException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, (byte) from.length(), (byte) 0x81});
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(new byte[] {0x00, 0x08, 0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text);
        return pdu.toByteArray();
    }
}
