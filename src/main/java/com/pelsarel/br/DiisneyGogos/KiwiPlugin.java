/*
 * Wraps one lazily built SDK instance for a Unity host activity. It forwards analytics events,
 * subscription register, restore and sync, promocode checks, feedback, country lookup and scenario
 * access to the SDK. Results of the asynchronous SDK calls reach the game through
 * UnityPlayerActivity.SendMessageToUnity, addressed to named game objects such as KiwiManager and
 * SubscriptionManager. initSDK must run before the other calls, and the activity field must be
 * assigned before any method that logs, reads resources or preferences, or looks up accounts.
 * checkSubscriptions runs on its own thread and caches a subscription expiry day in the activity's
 * shared preferences so that it can skip later fetches.
 */
package com.pelsarel.br.DiisneyGogos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pelsarel.br.DiisneyGogos.enums.Product;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.crashlytics.android.Crashlytics;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Geolocation;
import com.drabeza.kiwi.sdk.api.model.PromocodeValidateListener;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.api.model.SyncSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.UnregisteredSubscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

public class KiwiPlugin
{
    /**
     * Key in the activity's shared preferences where checkSubscriptions stores the chosen
     * subscription's expiry day as yyyy-MM-dd; it is read back to decide whether a fetch can be
     * skipped.
     */
    private static final String PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE = "PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE";

    /**
     * Returns null until initSDK has built the SDK.
     */
    public KiwiSDK       getKiwiSDK()       { return mKiwiSDK;    }
    /**
     * Host activity assigned from outside; it supplies the logging context, the account lookup,
     * resources, strings and shared preferences used throughout the class.
     */
    public UnityPlayerActivity activity;
    private KiwiSDK mKiwiSDK = null;
    /**
     * The single shared object returned by instance().
     */
    private static KiwiPlugin instance;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static KiwiPlugin instance()
    {
        if (instance == null)
            instance = new KiwiPlugin();

        return instance;
    }


    /**
     * Builds the SDK only once; later calls keep the first instance, so a context passed on a
     * later call is ignored.
     */
    public void initSDK(Context context)
    {
        if (mKiwiSDK == null)
        {
            mKiwiSDK = KiwiSDKBuilder.create().withContext(context).build();
            Log.d("GOGO", "Kiwi init");
        }
    }

    /**
     * Session start and stop are forwarded only when the SDK exists, so calling them before
     * initSDK does nothing.
     */
    public void startSession(Activity activity)
    {
        if (mKiwiSDK != null)
            mKiwiSDK.analytics().startSession(activity);
    }

    public void stopSession(Activity activity)
    {
        if (mKiwiSDK != null)
            mKiwiSDK.analytics().stopSession(activity);
    }

    /**
     * Tracks an event whose payload holds exactly one key/value pair.
     */
    public void logEvent(String event, String parameterId, String parameterValue)
    {
        if (mKiwiSDK != null)
            mKiwiSDK.analytics().track(Event.create(event).addToPayload(parameterId, parameterValue));
    }

    /**
     * parameterValue is a flat array of alternating keys and values. For example,
     * {"level","3","mode","easy"} adds level=3 and mode=easy. With an odd length, the read at i +
     * 1 throws; the catch then logs the error and the event is never tracked. A null array ends in
     * the same catch.
     */
    public void logEvent(final String eventId, final String[] parameterValue)
    {
        if (mKiwiSDK != null) {
            try {
                final Event newEvent = Event.create(eventId);
                for (int i = 0; i < parameterValue.length; i += 2) {
                    newEvent.addToPayload(parameterValue[i], parameterValue[i + 1]);
                }
                mKiwiSDK.analytics().track(newEvent);
            } catch (Exception e) {
                LogUtils.e(activity, "[KiwiPlugin] logEvent (" + eventId + ") error", e);
            }
        }
    }

    /**
     * Tracks an event whose payload holds every entry of the map. A blank event id or a null map
     * skips tracking entirely, while an empty map tracks an event with no payload.
     */
    public void logEvent(final String eventId, final HashMap<String,String> map)
    {
        if (mKiwiSDK != null && StringUtils.isNotBlank(eventId) && map != null) {
            try {
                final Event newEvent = Event.create(eventId);
                for (String key : map.keySet()) {
                    newEvent.addToPayload(key, map.get(key));
                }
                mKiwiSDK.analytics().track(newEvent);
            } catch (Exception e) {
                LogUtils.e(activity, "[KiwiPlugin] logEvent (" + eventId + ") error", e);
            }
        }
    }

