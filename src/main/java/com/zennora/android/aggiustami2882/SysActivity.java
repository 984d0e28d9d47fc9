package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;

/**
 * Per-activity helper that owns the browser and upload state. The owning activity creates one
 * instance in onCreate and forwards its lifecycle calls to it.
 */
public class SysActivity {

    //private variables
    private Activity mActivity;
    /**
     * Stays null until webBrowserInit. While it is null, onBackPressed just finishes the activity.
     */
    private WebView mWebView;
    /**
     * Stays null until webBrowserInit. The instanceof checks below double as null checks, so
     * lifecycle calls before init do nothing.
     */
    private SysWebBrowser mWebBrowser;
    /**
     * Holds the most recent upload task; each new upload replaces it.
     */
    private SysFileUploader mSysFileUploader;

    //creator method
    public SysActivity(Activity activity) {

        //set local activity
        mActivity = activity;

    }

    /**
     * REQUEST_CODE_FILEUPLOAD_INIT is the file chooser or camera result for an upload. For any
     * other request code, RESULT_CODE_EXIT means exit. Facebook handling runs after the switch for
     * every request code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: onActivityResult: requestCode: " + requestCode);
        UtilsAndroid.logDebug(mActivity, "SysActivity: onActivityResult: resultCode: " + resultCode);

        //switch request code
        switch (requestCode) {

            //file upload init request
            case UtilsAndroid.REQUEST_CODE_FILEUPLOAD_INIT:

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity; onActivityResult: REQUEST_CODE_FILEUPLOAD_INIT");

                //init file upload
                handleFileUploadInit(resultCode, data);

                break;

            // Result codes other than RESULT_CODE_EXIT are ignored here.
            default:

                //unvalued result code
                switch (resultCode) {

                    //exit result
                    case UtilsAndroid.RESULT_CODE_EXIT:

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: onActivityResult: RESULT_CODE_EXIT");

                        //set result and exit
                        mActivity.setResult(UtilsAndroid.RESULT_CODE_EXIT);
                        // The result is set before finish, so the activity that started this one
                        // receives RESULT_CODE_EXIT and can exit in turn.
                        mActivity.finish();

                        break;

                }

                break;

        }

        //if using facebook native sdk get response
        if (mActivity.getString(R.string.set_use_facebook_native_sdk).length() > 0) {

            SysFacebook.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * Must run before setContentView, because requestWindowFeature throws once content has been
     * added. Each call also replaces the process-wide default uncaught exception handler.
     */
    protected void onCreate(Bundle savedInstanceState) {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: onCreate");

        //set custom exception handler
        Thread.setDefaultUncaughtExceptionHandler(new SysUncaughtExceptionHandler(mActivity.getApplicationContext()));

        //requests a window feature
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //if using facebook native sdk call oncreate
        if (mActivity.getString(R.string.set_use_facebook_native_sdk).length() > 0) {

            SysFacebook.onCreate(savedInstanceState, mActivity);

        }

    }

    protected void onDestroy() {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: onDestroy");

        // instanceof is false for null, so nothing happens before webBrowserInit.
        if (mWebBrowser instanceof SysWebBrowser) {

            //trigger webbrowser on destroy
            mWebBrowser.onDestroy();

        }

    }

    /**
     * app_is_active is false while paused and set back to true in onResume.
     */
    protected void onPause() {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: onPause");
            
        //set app is not active in shared preferences
        UtilsSharedPreferences.putBoolean(mActivity, "app_is_active", false);

        if (mWebBrowser instanceof SysWebBrowser) {

            //trigger webbrowser pause
            mWebBrowser.onPause();

        }

    }

    protected void onResume() {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: onResume");

        //set app is active in shared preferences
        UtilsSharedPreferences.putBoolean(mActivity, "app_is_active", true);

        if (mWebBrowser instanceof SysWebBrowser) {

            //trigger webbrowser resume
            mWebBrowser.onResume();

        }

    }

