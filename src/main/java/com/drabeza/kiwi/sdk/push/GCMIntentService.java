/*
 * Handles incoming GCM intents on the IntentService worker thread. onHandleIntent dispatches by
 * message type, and it always releases the wake lock taken by GCMBroadcastReceiver once a non-null
 * intent has been processed. For data messages, handleMessage logs a PUSH_RECEIVED event, picks a
 * PushAction from the push type extra, or from content fetched through the overridable
 * fetchExternalContent, and then shows a notification, ignores the message, or forwards it to the
 * app. PushAction maps the numeric type codes to actions. Unknown or unparsable codes fall back to
 * CREATE_NOTIFICATION.
 */
package com.drabeza.kiwi.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.push.model.PushDataKey;
import com.drabeza.kiwi.sdk.push.util.PushUtil;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends IntentService {

    public static final String TAG = "KIWI_SDK";
    /**
     * The package name plus "." plus this value forms the broadcast action fired when the user
     * taps a notification.
     */
    public static final String KIWI_PUSH_NOTIFICATION = "KIWI_PUSH_NOTIFICATION";
    public static final String REGISTRATION_ID_KEY_NAME = "registrationId";
    public static final String UUID_KEY_NAME = "uuid";

    /**
     * IntentService uses this name for its worker thread.
     */
    public GCMIntentService() {
        super(GCMIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This check runs before the try, so a null intent returns without reaching
        // completeWakefulIntent.
        if (intent == null) {
            KLog.e(this, TAG, "Intent is null on GCMIntentService. Nothing will be done.");
            return;
        }

        Bundle extras = intent.getExtras();

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Intents with no extras, and message types other than the three checked, are dropped
            // without any handler being called.
            if (extras != null && !extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    handleMessage(this, intent);
                }
                else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    onError(this, intent);
                }
                else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    onDeletedMessages(this, intent);
                }
            }
        }
        catch (Exception e) {
            // Any exception from a handler is logged here. The finally block still runs
            // afterwards.
            KLog.e(this, TAG, "FAILED to handle intent on GCMIntentService. message={0}", e.getMessage(), e);
        } finally {
            // Release the power lock
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    protected void handleMessage(Context context, Intent intent) {

        KLog.d(this, TAG, "Received message. Extras: {0}", intent.getExtras());

        PushAction pushAction = PushAction.CREATE_NOTIFICATION;
        // The PUSH_RECEIVED event is logged for every data message, before its action is known,
        // including messages that end up silent or invalid.
        EventManager.getInstance(context).logEvent(new Event().withEventType(EventType.PUSH_RECEIVED));

        //Check if push message was sent to external service and we have to retrieve the content from there
        if (intent.getStringExtra(PushDataKey.PUSH_CONTENT_ID.getValue()) != null){

            // When a content id is present, the type comes only from the fetched map. If that map
            // has no push type, the action stays CREATE_NOTIFICATION and no fetched values are
            // copied onto the intent.
            String pushMessageId = intent.getStringExtra(PushDataKey.PUSH_CONTENT_ID.getValue());

            KLog.d(this, TAG, "Will retrieve content of pushMessage from external push server. Id of the message: {0}", pushMessageId);
            Map<String, String> values = fetchExternalContent(pushMessageId);
            KLog.d(this, TAG, "Push content retrieved from external: {0}", values);

            if (values.get(PushDataKey.PUSH_TYPE.getValue()) != null){
                pushAction = PushAction.parseAction(values.get(PushDataKey.PUSH_TYPE.getValue()));
                putPushExtras(intent, values);
            }
        }
        else {
            // parseAction returns null for a missing or non-numeric type, or for an unknown code.
            pushAction = PushAction.parseAction(intent.getStringExtra(PushDataKey.PUSH_TYPE.getValue()));
        }

        // A null action from any path falls back to a notification. For example, "7" or "abc"
        // creates a notification, while "-1" parses to INVALID and reaches the default branch,
        // which only logs a warning.
        if (pushAction == null) {
            pushAction = PushAction.CREATE_NOTIFICATION;
        }

        KLog.d(this, TAG, "Action to perform: {0}", pushAction);

        switch (pushAction) {
            case CREATE_NOTIFICATION:
                createNotification(context, intent);
                break;
            case SDK_SILENT:
                KLog.d(this, TAG, "Kiwi silent notification.");
                break;
            case APP_SILENT:
                KLog.d(PushUtil.class, TAG, "App silent notification received - it will be handled by app.");
                // The original intent, with any fetched extras already merged in, is handed to
                // PushUtil for the app to process.
                PushUtil.dispatchToApp(context, intent);
                break;
            default:
                KLog.w(this, TAG, "Action {0} will not be handled.", pushAction);
                break;
        }
    }

    /**
     * With this base version the returned map is empty, so handleMessage finds no push type and
     * keeps CREATE_NOTIFICATION. A subclass supplies key/value pairs that then become intent
     * extras.
     */
    protected Map<String, String> fetchExternalContent(String pushMessageId) {
        //This method must be implemented by the integrated app
        //Method executed if content has to be fetched from external push server
        return new HashMap<>();
    }

    protected void onDeletedMessages(Context context, Intent intent) {
    	KLog.i(this, TAG, "Received deleted messages notification.");
    }

    public void onError(Context context, Intent intent) {
    	KLog.i(this, TAG, "Received error: {0}", intent);
    }

    /**
     * The small icon is the application's icon, or the system alert icon when the application info
     * is missing or its icon id is 0. Title (alert) and message are required, while the ticker may
     * be null. Every exception is caught and logged, so a failed notification never reaches
     * handleMessage.
     */
    private static void createNotification(Context context, Intent intent) {
        try {
            int drawableId = android.R.drawable.ic_dialog_alert;
            ApplicationInfo ai = context.getApplicationInfo();

            if (ai != null) {
                int icon = ai.icon;

                if (icon != 0) {
                    drawableId = icon;
                }
            }

            String alert = intent.getStringExtra(PushDataKey.NOTIFICATION_ALERT.getValue());
            String message = intent.getStringExtra(PushDataKey.NOTIFICATION_MESSAGE.getValue());
            String ticker = intent.getStringExtra(PushDataKey.NOTIFICATION_TICKER.getValue());

            if (message != null && alert != null) {
                // Create notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setAutoCancel(true);
                builder.setUsesChronometer(false);
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                builder.setTicker(ticker);
                builder.setContentTitle(alert);
                builder.setContentText(message);
                builder.setSmallIcon(drawableId);

                // For package "app.demo" the action becomes "app.demo.KIWI_PUSH_NOTIFICATION", and
                // all of the push extras are copied onto it.
                String intentAction = context.getPackageName() + "." + KIWI_PUSH_NOTIFICATION;
                Intent notificationIntent = new Intent(intentAction);
                notificationIntent.putExtras(intent.getExtras());
                KLog.d(GCMIntentService.class, TAG, "About to create notification with following parameters: ticker={0}, " +
                        "title={1}, message={2}, intentAction={3}, extras: {4}", ticker, alert, message, intentAction, notificationIntent.getExtras());
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent whose
                // extras are replaced each time. Notification id 0 means each new push replaces
                // the notification already shown.
                builder.setContentIntent(PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, builder.build());
            } else {
                KLog.e(GCMIntentService.class, TAG, "Cannot create notification. Missing mandatory parameters message or alert(title).");
            }
        } catch (Exception e) {
            KLog.e(GCMIntentService.class, TAG, "Exception occurred on GCM Intent Service. message: {0}", e.getMessage(), e);
        }
    }

    /**
     * Fetched values are added as extras and overwrite any existing extra with the same key.
     */
    private void putPushExtras(Intent intent, Map<String, String> pushValues) {
        for (String key : pushValues.keySet()){
            intent.putExtra(key, pushValues.get(key));
        }
    }

    /**
     * Each action carries the numeric code expected in the push type field: 0 creates a
     * notification, 1 is silent for the SDK, 2 is dispatched to the app, and -1 is INVALID.
     */
    public static enum PushAction {

        CREATE_NOTIFICATION(0),
        SDK_SILENT(1),
        APP_SILENT(2),
        INVALID(-1);

        Integer code;

        PushAction(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * A null or non-numeric value makes Integer.parseInt throw. The exception is logged and
         * null is returned, as it is for a numeric code with no matching action.
         */
        public static PushAction parseAction(String value) {

            PushAction pushAction = null;

            try {
                pushAction = PushAction.fromCode(Integer.parseInt(value));
            }
            catch (Exception e) {
                KLog.e(GCMIntentService.class, TAG, "Error while trying to convert actionType: {0} to integer", value);
            }

            return pushAction;
        }

        /**
         * This is a linear scan over the constants using Integer.equals, and it returns null when
         * no code matches.
         */
        public static PushAction fromCode(Integer code) {

            for (PushAction action : PushAction.values()) {
                if (action.getCode().equals(code)) {
                    return action;
                }
            }

            return null;
        }

    }

}