    /**
     * Returns the MD5 hex of the name of the first account of type com.google, or an empty string
     * when there is no such account. registerSubscription and restoreSubscription use the result
     * as the transaction id, so only the hash leaves this method.
     */
    private String getGoogleAccountEmail()
    {
        String gmail = "";
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0)
        {
            gmail = accounts[0].name;
            gmail = MD5(gmail);
        }
        return gmail;
    }

    /**
     * Blocks the calling thread on the SDK future until local user information is available.
     * Returns null when the SDK is missing or when the lookup throws.
     */
    public String getUserId()
    {
        String userId = null;

        if (mKiwiSDK != null) {
            try {
                Future<UserInfo> userInfoFuture = mKiwiSDK.user().retrieveLocalInformation();
                userId = userInfoFuture.get().getUserId();
            }
            catch (Exception e) {
                LogUtils.e(activity, "[KiwiPlugin] getUserId error.", e);
            }
        }

        return userId;
    }

    /**
     * Performs the same blocking lookup as getUserId but returns the install id, and is null under
     * the same conditions.
     */
    public String getAppInstallId()
    {
        String appInstallId = null;

        if (mKiwiSDK != null) {
            try {
                Future<UserInfo> userInfoFuture = mKiwiSDK.user().retrieveLocalInformation();
                appInstallId = userInfoFuture.get().getAppInstallId();
            }
            catch (Exception e) {
                LogUtils.e(activity, "[KiwiPlugin] getAppInstallId error.", e);
            }
        }

        return appInstallId;
    }

    /**
     * Hashes the UTF-8 bytes of text with MD5 and writes each of the 16 digest bytes as two
     * uppercase hex digits, giving a 32-character string. If the algorithm or the encoding is
     * unavailable, it returns an empty string. A null text throws a NullPointerException, which is
     * not caught here.
     */
    public String MD5(String text)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes("UTF-8"));

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Masking with 0xFF turns a negative byte into its unsigned value before
                // formatting, so -1 prints as "FF" and 10 prints as "0A".
                hexString.append(String.format("%02X", 0xFF & array[i]));

            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    /**
     * Registers an auto-renewable subscription for sku with empty receipt data and the hashed
     * account name as the transaction id. Each listener outcome is forwarded to the KiwiManager
     * game object. Outcomes that carry a subscription send the sku and the external transaction id
     * joined by an underscore, for example "monthly_abc".
     */
    public void registerSubscription(String sku)
    {
        RegisterSubscriptionCommand c = new RegisterSubscriptionCommand()
                .withReceiptData("")
                .withSku(sku)
                .withSubscriptionPlatform(SubscriptionPlatform.MOZCA_FORTUMO)
                .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE)
                .withTransactionId(getGoogleAccountEmail());

        mKiwiSDK.subscription().register(c, new RegisterSubscriptionListener()
        {
            @Override
            public void onRestoredSubscription(Subscription s)
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RegisterOnRestoredSubscription", s.getSku() + "_" + s.getExternalTransactionId());
            }

            @Override
            public void onRegisteredSubscription(Subscription s)
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RegisterOnRegisteredSubscription", s.getSku() + "_" + s.getExternalTransactionId());
            }

            @Override
            public void onInvalidSubscription(Subscription s)
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RegisterOnInvalidSubscription", s.getSku() + "_" + s.getExternalTransactionId());
            }

            @Override
            public void onProcessingSubscription()
            {
                // This outcome carries no subscription, so the payload is an empty string.
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RegisterOnProcessingSubscription", "");
            }

            @Override
            public void onError()
            {
                // Sends the same message name as onProcessingSubscription, so the game receives
                // identical messages for both outcomes; this path also reports a newly built
                // exception to Crashlytics.
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RegisterOnProcessingSubscription", "");
                Exception e = new Exception("[KiwiPlugin] register error.");
                Crashlytics.logException(e);
            }
        });

    }

    /**
     * Starts a sync for each locally stored subscription. The outcomes are only logged and nothing
     * is sent to the game. Each sync has its own listener, so callbacks may arrive in any order.
     */
    public void synSubscription()
    {
        LogUtils.d(activity, "synSubscription");
        Set<Subscription> subscriptions = mKiwiSDK.subscription().getLocalSubscriptions();

        if (subscriptions != null)
        {
            for (Subscription subscription : subscriptions)
            {
                mKiwiSDK.subscription().syncSubscription(subscription, new SyncSubscriptionListener(){
                    @Override
                    public void onSuccess(Subscription syncedSubscription)
                    {
                        LogUtils.d(activity, "Success, subscription: " + syncedSubscription);
                    }

                    @Override
                    public void onNetworkUnavailable()
                    {
                        LogUtils.d(activity, "onNetworkUnavailable");
                    }

                    @Override
                    public void onError()
                    {
                        LogUtils.d(activity, "onError");
                    }
                });
            }
        }
    }

    /**
     * Picks the better of a candidate and the current best. With no current best, the candidate
     * wins. An expired or cancelled best loses to an active or trial candidate, and the reverse
     * keeps the best. Otherwise the later expiry wins. For example, two ACTIVE items expiring at
     * 100 and 200 resolve to the one expiring at 200.
     */
    public Subscription getCorrectSubscription(Subscription newItem, Subscription correctOne){

        if (correctOne == null)
        {
            return newItem;
        }

        // An active or trial subscription wins over an expired or cancelled one
        if ((correctOne.getSubscriptionStatus() == SubscriptionStatus.EXPIRED ||
                correctOne.getSubscriptionStatus() == SubscriptionStatus.CANCELLED) &&
            (newItem.getSubscriptionStatus() == SubscriptionStatus.ACTIVE ||
                newItem.getSubscriptionStatus() == SubscriptionStatus.TRIAL))
        {
            return newItem;
        }

        if ((newItem.getSubscriptionStatus() == SubscriptionStatus.EXPIRED ||
             newItem.getSubscriptionStatus() == SubscriptionStatus.CANCELLED) &&
            (correctOne.getSubscriptionStatus() == SubscriptionStatus.ACTIVE ||
             correctOne.getSubscriptionStatus() == SubscriptionStatus.TRIAL))
        {
            return correctOne;
        }

        // Equal expiry times go to newItem, so among ties the last subscription folded in wins.
        return newItem.getExpiresAt() >= correctOne.getExpiresAt() ? newItem : correctOne;
    }

    /**
     * Runs on a new thread because it sleeps and blocks on futures. On the fetch path it ends by
     * sending OnCheckSubscriptionsSucceeded or OnCheckSubscriptionsFailed to KiwiManager. It sends
     * nothing when the user never becomes installed, when user info is null, when the cached day
     * is still ahead, or when an exception reaches the outer catch.
     */
    public void checkSubscriptions()
    {
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                LogUtils.i(activity, "[KiwiPlugin] checkSubscriptions");

                // Polls the installed flag once per second, at most 25 times, so the wait is about
                // 25 seconds; an interrupted sleep still counts as one tick.
                long countTime = 0L;
                long limitSecond = 25L;

                while (!mKiwiSDK.user().isInstalled() && countTime < limitSecond) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {}
                    countTime++;
                }
                // Checks the flag again because the loop can also end by timeout.
                if (!mKiwiSDK.user().isInstalled()) {
                    LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - user NOT installed");
                } else {
                    LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - user IS installed");
                    try {
                        Future<UserInfo> userInfoFuture = mKiwiSDK.user().retrieveLocalInformation();
                        final UserInfo userInfo = userInfoFuture.get();
                        if (userInfo != null) {
                            // Two resource flags control the check. The first discards the cached
                            // expiry day, which forces a fetch. The second stops expired or
                            // cancelled subscriptions from granting access in the PLAY_KIDS branch
                            // below.
                            boolean alwaysFetchSubscriptions = activity.getResources().getBoolean(R.bool.kiwi_always_fetch_subscriptions);
                            boolean ignoreCancelledSubscriptions = activity.getResources().getBoolean(R.bool.kiwi_ignore_cancelled_subscriptions);
                            if (alwaysFetchSubscriptions) {
                                LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - alwaysFetchSubscriptions (ENABLED)");
                            }
                            if (ignoreCancelledSubscriptions) {
                                LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - ignoreCancelledSubscriptions (ENABLED)");
                            }

                            // Today truncated to local midnight, so every comparison below works
                            // in whole days.
                            Calendar dateToday = Calendar.getInstance();
                            dateToday.set(Calendar.HOUR_OF_DAY, 0);
                            dateToday.set(Calendar.MINUTE, 0);
                            dateToday.set(Calendar.SECOND, 0);
                            dateToday.set(Calendar.MILLISECOND, 0);

                            String dateStr = activity.getGogosManiaSharedPreferences().getString(PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE, null);
                            if (alwaysFetchSubscriptions) {
                                dateStr = null;
                            }
                            // Starts as the current time and is truncated to midnight only when a
                            // cached day was parsed. The fetch callback later reuses the same
                            // object to hold the chosen subscription's expiry day.
                            Calendar date = Calendar.getInstance();
                            if (dateStr != null) {
                                date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateStr));
                                date.set(Calendar.HOUR_OF_DAY, 0);
                                date.set(Calendar.MINUTE, 0);
                                date.set(Calendar.SECOND, 0);
                                date.set(Calendar.MILLISECOND, 0);
                            }
                            // Skips the whole check only for the PLAY_KIDS product when the cached
                            // day is strictly after today. A cached tomorrow skips and sends
                            // nothing to the game; a cached today falls through to a fetch.
                            if (Product.PLAY_KIDS.name().equals(activity.getString(R.string.PRODUCT)) && dateStr != null && date.compareTo(dateToday) > 0) {
                                LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - not expired date");
                            } else {
                                String skuprefix = activity.getResources().getString(R.string.SKU_PREFIX);
                                // Unregistered purchases are checked first. The first one whose
                                // sku contains the prefix is reported at once, with no fetch. A
                                // null set fails in the loop below and ends in the outer catch,
                                // which only logs.
                                final Set<UnregisteredSubscription> unregisteredSubscriptions = mKiwiSDK.subscription().getUnregisteredSubscriptions();
                                if (unregisteredSubscriptions != null) {
                                    LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - unregisteredSubscriptions: " + unregisteredSubscriptions);
                                }
                                UnregisteredSubscription correctUnregisteredItem = null;
                                for (UnregisteredSubscription item : unregisteredSubscriptions) {
                                    LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - Unregistered: " + item.getSku());
                                    if (item.getSku().contains(skuprefix)) {
                                        correctUnregisteredItem = item;
                                        break;
                                    }
                                }
                                if (correctUnregisteredItem != null) {
                                    UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnCheckSubscriptionsSucceeded", correctUnregisteredItem.getSku());
                                } else {
                                    // The fetch is asynchronous, so its callback runs after this
                                    // thread's run method has returned. The callback uses date,
                                    // dateToday, skuprefix and ignoreCancelledSubscriptions as
                                    // captured here.
                                    mKiwiSDK.subscription().fetchSubscriptions(new FetchSubscriptionsListener() {

                                        @Override
                                        public void onSuccess(Set<Subscription> registeredSubscriptions) {
                                            LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - onSuccess");

                                            // Folds every matching subscription through
                                            // getCorrectSubscription, so correctRegisteredItem
                                            // ends as the best match.
                                            Subscription correctRegisteredItem = null;
                                            for (Subscription item : registeredSubscriptions) {
                                                LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - Registered " + item.getSku());
                                                if (item.getSku().contains(skuprefix)) {
                                                    correctRegisteredItem = getCorrectSubscription(item, correctRegisteredItem);
                                                }
                                            }

                                            if (correctRegisteredItem == null) {
                                                // An empty sku tells the game that no matching
                                                // subscription was found.
                                                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnCheckSubscriptionsSucceeded", "");
                                            } else {
                                                LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions: " + correctRegisteredItem.toString());
                                                String sku = "";
                                                // expiresAt is in seconds and is multiplied by 1000
                                                // to get milliseconds, then truncated to midnight,
                                                // so an expiry at any hour counts for its whole day.
                                                date.setTimeInMillis(correctRegisteredItem.getExpiresAt() * 1000L);
                                                date.set(Calendar.HOUR_OF_DAY, 0);
                                                date.set(Calendar.MINUTE, 0);
                                                date.set(Calendar.SECOND, 0);
                                                date.set(Calendar.MILLISECOND, 0);

                                                // An ACTIVE or TRIAL subscription reports its sku
                                                // whatever its expiry day.
                                                if (correctRegisteredItem.getSubscriptionStatus() == SubscriptionStatus.ACTIVE || correctRegisteredItem.getSubscriptionStatus() == SubscriptionStatus.TRIAL) {
                                                    LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - User subscribed - SubscriptionStatus: " + correctRegisteredItem.getSubscriptionStatus());
                                                    sku = correctRegisteredItem.getSku();

                                                }
                                                else if (correctRegisteredItem.getSubscriptionStatus() == SubscriptionStatus.EXPIRED || correctRegisteredItem.getSubscriptionStatus() == SubscriptionStatus.CANCELLED) {
                                                    // PLAYKIDS
                                                    if (Product.PLAY_KIDS.name().equals(activity.getString(R.string.PRODUCT))) {
                                                        // For PLAY_KIDS, an expired or cancelled
                                                        // subscription still reports its sku while its
                                                        // expiry day is today or later and the ignore flag
                                                        // is off. Other products leave sku empty.
                                                        LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - User subscribed - SubscriptionStatus: " + correctRegisteredItem.getSubscriptionStatus());
                                                        if (date.compareTo(dateToday) >= 0 && !ignoreCancelledSubscriptions) {
                                                            sku = correctRegisteredItem.getSku();
                                                        }
                                                    }
                                                }

                                                // Update carrier expiration date
                                                activity.getGogosManiaSharedPreferences().edit().putString(PREFS_SUBSCRIPTION_CARRIER_EXPIRATION_DATE, new SimpleDateFormat("yyyy-MM-dd").format(date.getTime())).commit();

                                                // The expiry day is stored before this message
                                                // whenever a match exists, even when sku is empty. A
                                                // later PLAY_KIDS check therefore skips fetching
                                                // while that stored day is still after today.
                                                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnCheckSubscriptionsSucceeded", sku);
                                            }
                                        }

                                        // A fetch failure sends OnCheckSubscriptionsFailed and
                                        // leaves the cached day unchanged.
                                        @Override
                                        public void onError() {
                                            LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - onError");
                                            UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnCheckSubscriptionsFailed", "");
                                        }
                                    });
                                }
                            }
                        } else {
                            LogUtils.DebugLog("[KiwiPlugin] checkSubscriptions - userInfo == null");
                        }
                    } catch (Exception e) {
                        LogUtils.e(activity, "[KiwiPlugin] checkSubscriptions - Error on checkSubscriptions", e);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Builds the same fields as registerSubscription but in a RestoreSubscriptionCommand, passes
     * it to the same register call, and forwards outcomes under Restore-prefixed message names.
     */
    public void restoreSubscription(String sku)
    {
        RestoreSubscriptionCommand c = new RestoreSubscriptionCommand()
            .withReceiptData("")
            .withSku(sku)
            .withSubscriptionPlatform(SubscriptionPlatform.MOZCA_FORTUMO)
            .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE)
            .withTransactionId(getGoogleAccountEmail());

        mKiwiSDK.subscription().register(c, new RestoreSubscriptionListener() {

            @Override
            public void onRestoredSubscription(Subscription s)
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RestoreOnRestoredSubscription", s.getSku() + "_" + s.getExternalTransactionId());
            }

            @Override
            public void onRegisteredSubscription(Subscription s)
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RestoreOnRegisteredSubscription", s.getSku() + "_" + s.getExternalTransactionId());
            }

            @Override
            public void onProcessingSubscription()
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RestoreOnProcessingSubscription", "");
            }

            @Override
            public void onInvalidSubscription(Subscription s)
            {
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RestoreOnInvalidSubscription", s.getSku() + "_" + s.getExternalTransactionId());
            }

            @Override
            public void onError()
            {
                // Like the register error path, this sends the processing message name and reports
                // a newly built exception to Crashlytics.
                UnityPlayerActivity.SendMessageToUnity("KiwiManager", "RestoreOnProcessingSubscription", "");
                Exception e = new Exception("[KiwiPlugin] restore error.");
                Crashlytics.logException(e);
            }
        });
    }

    /**
     * On success the server response string goes to SubscriptionManager. An invalid code, a
     * listener error or a thrown exception sends a null payload instead; the catch also covers the
     * case where the SDK was never built.
     */
    public void validatePromocode(final String promocode)
    {
        try {
            mKiwiSDK.promocode().validate(promocode, new PromocodeValidateListener() {
                         @Override
                         public void onSuccess(String response) {
                             LogUtils.DebugLog("[KiwiPlugin] Promocode Validation Response: " + response);
                             UnityPlayerActivity.SendMessageToUnity("SubscriptionManager", "PromocodeValidationCallback", response);
                         }

                         @Override
                         public void onInvalid() {
                             LogUtils.DebugLog("[KiwiPlugin] Promocode Validation - InvalidPromocode: " + promocode);

                             UnityPlayerActivity.SendMessageToUnity("SubscriptionManager", "PromocodeValidationCallback", null);
                         }

                         @Override
                         public void onError() {
                             LogUtils.DebugLog("[KiwiPlugin] Promocode Validation - Error: " + promocode);
                             UnityPlayerActivity.SendMessageToUnity("SubscriptionManager", "PromocodeValidationCallback", null);
                         }
                     }
            );
        }catch(Exception e){
            LogUtils.e(activity, "[KiwiPlugin] Promocode Validation - InvalidParameterException", e);
            UnityPlayerActivity.SendMessageToUnity("SubscriptionManager", "PromocodeValidationCallback", null);
        }
    }

    /**
     * Builds feedback marked as needing no response and hands it to the SDK for tracking; no
     * result is reported back to the game.
     */
    public void sendFeedback(final int like, final int recommend, final String email, final String comment, final String extraInfo)
    {
        Feedback feedback = new Feedback();
        feedback.setComment(comment);
        feedback.setLike(like);
        feedback.setExtraInfo(extraInfo);
        feedback.setEmail(email);
        feedback.setRecommend(recommend);
        feedback.setNeedResponse(false);
        mKiwiSDK.feedback().track(feedback);
    }

    /**
     * Looks up the current country asynchronously. Success sends the country code to KiwiManager.
     * A listener error or a thrown exception sends OnGetCountryError with an empty payload.
     */
    public void getCountry() {
        try
        {
            mKiwiSDK.services().discoverCurrentCountry(new DiscoverGeolocationListener()
            {
                @Override
                public void onSuccess(Geolocation geolocation, String extra)
                {
                    final String countryCode = geolocation.getCountryCode();
                    LogUtils.DebugLog("[KiwiPlugin] getCountry success: " + countryCode);
                    UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnGetCountrySuccess", countryCode);
                }

                @Override
                public void onError() {
                    LogUtils.DebugLog("[KiwiPlugin] getCountry error");
                    UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnGetCountryError", "");
                }
            });
        }
        catch (Exception e1)
        {
            LogUtils.DebugLog("[KiwiPlugin] getCountry exception");
            UnityPlayerActivity.SendMessageToUnity("KiwiManager", "OnGetCountryError", "");
        }
    }

    /**
     * Blocks on the future for the locally stored scenario of the given country. Returns null when
     * the user has no scenario or when any step throws.
     */
    public Scenario getScenario(String country)
    {
        Scenario s = null;
        try
        {
            if (mKiwiSDK.user().hasScenario())
            {
                s = mKiwiSDK.user().retrieveLocalScenario(country).get();
            }
        }
        catch(Exception e)
        {
            LogUtils.DebugLog("[KiwiPlugin] getScenario error");
        }
        return s;
    }

    /**
     * Hands the SDK a scenario built from the given id and JSON text; the SDK must already exist.
     */
    public void setScenario(Long id, String jsonData)
    {
        LogUtils.DebugLog("[KiwiPlugin] setScenario " + id);
        mKiwiSDK.user().useEmbeddedScenario(id, jsonData);
    }

    public void restoreSubscription(){

        RestoreSubscriptionCommand c = new RestoreSubscriptionCommand();

    }
}
