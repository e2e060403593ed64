/*
 * Tests the user side of the SDK: install registration, profile fetches, scenarios, settings, tags
 * and profile updates. Setup starts the local server, resets the singletons, builds the SDK, waits
 * for the install and for the SEND_TAGS sync item, then keeps the installed user's id. The server
 * holds each user's data as nested maps reached through KiwiApiServer.user(userId). Tests edit
 * those maps to shape what fetches return and read them back to check what the SDK sent. Calls on
 * UserManager return futures that the tests join with get(), so listener results are in place
 * before the assertions.
 */
package com.drabeza.kiwi.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.api.model.FetchInformationListener;
import com.drabeza.kiwi.sdk.api.model.FetchPrivateSettingsListener;
import com.drabeza.kiwi.sdk.api.model.FetchScenarioListener;
import com.drabeza.kiwi.sdk.api.model.FetchSharedSettingsListener;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallRepository;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBufferManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kiwiapi.KiwiApiServer;

/**
 * The user calls of the SDK, built as the app builds it, against the Kiwi API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiUserTest {

    private Context context;
    private KiwiSDK sdk;
    /**
     * The id under which the server files this install; every lookup into the server's user data
     * goes through it.
     */
    private String userId;

    @Before
    public void startSdkAndAwaitInstall() throws Exception {
        KiwiApiServer.start();
        SdkTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        sdk = KiwiSDKBuilder.create().withContext(context).build();
        SdkTestSupport.await("the install", () -> sdk.user().isInstalled());
        // the start registers SEND_TAGS after the install
        SdkTestSupport.await("the start's registrations", () -> SyncBufferManager.getInstance(context).exists(SyncBufferType.SEND_TAGS));
        // retrieveLocalInformation returns a future, and get() blocks until the stored user info
        // is read.
        userId = sdk.user().retrieveLocalInformation().get().getUserId();
    }

    @Test
    public void aFreshInstallIsRegisteredWithTheApiAndStoresItsScenario() throws Exception {
        UserInfo info = sdk.user().retrieveLocalInformation().get();

        // The install created a server record for this user, and the local info and the server's
        // userInfo both carry the device's app install id.
        assertNotNull(KiwiApiServer.user(userId));
        assertEquals(DeviceInfo.getInstance(context).getAppInstallId(), info.getAppInstallId());
        assertEquals(info.getAppInstallId(), apiUserInfo().get("appInstallId"));
        assertNotNull(DeviceInfo.getInstance(context).getAppInstalledAt());
        // the scenario of stubs/java/kiwiapi/scenario.json, specialized for BR
        assertTrue(sdk.user().hasScenario());
        // Parameter values come back as JSON text: BR reads its specialized list of two ids, while
        // MX gets a different list of three.
        Scenario brazil = sdk.user().retrieveLocalScenario("BR").get();
        assertEquals(Long.valueOf(1), brazil.getScenarioId());
        assertEquals("[\"1\",\"2\"]", brazil.getParameters().get("allowed_videos_ids"));
        assertEquals("[\"1\",\"2\",\"3\"]", sdk.user().retrieveLocalScenario("MX").get().getParameters().get("allowed_videos_ids"));
    }

    @Test
    public void theProfileIsFetchedAndStored() throws Exception {
        // The server scenario has base parameters (color blue) and a BR specialization (green), so
        // the fetch for BR must yield green, while the stored scenario read for US falls back to
        // blue.
        Map<String, Object> scenario = new LinkedHashMap<>();
        scenario.put("parameters", Collections.singletonMap("color", "blue"));
        scenario.put("specialized", Collections.singletonMap("BR",
                Collections.singletonMap("parameters", Collections.singletonMap("color", "green"))));
        KiwiApiServer.user(userId).put("scenario", scenario);
        // Subscriptions, scenario id and tags are written into the server maps before any fetch,
        // so each fetch below returns these values.
        KiwiApiServer.user(userId).put("subscriptions", Arrays.asList(Collections.singletonMap("sku", "monthly")));
        apiUserInfo().put("scenarioId", 42);
        apiUserInfo().put("tags", Arrays.asList("kids"));
        final List<Object> received = new ArrayList<>();
        UserManager userManager = UserManager.getInstance(context);

        // Each fetch is joined with get() and its listener appends exactly one item, so the list
        // order matches the call order.
        userManager.fetchUserInfo(new FetchInformationListener() {
            public void onSuccess(UserInfo userInfo) { received.add(userInfo.getTags()); }
            public void onError() { received.add("error"); }
        }).get();
        userManager.fetchScenario(new FetchScenarioListener() {
            public void onSuccess(Scenario scenario) { received.add(scenario.getScenarioId() + " " + scenario.getParameters()); }
            public void onError() { received.add("error"); }
        }, "BR").get();
        userManager.fetchSubscriptions(new FetchSubscriptionsListener() {
            public void onSuccess(Set<Subscription> subscriptions) { received.add(subscriptions.iterator().next().getSku()); }
            public void onError() { received.add("error"); }
        }).get();

        // The expected items are the tags as a set, the scenario id 42 with the green parameters,
        // and the sku.
        assertEquals(Arrays.asList(Collections.singleton("kids"), "42 {color=green}", "monthly"), received);
        // The fetch results are also kept in ProfileStore, where the scenario lookup for US
        // resolves to the base parameters.
        ProfileStore store = ProfileStore.getInstance(context);
        assertEquals(Collections.singleton("kids"), store.getUserInfo().getTags());
        assertEquals("blue", store.getScenario("US").getParameters().get("color"));
        assertEquals(1, store.getSubscriptions().size());
    }

    @Test
    public void savedSettingsAreSent() throws Exception {
        final List<Object> settings = new ArrayList<>();
        // Shared settings land at index 0 and private at index 1; each is then changed and saved
        // in the background, so the waits below poll the server's maps under the game key.
        UserManager.getInstance(context).fetchSharedSettings("game", new FetchSharedSettingsListener() {
            public void onSuccess(SharedSettings sharedSettings) { settings.add(sharedSettings); }
            public void onError() { }
        }).get();
        UserManager.getInstance(context).fetchPrivateSettings("game", new FetchPrivateSettingsListener() {
            public void onSuccess(PrivateSettings privateSettings) { settings.add(privateSettings); }
            public void onError() { }
        }).get();

        ((SharedSettings) settings.get(0)).put("level", "3");
        ((SharedSettings) settings.get(0)).saveInBackground();
        ((PrivateSettings) settings.get(1)).put("pin", "1234");
        ((PrivateSettings) settings.get(1)).saveInBackground();

        SdkTestSupport.await("the shared settings", () ->
                Collections.singletonMap("level", "3").equals(apiPart("sharedSettings").get("game")));
        SdkTestSupport.await("the private settings", () ->
                Collections.singletonMap("pin", "1234").equals(apiPart("privateSettings").get("game")));
    }

    @Test
    public void tagsAreSent() throws Exception {
        ProfileStore store = ProfileStore.getInstance(context);
        // The tags change only in the local ProfileStore, and the next high-frequency sync, which
        // runs the SEND_TAGS item, is expected to send them.
        UserInfo info = store.getUserInfo();
        info.setTags(new HashSet<>(Arrays.asList("kids", "cars")));
        store.saveUserInfo(info);
        SyncBufferManager syncBuffer = SyncBufferManager.getInstance(context);

        // The server already holds the tags when the sync returns, and the item is removed after
        // the successful send.
        syncBuffer.synchronizeByFrequency(SyncFrequency.HIGH_FREQUENCY);

        // The server keeps tags as a list, so both sides are compared as sets and the order is
        // ignored.
        assertEquals(info.getTags(), new HashSet<>((List<?>) apiUserInfo().get("tags")));
        assertFalse(syncBuffer.exists(SyncBufferType.SEND_TAGS));
    }

    @Test
    public void theProfileSenderSendsOnlyChangedFields() throws Exception {
        // A stale device model makes the stored value differ from Build.MODEL, leaving exactly one
        // changed field for the low-frequency profile sync.
        new AppInstallRepository(context).putString(AppInstallRepository.AppInstallKey.DEVICE_MODEL, "older-model");
        SyncBufferManager syncBuffer = SyncBufferManager.getInstance(context);

        // Two syncs: the first sends the changed model and the second finds nothing changed, so
        // this user gets exactly one update.
        syncBuffer.synchronizeByFrequency(SyncFrequency.LOW_FREQUENCY);
        syncBuffer.synchronizeByFrequency(SyncFrequency.LOW_FREQUENCY);

        List<Map<String, Object>> updates = new ArrayList<>();
        // The server's call log spans all tests, so updates are filtered by this user's id.
        for (KiwiApiServer.Call call : KiwiApiServer.received("/user/profile/update")) {
            if (userId.equals(call.json.get("userId"))) {
                updates.add(call.json);
            }
        }
        assertEquals(1, updates.size());
        assertEquals(Build.MODEL, updates.get(0).get("deviceModel"));
        // Unchanged fields such as deviceSystemName are left out of the update rather than sent
        // again.
        assertNull(updates.get(0).get("deviceSystemName"));
    }

    @Test
    public void anEmbeddedScenarioIsUsed() throws Exception {
        // The embedded JSON becomes the local scenario, so the BR lookup returns id 5 and color
        // red.
        sdk.user().useEmbeddedScenario(5L, "{\"id\":5,\"name\":\"scenario_5\",\"parameters\":{\"color\":\"red\"},\"events\":{}}");

        assertTrue(sdk.user().hasScenario());
        Scenario scenario = sdk.user().retrieveLocalScenario("BR").get();
        assertEquals(Long.valueOf(5), scenario.getScenarioId());
        assertEquals("red", scenario.getParameters().get("color"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> apiUserInfo() {
        return (Map<String, Object>) KiwiApiServer.user(userId).get("userInfo");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> apiPart(String part) {
        return (Map<String, Object>) KiwiApiServer.user(userId).get(part);
    }
}