    //call on save instance state, nothing is saved
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Back handling. A page from the assets webview_error path closes the activity even when there
     * is history; otherwise it goes back in history if possible, else finishes.
     */
    protected void onBackPressed() {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: onBackPressed");

        // Also acts as a null check; the WebView exists only after webBrowserInit.
        if (mWebView instanceof WebView) {

            //sys activity override, get webview browser window history to manage back key
            WebBackForwardList browser_history = mWebView.copyBackForwardList();

            //check if error page was loaded
            if (browser_history.getCurrentItem() != null && browser_history.getCurrentItem().getUrl().startsWith("file:///android_asset/webview_error")) {

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: onBackPressed: custom error page, close browser activity.");

                //close current activity
                mActivity.finish();

            } else if (mWebView.canGoBack()) {

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: onBackPressed: have browser history, go back.");

                //browser window can go back
                mWebView.goBack();

            } else {

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: onBackPressed: no browser history, close browser activity.");

                //close current activity
                mActivity.finish();

            }

        } else {

            //log
            UtilsAndroid.logDebug(mActivity, "SysActivity: onBackPressed: not browser, close current activity.");

            //close current activity
            mActivity.finish();

        }

    }

    //this function will init the browser window
    protected void webBrowserInit() {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: webBrowserInit");

        //init view webview
        mWebView = (WebView) mActivity.findViewById(R.id.browserWindow);

        //init webbrowser
        if (!(mWebBrowser instanceof SysWebBrowser)) {

            //init webbrowser
            mWebBrowser = new SysWebBrowser(mActivity);

        }

    }

    //this call the load url into webiew browser window of out webbrowser structure
    protected void webBrowserLoadUrl(String url) {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: webBrowserLoadUrl: " + url);

        // If the browser was never initialized, the url is dropped without loading.
        if (mWebBrowser instanceof SysWebBrowser) {

            //load url in the webbrowser
            mWebBrowser.loadUrl(mWebView, url);

        }

    }

    /**
     * Handles the chooser result. On an OK result with no data uri, it falls back to the app camera
     * capture file when that file exists and flags it for deletion after upload. An upload starts
     * only if a taskType is stored in shared preferences.
     */
    protected void handleFileUploadInit(int resultCode, Intent data) {

        // Any exception, including a null path from FileUtils, is logged and swallowed, and no
        // upload starts.
        try {

            //init
            Uri selected_file_uri = null;

            // When the chooser is cancelled or returns no data, selected_file_uri stays null. Only
            // an OK result (the camera's) tries the camera capture file next.
            if ((data != null) && (resultCode == Activity.RESULT_OK)) {

                //get data selected file path
                selected_file_uri = data.getData();

            }

            //check if uri is empty (we might have been triggered from camera capture)
            if ((selected_file_uri == null) && (resultCode == Activity.RESULT_OK)) {

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: selected_file_uri empty, checking camera capture file uri");

                //get camera capture file path
                Uri camera_file_uri = UtilsAndroid.getAppCameraCaptureFileUri(mActivity);

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: camera file uri: " + camera_file_uri);

                //check if file really exists
                File camera_file = new File(camera_file_uri.getPath());

                //see if we can finally use that "file has been captured from camera" as the selected file.
                if (camera_file.exists()) {

                    //log
                    UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: camera file path exists, using as selected_file_uri");

                    //set as selected file
                    selected_file_uri = camera_file_uri;

                    //set flag to know that it has to be deleted after upload
                    UtilsSharedPreferences.putBoolean(mActivity, "isCameraCapture", true);

                } else {

                    //log
                    UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: camera file path doesn't exist.");

                }

            }

            //check if possibly valid selected file at last
            if (selected_file_uri != null) {

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: selected_file_uri: " + selected_file_uri);

                //get file path with library
                String selected_file_path = FileUtils.getPath(mActivity, selected_file_uri);

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: selected_file_path: " + selected_file_path);

                //execute async task upload file if not empty and local
                if ((selected_file_path.length() > 0) && (FileUtils.isLocal(selected_file_path))) {

                    //create file
                    File upload_file = new File(selected_file_path);

                    //get file type from shared preferences
                    String task_type = UtilsSharedPreferences.getString(mActivity, "taskType", null);

                    //check if "task_type" found, otherwise ignore
                    if (task_type != null) {

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: task_type: " + task_type);

                        //get task asset
                        String task_asset = UtilsSharedPreferences.getString(mActivity, "taskAsset", null);

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: task_asset: " + task_asset);

                        //form the upload url, with route
                        String upload_url = mActivity.getString(R.string.app_url) + "droid_upload/" + task_type;

                        //add asset to url
                        if (task_asset != null) {

                            //add asset as parameter to task
                            upload_url = upload_url.concat("/" + task_asset);

                        }

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: upload_url: " + upload_url);

                        //remove shared preferences keys
                        UtilsSharedPreferences.remove(mActivity, "taskType");
                        // Both keys are removed before the task starts, so each stored task serves
                        // one upload. A later result with no new taskType is ignored.
                        UtilsSharedPreferences.remove(mActivity, "taskAsset");

                        //execute async task
                        mSysFileUploader = new SysFileUploader(mActivity, upload_url, upload_file);
                        // The cast throws if the activity does not implement SysAsyncResponse. The
                        // catch below logs it, and the upload is not started.
                        mSysFileUploader.mSysAsyncResponse = (SysAsyncResponse) mActivity;
                        mSysFileUploader.setUseProgressDialog(true);
                        // Runs asynchronously; the result arrives later through
                        // asyncTaskFinishFileUpload.
                        mSysFileUploader.execute();

                    } else {

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: no task type in shared preferences");

                    }

                } else {

                    //log
                    UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: no file selected or not local file");

                }

            } else {

                //file selection canceled

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadInit: file select canceled");

            }

        } catch (Exception ex) {

            //log exception
            Log.e(UtilsAndroid.LOG_TAG, "SysActivity: handleFileUploadInit: " + ex.getMessage(), ex);

        }



    }

