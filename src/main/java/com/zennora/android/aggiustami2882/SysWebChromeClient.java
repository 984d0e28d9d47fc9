/*
 * Acts as the web view's Chrome client: it grants geolocation to any origin that asks and copies
 * JavaScript console output to the Android log under LOG_TAG, at a matching priority.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public class SysWebChromeClient extends WebChromeClient {

    // private data

    private Activity mActivity;

    // initialize

    public SysWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    // override geolocation permission prompt

    public void onGeolocationPermissionsShowPrompt(String origin,
        GeolocationPermissions.Callback callback) {
        UtilsAndroid.logDebug(mActivity, "SysWebChromeClient: onGeolocationPermissionsShowPrompt");
        // Allows the request without retaining it, so the callback fires again on later requests.
        callback.invoke(origin, true, false);
    }

    // show javascript console messages

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ":" + consoleMessage.message();

        // TIP maps to info, LOG and DEBUG map to debug, and any other level is dropped. Example
        // text: app.js:12:ready.
        switch (consoleMessage.messageLevel()) {
        case TIP:
            Log.i(UtilsAndroid.LOG_TAG, message);
            break;
        case LOG:
        case DEBUG:
            Log.d(UtilsAndroid.LOG_TAG, message);
            break;
        case WARNING:
            Log.w(UtilsAndroid.LOG_TAG, message);
            break;
        case ERROR:
            Log.e(UtilsAndroid.LOG_TAG, message);
            break;
        default:
            break;
        }

        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true;
    }
}
