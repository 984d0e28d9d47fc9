/*
 * Static helpers shared across the app: asset lookup, toasts, system notifications, the camera
 * capture file location, a connectivity check and debug logging. It also holds the request codes
 * and notification ID used with startActivityForResult and NotificationManager. logDebug is the
 * logging gate called throughout these classes; messages reach the log only when the devel string
 * resource is non-empty.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class UtilsAndroid {

    // constants and static variables

    public static final String CAMERA_CAPTURE_FILE_NAME = "capture";
    public static final String LOG_TAG = "COWEBSERVANDROID";
    /**
     * A fixed ID, so each new notification replaces the previous one instead of stacking.
     */
    protected static final int NOTIFICATION_ID = 1;
    /**
     * Request codes tell the activity which started activity a result belongs to, so the two
     * values must stay distinct.
     */
    protected static final int REQUEST_CODE_FILEUPLOAD_INIT = 11;
    protected static final int REQUEST_CODE_SPLASH = 10;
    public static final int RESULT_CODE_EXIT = 1;

    // check if an asset exists

    public static boolean assetExists(Activity activity, String asset) {

        logDebug(activity, "UtilsAndroid: assetExists: asset: " + asset);

        // retrieve the app asset list

        List<String> asset_list = null;
        AssetManager assets = activity.getAssets();

        try {
            // Lists only the top level of the assets folder, so a name that includes a
            // subdirectory path never matches.
            asset_list = Arrays.asList(assets.list(""));
        } catch (IOException ex) {
            Log.e(UtilsAndroid.LOG_TAG, "UtilsAndroid: assetExists: " + ex.getMessage(), ex);
        }

        return asset_list.contains(asset);
    }

    // show toast

    public static void showToast(Context context, String message) {
        logDebug(context, "UtilsAndroid: showToast");
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // show notification

    public static void showNotification(Context context, String title, String message) {

        logDebug(context, "UtilsAndroid: showNotification");

        // get the notification manager

        NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // create the pending content intent

        Intent notification_intent = new Intent(context, AppBrowser.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing AppBrowser to the front and closes
        // activities above it, instead of starting a new instance.
        notification_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 0 with no flags means every notification shares one PendingIntent, and an
        // existing match is reused as it is.
        PendingIntent content_intent = PendingIntent.getActivity(context, 0, notification_intent, 0);

        // create the notification

        NotificationCompat.Builder builder =
          new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_launcher)
            .setTicker(title)
            .setContentTitle(context.getString(R.string.app_name))
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message))
            .setContentText(message);

        Uri alarm_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarm_sound);

        // The pattern alternates wait and vibrate durations in milliseconds, starting with a wait.
        if (context.getString(R.string.set_use_vibrate).length() > 0) {
            builder.setVibrate(new long[] {
              1000, 1000, 1000, 1000, 1000 });
        }

        // White light blinking 500 ms on and 500 ms off, on devices that support it.
        builder.setLights(Color.WHITE, 500, 500);
        builder.setContentIntent(content_intent);
        // Tapping the notification opens AppBrowser and removes the notification.
        builder.setAutoCancel(true);

        Notification notification = builder.build();

        // issue the notification

        notification_manager.notify(NOTIFICATION_ID, notification);
    }

    // get camera capture file uri

    public static Uri getAppCameraCaptureFileUri(Activity activity) {
        logDebug(activity, "UtilsAndroid: getNewCameraFileUri");

        File camera_dir;
        // When external storage is mounted, the photo goes to the public DCIM folder; otherwise it
        // goes to the app's private cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDebug(activity, "UtilsAndroid: getNewCameraFileUri: external storage present.");
            camera_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            logDebug(activity, "UtilsAndroid: getNewCameraFileUri: external storage present.");
            camera_dir = activity.getCacheDir();
        }

        if (!camera_dir.exists()) {
            camera_dir.mkdirs();
        }

        return Uri.fromFile(new File(camera_dir + File.separator + CAMERA_CAPTURE_FILE_NAME + ".jpg"));
    }

    // check if a network is connected

    public static boolean networkIsConnected(Context context) {

        logDebug(context, "UtilsAndroid: networkIsConnected");

        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        boolean result = ((network_info != null) && network_info.isConnectedOrConnecting());

        logDebug(context, "UtilsAndroid: networkIsConnected: result: " + result);

        return result;
    }

    // print a debug message to the log

    public static void logDebug(Context context, String msg) {
        if (context.getResources().getString(R.string.devel).length() > 0) {
            Log.d(UtilsAndroid.LOG_TAG, msg);
        }
    }
}
