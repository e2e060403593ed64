/*
 * Opens the secret screen from the started app with a country, scenario id, subscription state,
 * scenario file path and expiry, then walks into the current configuration and scenario screens.
 * Setup waits for the install and writes a small scenario JSON to the app's files for the scenario
 * screen to read. Each test takes the activities that its clicks start through
 * ScreensTestSupport.opened.
 */
package com.pelsarel.br.DiisneyGogos.activities.secretScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.ScreensTestSupport;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import com.drabeza.kiwi.sdk.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The debug screens that the game opens with UnityPlayerActivity.openSecretScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretScreensTest {

    private UnityPlayerActivity app;
    private File scenario;

    @Before
    public void startApp() throws Exception {
        app = ScreensTestSupport.startApp();
        // Waiting for the install lets the configuration text carry the user id that the first
        // test checks as non-null.
        SdkTestSupport.await("the install", () -> KiwiPlugin.instance().getKiwiSDK().user().isInstalled());
        scenario = new File(app.getFilesDir(), "scenario.json");
        try (FileOutputStream out = new FileOutputStream(scenario)) {
            // The newline after the first comma shows below that the scenario text is reformatted,
            // not shown as written.
            out.write("{\"id\":42,\n\"videos\":[1,2]}".getBytes("UTF-8"));
        }
        app.openSecretScreen("MX", "42", "FREE", scenario.getPath(), "2030-01-31");
    }

    @Test
    public void theCurrentConfigurationShowsCopiesMailsAndClearsUserData() {
        SecretScreenActivity secret = ScreensTestSupport.opened(app, SecretScreenActivity.class).get();
        secret.findViewById(R.id.current_configuration).performClick();
        CurrentConfigurationActivity configuration = ScreensTestSupport.opened(secret, CurrentConfigurationActivity.class).get();
        TextView text = (TextView) configuration.findViewById(R.id.ss_current_cfg_text);
        assertNotNull(KiwiPlugin.instance().getUserId());
        // Each line is a label and a value, taken from the openSecretScreen arguments and the
        // plugin's ids, joined by newlines with none at the end.
        assertEquals("Application version: 1.0\n"
                + "User Id: " + KiwiPlugin.instance().getUserId() + "\n"
                + "Application Install Id: " + KiwiPlugin.instance().getAppInstallId() + "\n"
                + "Scenario Id: 42\nScenario Country: MX\nSubscription State: FREE\n"
                + "Free days expiration date: 2030-01-31", text.getText().toString());

        // Clicking the text copies all of it to the clipboard as the first item of the primary
        // clip.
        text.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The email intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT;
        // its mailto data carries the URL-encoded configuration text as the body.
        configuration.findViewById(R.id.ss_send_email).performClick();
        Intent chooser = shadowOf(configuration).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getDataString().startsWith("mailto:support@mail.example?subject=PlayKids%20Config&body=Application%20version:%201.0"));

        // Clearing user data asks for confirmation; after the positive button, idling the main
        // looper lets the ClearPlayerPrefs message reach LoadDataManager in the game.
        configuration.findViewById(R.id.ss_clear_user_data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.stream().anyMatch(
                message -> Arrays.equals(new String[] {"LoadDataManager", "ClearPlayerPrefs", ""}, message)));

        configuration.findViewById(R.id.ss_current_cfg_back).performClick();
        assertTrue(configuration.isFinishing());
    }

    @Test
    public void theScenarioIsShownIndented() {
        SecretScreenActivity secret = ScreensTestSupport.opened(app, SecretScreenActivity.class).get();
        secret.findViewById(R.id.scenario).performClick();
        ScenarioActivity scenarioScreen = ScreensTestSupport.opened(secret, ScenarioActivity.class).get();
        // Each object and array opens on its own line, and each nesting level adds one tab, so the
        // array's items sit two tabs in.
        assertEquals("\n{\n\t\"id\":42,\n\t\"videos\":\n\t[\n\t\t1,\n\t\t2\n\t]\n}",
                ((TextView) scenarioScreen.findViewById(R.id.ss_scenario_text)).getText().toString());

        scenarioScreen.findViewById(R.id.ss_scenario_back).performClick();
        assertTrue(scenarioScreen.isFinishing());
        secret.findViewById(R.id.ss_back).performClick();
        assertTrue(secret.isFinishing());
    }
}
