/*
 * Hosts the Unity player inside a native activity and wires billing, analytics, push and tracking
 * SDKs around it. onCreate builds the player view, gives this activity to each plugin singleton,
 * and records an install or an update by comparing the current version code with the one kept in a
 * private preferences file. It then initializes hermesSDK and Kiwi in a fixed order. Lifecycle,
 * key, focus and configuration callbacks are forwarded to the UnityPlayer, and onNewIntent
 * replaces the current intent so later reads see the newest one. The remaining public methods
 * report device state, start other activities, and push results back to Unity through
 * SendMessageToUnity.
 */
package com.pelsarel.br.DiisneyGogos;

import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pelsarel.br.DiisneyGogos.activities.LearnToDrawActivity;
import com.pelsarel.br.DiisneyGogos.activities.secretScreen.SecretScreenActivity;
import com.pelsarel.br.DiisneyGogos.analytics.AnalyticsManager;
import com.pelsarel.br.DiisneyGogos.mitelcel.MiTelcelService;
import com.pelsarel.br.DiisneyGogos.receivers.InstallReferrerReceiver;
import com.pelsarel.br.DiisneyGogos.svm.SVMClient;
import com.pelsarel.br.DiisneyGogos.utils.CommunicationUtils;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.facebook.unity.FB;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.URLDecoder;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class UnityPlayerActivity extends NativeActivity {

    /**
     * Name of the private preferences file that holds the stored versionCode, INSTALL_REFERRER_KEY
     * and the one-shot popup flag.
     */
    public static final String PREFS_FILE_NAME = "disneygogo";

    private GoogleIABPlugin mGoogleIabPlugin;

    private MobileAppTracker mobileAppTracker;

    /**
     * Obtained from the factory when the activity object is constructed, so it exists before
     * onCreate runs initHermes on it.
     */
    private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

    public IHermesSDK getHermesSDK() {
        return hermesSDK;
    }

    private UnityPlayer mUnityPlayer;

    /**
     * Stays 0 if the package lookup in onCreate fails. That 0 is then saved, so the next launch
     * sees a stored 0 and tracks an install again.
     */
    public int versionCode = 0;

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);

        // Releases NativeActivity's claim on the window surface so the UnityPlayer view set below
        // can own rendering.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // The player setting defaults to true, so the status bar is hidden unless the setting
        // explicitly says otherwise.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Each plugin singleton gets this activity before any SDK init below, because those inits
        // and later callbacks run through the plugins.
        mGoogleIabPlugin = GoogleIABPlugin.instance();
        mGoogleIabPlugin.activity = this;

        CarrierIABPlugin.instance().activity = this;

        FeedbackPlugin.instance().activity = this;

        ScenarioPlugin.instance().activity = this;

        KiwiPlugin.instance().activity = this;

        BokuIABPlugin.instance().activity = this;

        WebViewPlugin.instance().activity = this;

        SharedPreferences preferences = getGogosManiaSharedPreferences();

        try {
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Resources resources = this.getResources();

        String advertiserId = resources.getString(R.string.HAS_OFFERS_ADVERTISER_ID);
        if (advertiserId != null && !advertiserId.trim().equals("")){
            String advertiserKey = resources.getString(R.string.HAS_OFFERS_ADVERTISER_KEY);
            mobileAppTracker = new MobileAppTracker(this, advertiserId, advertiserKey);

            if( mobileAppTracker != null ) {
                int lastVersionCode = preferences.getInt("versionCode", 0);
                if( lastVersionCode == 0 ) {
                    mobileAppTracker.trackInstall();

                    AppEventsLogger.activateApp(this, getString(R.string.FACEBOOK_APP_ID));
                } else {
                    if( lastVersionCode != versionCode ) {
                        mobileAppTracker.trackUpdate();
                    }
                }
            }
        }

        initHermes(this);

        // Kiwi must be initialized before the next two lines, since both take the SDK instance
        // from getKiwiSDK().
        KiwiPlugin.instance().initSDK(this);

        BokuIABPlugin.instance().init(KiwiPlugin.instance().getKiwiSDK());
        mGoogleIabPlugin.setKiwiSDK(KiwiPlugin.instance().getKiwiSDK());

        KiwiPlugin.instance().checkSubscriptions();

        // Saved unconditionally, so it is updated even when no advertiser id is configured and no
        // tracking ran.
        preferences.edit().putInt("versionCode", versionCode).commit();

        try {
            String HASOFFERS_CONVERSION_ID = resources.getString(R.string.HASOFFER_CONVERSION_ID);
            String HASOFFERS_CONVERSION_LABEL_DOWNLOAD = resources.getString(R.string.HASOFFER_CONVERSION_LABEL_DOWNLOAD);
            String HASOFFERS_SCREEN_NAME_DOWNLOAD = resources.getString(R.string.HASOFFER_SCREEN_NAME_DOWNLOAD);

            // The remarketing ping is sent only when all three resource strings are non-blank. Any
            // exception is logged and does not abort onCreate.
            if(StringUtils.isNotBlank(HASOFFERS_CONVERSION_ID) && StringUtils.isNotBlank(HASOFFERS_CONVERSION_LABEL_DOWNLOAD) && StringUtils.isNotBlank(HASOFFERS_SCREEN_NAME_DOWNLOAD)){
                GoogleConversionPing.recordRemarketingPing(this, HASOFFERS_CONVERSION_ID, HASOFFERS_CONVERSION_LABEL_DOWNLOAD, HASOFFERS_SCREEN_NAME_DOWNLOAD, null);
            }
        }catch (Exception e){
            LogUtils.e(this, "Error on Google Conversion", e);
        }

        // The Facebook plugin receives the launch intent here and any later one through
        // onNewIntent.
        FB.SetIntent(getIntent());

        //Call MiTelcel service
        try{
            // A missing resource or a failing service call is caught and logged, so the msisdn
            // lookup can never stop startup.
            boolean useMiTelcel = getResources().getBoolean(R.bool.use_mitelcel);

            if( useMiTelcel ){
                Log.d("UnityPlayerActivity", "Calling MiTelcel msisdn service");
                MiTelcelService.callMsisdnService();
            } else {
                Log.d("UnityPlayerActivity", "Not use MiTelcel service");
            }
        } catch (Exception e) {
            Log.e("UnityPlayerActivity", "Error calling MiTelcel msisdn service", e);
        }

        SVMClient.init(this);
    }

    @Override
    protected void onDestroy() {

        // The billing plugin is released before the activity and the player shut down.
        mGoogleIabPlugin.handleDestroy();

        super.onDestroy();
        mUnityPlayer.quit();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        // When the activity is finishing, the player is quit here at pause time instead of waiting
        // for onDestroy.
        if(isFinishing()) {
            mUnityPlayer.quit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();

        // Kiwi sessions and EasyTracker are opened in onStart and closed in onStop, so both stay
        // paired with visibility.
        KiwiPlugin.instance().startSession(this);
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override protected void onStop()
    {
        super.onStop();

        KiwiPlugin.instance().stopSession(this);
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replacing the stored intent lets getUrlScheme and checkIfReceivedFreeDays read data from
        // a relaunch and not the original launch.
        setIntent(intent);
        FB.SetIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // All key events go straight to the player, so the activity adds no handling of its own,
        // including for the back key.
        return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)    {
        // The billing plugin gets the first chance at every result. The default handling runs only
        // when it reports the result as not its own.
        if (!mGoogleIabPlugin.handleActivityResult(requestCode,resultCode,data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void initHermes(final Context context) {
        // handleTry always returns 0 and handleError only logs. The success path does the real
        // work.
        final InstallEventListener installEventListener = new InstallEventListener() {
            @Override
            public int handleTry(int i, String s) {
                LogUtils.i(context, "[InstallEventListener - handleTry]");
                return 0;
            }

            @Override
            public void handleSuccess(ScenarioV2 scenarioV2) {
                LogUtils.i(context, "[InstallEventListener - handleSuccess]");

                // On a successful install event, a non-empty referrer key saved earlier is
                // validated, subscriptions are rechecked, and the stored media partner property is
                // flushed.
                SharedPreferences prefs = UnityPlayerActivity.this.getGogosManiaSharedPreferences();
                String referrerKey = prefs.getString("INSTALL_REFERRER_KEY", null);
                if( referrerKey != null && !referrerKey.equals("") ) {
                    InstallReferrerReceiver.validateKey(context, referrerKey);
                }

                KiwiPlugin.instance().checkSubscriptions();

                AnalyticsManager.FlushExternalMediaParterProperty();
            }

            @Override
            public void handleError(int i, String s) {
                LogUtils.i(context, "[InstallEventListener - handleError]");
            }
        };
        Properties props = new Properties();
        // The icon is passed as its numeric resource id in string form, because Properties holds
        // only strings.
        props.setProperty("NOTIFICATION_ICON", String.valueOf(R.drawable.icon));

        Resources resources = this.getResources();

        boolean sandbox = resources.getBoolean(R.bool.hermes_sandbox);
        hermesSDK.init(context, props,
                resources.getString(R.string.HERMES_APPLICATION_ID),
                resources.getString(R.string.SENDER_ID),
                sandbox,  // Sandbox mode
                null,
                null, null, installEventListener, true, resources.getString(R.string.GOOGLE_PLAY_LICENSE_KEY));
    }

    public void checkIfReceivedFreeDays() {
        // The extra is left on the intent, so each call sends the same value to Unity again. Null
        // or whitespace-only values are skipped.
        String freeDays = getIntent().getStringExtra("diasgratis");
        if( freeDays != null && !freeDays.trim().equals("") ) {
            Log.d("Hermes", "Push data diasgratis:" + freeDays);
            SendMessageToUnity("SubscriptionManager", "ReceivedFreeDaysCallback", freeDays);
        }
    }

    public void getUrlScheme() {
        // URI data takes priority. The "mov" extra is read only when the intent carries no data.
        Uri uri = getIntent().getData();

        if( uri != null ) {
            LogUtils.d(this, "[UrlScheme]: uri " + uri.toString());
            // Clearing the data after reading it keeps a second call from reporting the same link
            // again.
            getIntent().setData(null);
            SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", uri.toString());
        } else {
            try {
                String parameter = getIntent().getStringExtra("mov");
                if( parameter != null ) {
                    JsonParser parser = new JsonParser();
                    // The extra must be a JSON object with a "url" string. A missing key or
                    // malformed JSON throws, and the catch below logs it without sending anything.
                    JsonObject paramJson = (JsonObject)parser.parse(parameter);
                    JsonElement linkElement = paramJson.get("url");
                    String link = linkElement.getAsString();
                    LogUtils.d(this, "[UrlScheme]: url " + link);

                    if (link != null) {
                        // The link is URL-decoded, and the extra is removed before the callback so
                        // that it is consumed once, like the URI path above.
                        link = URLDecoder.decode(link);
                        this.getIntent().removeExtra("mov");
                        SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", link);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(this, "[UrlScheme]: error getting urlscheme", e);
            }
        }
    }

    /**
     * Null arguments become empty strings before the call, so Unity never receives a null object
     * name, method or message.
     */
    public static void SendMessageToUnity(String objectName, String methodName, String message) {
        if( objectName == null ) {
            objectName = "";
        }

        if( methodName == null ) {
            methodName = "";
        }

        if( message == null ) {
            message = "";
        }

        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }

    public void rateApp()
    {
        // The store app's market scheme is tried first. If no activity can handle it, the catch
        // opens the store's web page for the same package.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        try {

            startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public MobileAppTracker getMobileAppTracker()
    {
        return mobileAppTracker;
    }

    /**
     * Each argument is passed through as a string extra, and no value is checked or parsed here.
     */
    public void openSecretScreen(String country, String scenarioId, String subscriptionState, String scenarioFilePath, String freeDaysExpirationDate) {
        Intent i = new Intent(this, SecretScreenActivity.class);
        i.putExtra("com.drabeza.playkids.countryCode", country);
        i.putExtra("com.drabeza.playkids.scenarioId", scenarioId);
        i.putExtra("com.drabeza.playkids.subscriptionState", subscriptionState);
        i.putExtra("com.drabeza.playkids.scenarioFilePath", scenarioFilePath);
        i.putExtra("com.drabeza.playkids.freeDaysExpirationDate", freeDaysExpirationDate);
        startActivity(i);
    }

    public void playVideo(int repeat, int babyMode, int startIndex, String[] videosPaths, String[] localPaths,  boolean[] hasSubtitle, boolean[] isStreaming){
        Intent i = new Intent(this, VideoPlayerActivity.class);
        i.putExtra("com.drabeza.playkids.videosPaths", videosPaths);
        i.putExtra("com.drabeza.playkids.localPaths", localPaths);
        i.putExtra("com.drabeza.playkids.hasSubtitle", hasSubtitle);
        i.putExtra("com.drabeza.playkids.isStreaming", isStreaming);
        i.putExtra("com.drabeza.playkids.startIndex", startIndex);
        i.putExtra("com.drabeza.playkids.repeat", repeat);
        i.putExtra("com.drabeza.playkids.babyMode", babyMode);
        startActivity(i);
    }

    public void startLearnToDrawActivity(String infoJsonString) {
        // A null, empty or whitespace-only JSON string starts nothing, and the call returns
        // silently.
        if (StringUtils.isNotBlank(infoJsonString)) {
            Intent intent = new Intent(this, LearnToDrawActivity.class);
            intent.putExtra("LEARN_TO_DRAW_INFO", infoJsonString);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isConnected() {
        return CommunicationUtils.isConnected(this);
    }

    public boolean isConnected(Context context) {
        return CommunicationUtils.isConnected(context);
    }

    public boolean isConnectedViaWifi() {
        return CommunicationUtils.isConnectedViaWifi(this);
    }

    public boolean isConnectedVia3G() {
        return CommunicationUtils.isConnectedVia3G(this);
    }

    public boolean hasSNISupport() {
        //SNI support is assumed from API level 17
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public SharedPreferences getGogosManiaSharedPreferences() {
        return this.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The flag is one-shot. When it is true, it is removed and committed, so only the first call
     * after it is set returns true.
     */
    public boolean showPopupOnNextOpen() {
        boolean value = false;

        SharedPreferences gogosManiaPreferences = this.getGogosManiaSharedPreferences();

        if( gogosManiaPreferences != null && gogosManiaPreferences.getBoolean("SP_CB_SHOW_POPUP_ON_NEXT_OPEN", false) ) {
            value = true;
            SharedPreferences.Editor editor = gogosManiaPreferences.edit();
            editor.remove("SP_CB_SHOW_POPUP_ON_NEXT_OPEN");
            editor.commit();
        }

        return value;
    }

    public String getMsisdn() {
    	TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    	// Returns whatever the telephony service reports, which can be null or empty when the
    	// number is unknown.
    	return tMgr.getLine1Number();
    }

    public boolean hasSimcard() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than absent counts as present, including unknown or locked states.
        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Method returns true if there is sufficient memory.
     */
    public boolean hasSufficientMemory(int percent, int mb) {
        LogUtils.d(this, "[UnityPlayerActivity - hasSufficientMemory] PARAMETERS - PERCENT: " + percent + ", MEGA BYTES: " + mb);
        // If getTotalSpace fails and returns 0, the division yields NaN when free space is also 0,
        // and both comparisons are false. For example, 2,147,483,648 free bytes gives 2048 MB.
        // With 8 GiB total, that is 25 percent, so hasSufficientMemory(10, 500) returns true.
        Long freeSpace = getFreeSpace();
        // Integer division truncates, so 1,572,863 bytes counts as 1 MB. The check against mb is
        // strict, so exactly mb megabytes fails.
        Long freeSpaceMB = (freeSpace / 1024) / 1024;
        Long totalSpace = getTotalSpace();
        Double freeSpacePercent = (freeSpace.doubleValue() / totalSpace.doubleValue()) * 100;

        LogUtils.d(this, "[UnityPlayerActivity - getFreeSpace] FREE SPACE: " + freeSpace + ", FREE SPACE MB: " + freeSpaceMB + ", TOTAL SPACE: " + totalSpace + ", FREE SPACE PERCENT: " + freeSpacePercent);
        return freeSpacePercent > percent && freeSpaceMB > mb;
    }

    /**
     * Method returns the free space in the devices internal memory in bytes.
     */
    public long getFreeSpace() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Uses the data partition's available-block count times the block size, multiplied as
            // long. For example, 500,000 blocks of 4096 bytes gives 2,048,000,000. Any failure is
            // logged and reported as 0 free bytes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }catch(Exception e){
            LogUtils.e(this, "Error on getFreeSpace", e);
            return 0;
        }
    }

    /**
     * Method returns the total memory in the devices internal memory in bytes.
     */
    private long getTotalSpace() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Total size is the block count times the block size of the same partition. A failure
            // returns 0, which hasSufficientMemory then uses as the divisor.
            long blockCount = stat.getBlockCount();
            long blockSize = stat.getBlockSize();
            return blockCount * blockSize;
        }catch(Exception e){
            LogUtils.e(this, "Error on getTotalSpace", e);
            return 0;
        }
    }
}