    //this is called from the async task to handle result
    protected void handleFileUploadResult(String uploadResultCode) {

        //log
        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: uploadResultCode: " + uploadResultCode);

        // A null or empty code means failure and shows only the failure notification. A
        // non-numeric code makes parseInt throw, and nothing in this method catches it.
        if ((uploadResultCode != null) && (!uploadResultCode.isEmpty())) {

            // Without an initialized browser, the camera file is not deleted and the
            // isCameraCapture flag stays set.
            if (mWebBrowser instanceof SysWebBrowser) {

                //parse int result
                int result_code = Integer.parseInt(uploadResultCode);

                //format url to relative result page
                String url = mActivity.getString(R.string.app_url) + "droid_result/" + result_code;

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: url: " + url);

                //check if uploaded image was taken from camera
                boolean is_camera_capture = UtilsSharedPreferences.getBoolean(mActivity, "isCameraCapture", false);

                //if is a camera capture, we want to remove image after the operation
                if (is_camera_capture) {

                    //log
                    UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: file is camera capture.");

                    //get camera capture file uri
                    Uri camera_file_uri = UtilsAndroid.getAppCameraCaptureFileUri(mActivity);

                    //check if file really exists
                    File camera_file = new File(camera_file_uri.getPath());

                    //delete the file if it exists
                    if (camera_file.exists()) {

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: deleting camera capture.");

                        //delete file
                        camera_file.delete();

                    } else {

                        //log
                        UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: camera capture file doesn't exist.");

                    }

                    //remove keys from system shared preferences
                    UtilsSharedPreferences.remove(mActivity, "isCameraCapture");

                }

                //check if set to load result url in the webbrowser
                if (mActivity.getString(R.string.set_upload_result_load_url).length() > 0) {

                    //load result url in browser
                    this.webBrowserLoadUrl(url);

                }

                //check if set to show notification about upload result
                if (mActivity.getString(R.string.set_upload_result_show_notification).length() > 0) {

                    // Independent of the url load above; either, both or neither may run depending
                    // on configuration.
                    UtilsAndroid.showNotification(mActivity.getApplicationContext(), mActivity.getString(R.string.app_name), mActivity.getString(R.string.file_upload_complete));

                }

            } else {

                //log
                UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: mWebBrowser not initialized");


            }

        } else {

            //log
            UtilsAndroid.logDebug(mActivity, "SysActivity: handleFileUploadResult: error uploadResultCode is empty");

            //show notification
            UtilsAndroid.showNotification(mActivity.getApplicationContext(), mActivity.getString(R.string.app_name), mActivity.getString(R.string.action_done_ko));

        }

    }

}
