/*
 * Handles a push intent handed over by SysGcmBroadcastReceiver, on the IntentService worker
 * thread. Send-error and deleted messages are only logged, while a normal message waits 15 seconds
 * and may then become a system notification. A notification is shown only when both the gcm_title
 * and gcm_message extras are present, and either the stored app_is_active flag is false or
 * gcm_also_if_not_active is non-empty. The method ends with completeWakefulIntent, which releases
 * the wake lock taken by the receiver.
 */
package com.zennora.android.aggiustami2882;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class SysGcmMessageHandler extends IntentService {

    public SysGcmMessageHandler() {
        super("SysGcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This method is automatically called on receiving push messages
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Get GoogleCloudMessaging instance
        GoogleCloudMessaging google_cloud_messaging = GoogleCloudMessaging.getInstance(this);

        // getMessageType tells send errors, deletions and ordinary messages apart; the branches
        // below compare against those three constants and do nothing for any other type.
        String message_type = google_cloud_messaging.getMessageType(intent);

        UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: message type: " + message_type);

        // Process received push content
        if (!extras.isEmpty()) {
            if (message_type.equals(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)) {
                UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: send error: " + extras.toString());

            } else if (message_type.equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED)) {
                UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: deleted: " + extras.toString());

            } else if (message_type.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {

                // Wait three times five seconds before handling the message
                for (int i = 0; i < 3; i++) {
                    try {
                        // Three sleeps of 5000 ms give 15 seconds in total. An interruption only
                        // logs and moves on to the next sleep, so the wait can end early but the
                        // message is still handled.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Log.e(UtilsAndroid.LOG_TAG, "SysFileUploader: onHandleIntent: " + e.getMessage(), e);
                    }
                }

                // We get this content using keys from notification action - extras
                String title = extras.getString("gcm_title");
                String message = extras.getString("gcm_message");

                // This assure me that title and message are not null
                if (title != null && message != null) {

                    UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: title: " + title);

                    UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: message: " + message);

                    // Get whether the app is currently active
                    boolean app_is_active = UtilsSharedPreferences.getBoolean(getApplicationContext(), "app_is_active", false);

                    // For example, app_is_active true with an empty gcm_also_if_not_active gives
                    // false || false, so the notification is dropped; any non-empty value for that
                    // resource shows it regardless of the flag.
                    if (!app_is_active || getApplicationContext().getString(R.string.gcm_also_if_not_active).length() > 0) {

                        UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: conditions are met, showing notification");

                        // Show notification to user
                        UtilsAndroid.showNotification(getApplicationContext(), title, message);

                    } else {

                        UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: conditions not met, discarding notification");

                    }

                } else {
                    UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: title or message is empty.");
                }

            }

        } else {
            UtilsAndroid.logDebug(getApplicationContext(), "SysGcmMessageHandler: onHandleIntent: extras is empty.");
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        SysGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
