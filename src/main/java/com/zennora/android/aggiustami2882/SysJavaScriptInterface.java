/*
 * Exposes native Android actions to the page's JavaScript through @JavascriptInterface methods.
 * Each method logs its arguments and hands off to UtilsAndroid, UtilsApp or SysFacebook.
 * fileUploadInit builds a system chooser for picking a file or taking a camera photo. It stores
 * the task type and asset in shared preferences, then starts the chooser for a result under
 * REQUEST_CODE_FILEUPLOAD_INIT, so the outcome arrives at the activity's onActivityResult rather
 * than here.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

// used by the web application for accessing android native functions

public class SysJavaScriptInterface {

    // private data

    private Activity mActivity;
    /**
     * Kept only to pass to SysFacebook.hybridLogin; the other bridge methods use just the
     * activity.
     */
    private WebView mWebView;

    // initialize

    public SysJavaScriptInterface(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    // show a native Android toast message

    @JavascriptInterface
    public void showToast(String message) {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: showToast: message: " + message);
        UtilsAndroid.showToast(mActivity, message);
    }

    // show an android notification

    @JavascriptInterface
    public void showNotification(String title, String message) {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: showNotification: title: " + title);
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: showNotification: message: " + message);
        UtilsAndroid.showNotification(mActivity, title, message);
    }

    // initialize the file upload interface

    @JavascriptInterface
    public void fileUploadInit(String taskType, String taskAsset) {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: FileUploadInit: task type: " + taskType);
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: FileUploadInit: task asset: " + taskAsset);
        
        // A null task type turns the call into a no-op: nothing is stored and no chooser is shown.
        if (taskType != null) {

            // ACTION_GET_CONTENT together with CATEGORY_OPENABLE asks only for content that can be
            // opened as a stream.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            // The MIME filter narrows to images when UtilsApp.shouldUploadImage accepts the task
            // type; otherwise any type can be picked.
            if (UtilsApp.shouldUploadImage(mActivity, taskType)) {
                UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: FileUploadInit: ShouldUploadImage");
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }

            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Saved before the chooser starts because the selection comes back asynchronously;
            // each new call overwrites both keys.
            UtilsSharedPreferences.putString(mActivity, "taskType", taskType);
            UtilsSharedPreferences.putString(mActivity, "taskAsset", taskAsset);

            Intent chooser_intent = Intent.createChooser(intent, mActivity.getString(R.string.file_upload));

            PackageManager packageManager = mActivity.getPackageManager();
            // Only on devices that report a camera is a capture intent added next to the file
            // pickers, through EXTRA_INITIAL_INTENTS.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: FileUploadInit: device has camera.");

                // The photo is written to the capture file from UtilsAndroid, which always has the
                // same name, so each capture replaces the previous one.
                Uri camera_file_uri = UtilsAndroid.getAppCameraCaptureFileUri(mActivity);
                Intent intent_capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: FileUploadInit: setting camera capture file path: " + camera_file_uri);
                
                intent_capture.putExtra(MediaStore.EXTRA_OUTPUT, camera_file_uri);
                chooser_intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { intent_capture });
            }

            // startActivityForResult is called only when some activity resolves the chooser,
            // because an unresolved intent would throw. Otherwise an error is logged and the page
            // gets no response.
            if (chooser_intent.resolveActivity(mActivity.getPackageManager()) != null) {
                UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: FileUploadInit: starting intent");
                mActivity.startActivityForResult(chooser_intent, UtilsAndroid.REQUEST_CODE_FILEUPLOAD_INIT);
            } else {
                Log.e(UtilsAndroid.LOG_TAG, "SysJavaScriptInterface: FileUploadInit: no app to handle the intent, aborting.");
            }
        }
    }

    // facebook

    @JavascriptInterface
    public void facebookLogin() {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: facebookLogin NOT_IMPLEMENTED please use facebookHybridLogin");
        UtilsAndroid.showToast(mActivity, "facebookLogin NOT_IMPLEMENTED please sue facebookHybridLogin");
    }

    @JavascriptInterface
    public void facebookHybridLogin() {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: facebookHybridLogin");
        // Passes the web view as well as the activity; the login flow itself lives in SysFacebook.
        SysFacebook.hybridLogin(mActivity, mWebView);
    }

    @JavascriptInterface
    public void facebookLogout() {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: facebookLogout NOT_IMPLEMENTED");
        UtilsAndroid.showToast(mActivity, "facebookLogout NOT_IMPLEMENTED");
    }    

    @JavascriptInterface
    public void facebookShare(String shareName, String shareCaption, String shareDescription, String shareLink, String shareImageUrl) {
        UtilsAndroid.logDebug(mActivity, "SysJavaScriptInterface: facebookShare");
        SysFacebook.share(mActivity, shareName, shareCaption, shareDescription, shareLink, shareImageUrl);
    }
}
