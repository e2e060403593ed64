/*
 * Tests ScenarioPlugin on an app started by AppTestSupport. Before each test, init receives the
 * paths of scenario.json and embedded_scenario.json in the app's files directory, and the locale
 * pt_BR. updateScenario loads the embedded file into KiwiPlugin and answers
 * UpdateScenarioCallback. writeScenario takes KiwiPlugin's scenario, writes it to the given path
 * and answers ProcessScenario. synchronizeScenario answers Synchronize.
 */
package com.pelsarel.br.DiisneyGogos;

import static com.pelsarel.br.DiisneyGogos.AppTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * ScenarioPlugin's calls as the game makes them on the started app: the scenario goes between
 * Kiwi and the game's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenarioPluginTest {

    private File scenarioFile;
    private File embeddedFile;
    private ScenarioPlugin scenarios;

    @Before
    public void startApp() throws Exception {
        UnityPlayerActivity activity = AppTestSupport.startApp();
        scenarioFile = new File(activity.getFilesDir(), "scenario.json");
        embeddedFile = new File(activity.getFilesDir(), "embedded_scenario.json");
        scenarios = ScenarioPlugin.instance();
        // init does not create the embedded file, so each test decides whether it exists.
        scenarios.init(scenarioFile.getPath(), embeddedFile.getPath(), "pt_BR");
    }

    @Test
    public void updateScenarioLoadsTheEmbeddedFileIntoKiwi() throws Exception {
        // The file's JSON spans several lines and ends with a newline.
        Files.write(embeddedFile.toPath(), "{\"parameters\":\n{\"theme\":\"sea\"}}\n".getBytes(StandardCharsets.UTF_8));

        scenarios.updateScenario(12);

        assertEquals("ok", unityMessage("ScenarioManager", "UpdateScenarioCallback"));
        // Reading the scenario back for "pt" gives the id passed to updateScenario (12) and the
        // theme from the file.
        Scenario scenario = KiwiPlugin.instance().getScenario("pt");
        assertEquals(Long.valueOf(12), scenario.getScenarioId());
        assertEquals("sea", scenario.getParameters().get("theme"));
    }

    @Test
    public void updateScenarioWithoutTheEmbeddedFileAnswersError() throws Exception {
        scenarios.updateScenario(12);

        // With no embedded file the callback's argument is "error".
        assertEquals("error", unityMessage("ScenarioManager", "UpdateScenarioCallback"));
    }

    @Test
    public void synchronizeScenarioTellsUnityThatTheInstallsScenarioIsReady() throws Exception {
        scenarios.synchronizeScenario();

        assertEquals("", unityMessage("ScenarioManager", "Synchronize"));
    }

    @Test
    public void writeScenarioWritesTheScenarioWithTheVideoIdsFlattened() throws Exception {
        // allowed_videos_ids holds a string that itself contains the JSON array ["1","2"], and
        // title contains escaped quotes.
        KiwiPlugin.instance().setScenario(42L, "{\"parameters\":{\"allowed_videos_ids\":\"[\\\"1\\\",\\\"2\\\"]\",\"title\":\"a \\\"b\\\"\"}}");

        scenarios.writeScenario(scenarioFile.getPath());

        assertEquals("ok", unityMessage("ScenarioManager", "ProcessScenario"));
        JsonObject written = new JsonParser().parse(new String(Files.readAllBytes(scenarioFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The video ids are written flattened to "1,2". The title keeps its quotes, and the file
        // gains id 42 and name scenario_42.
        assertEquals("1,2", written.getAsJsonObject("parameters").get("allowed_videos_ids").getAsString());
        assertEquals("a \"b\"", written.getAsJsonObject("parameters").get("title").getAsString());
        assertEquals(42, written.get("id").getAsInt());
        assertEquals("scenario_42", written.get("name").getAsString());
    }

    @Test
    public void writeScenarioWithoutAScenarioWritesNothing() throws Exception {
        // a user to whom the API gave no scenario
        RuntimeEnvironment.getApplication().getSharedPreferences("kiwi_local_preferences", 0).edit().remove("SCENARIO").commit();
        // Kiwi has no scenario left, so writeScenario answers "Scenario == null" and never creates
        // the file.
        scenarios.writeScenario(scenarioFile.getPath());

        assertEquals("Scenario == null", unityMessage("ScenarioManager", "ProcessScenario"));
        assertFalse(scenarioFile.exists());
    }
}
