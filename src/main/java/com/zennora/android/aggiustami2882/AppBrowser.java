package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import bolts.AppLinks;

import com.facebook.FacebookSdk;

/**
 * Activity that hosts the web browser. It must implement SysAsyncResponse because SysActivity
 * casts its activity to that interface when it starts an upload. Lifecycle calls are forwarded to
 * SysActivity.
 */
public class AppBrowser extends Activity implements SysAsyncResponse {

    //declare sysActivity
    private SysActivity mSysActivity;

    //main app browser activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //super
        super.onCreate(savedInstanceState);

        //init sysActivity
        mSysActivity = new SysActivity(this);

        //sysActivity override oncreate
        mSysActivity.onCreate(savedInstanceState);

        //set interface
        setContentView(R.layout.browser);

        //init webview browser
        mSysActivity.webBrowserInit();

        //init default home (start) url
        String home_url = getString(R.string.app_url) + getString(R.string.app_home_page);

        //append tutorial if set to be used, and was not shown
        if (getString(R.string.set_use_tutorial).length() > 0) {

            //get boolean from shared preferences, show tutorial or not
            boolean show_tutorial = UtilsSharedPreferences.getBoolean(getApplicationContext(), "show_tutorial", true);

            //log
            UtilsAndroid.logDebug(this, "AppBrowser: onCreate: show_tutorial: " + show_tutorial);

            //set url if proceed to first call
            if (show_tutorial) {

                //set url for tutorial
                home_url = getString(R.string.app_url) + "tutorial";

                //set to false shared preferences variable
                UtilsSharedPreferences.putBoolean(getApplicationContext(), "show_tutorial", false);

            }

        }

        //log
        UtilsAndroid.logDebug(this, "AppBrowser: onCreate: home_url: " + home_url);

        //if used, process facebook applinks
        if (getString(R.string.set_use_applinks).length() > 0) {

            //log
            UtilsAndroid.logDebug(this, "AppBrowser: onCreate: AppLinks enabled in configuration, initializing Facebook SDK.");

            //init facebook sdk
            FacebookSdk.sdkInitialize(getApplicationContext());

            //get targetUrl
            Uri applinks_url = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

            //check if get targetUrl was succesfull
            if (applinks_url != null) {

                //log
                UtilsAndroid.logDebug(this, "AppBrowser: onCreate: AppLinks url: " + applinks_url);

                //get the applink url
                String target_url = applinks_url.toString();

                //if set to be formatted process applinks url
                if (getString(R.string.set_applinks_process_url).length() > 0) {

                    //remove preview
                    target_url = target_url.replace("Preview", "");

                    //log
                    UtilsAndroid.logDebug(this, "AppBrowser: onCreate: AppLinks processed url: " + target_url);

                }

                //use the applink url only if it points to the app site
                if (isAppSiteUrl(target_url)) {

                    //set default start url to the applink url
                    home_url = target_url;

                    //log
                    UtilsAndroid.logDebug(this, "AppBrowser: onCreate: loading AppLinks url instead of homepage");

                } else {

                    //log
                    UtilsAndroid.logDebug(this, "AppBrowser: onCreate: AppLinks url not on app site, loading homepage");

                }

            }

        }

        //load url
        mSysActivity.webBrowserLoadUrl(home_url);


    }

    //check that an url is http(s) and on the same host as the app url
    private boolean isAppSiteUrl(String url) {

        // Host of the configured app url. It is null when app_url has no host, and then no applink
        // url is accepted.
        String app_host = Uri.parse(getString(R.string.app_url)).getHost();
        // The scheme is compared case-insensitively below. A url with no scheme gives null and is
        // rejected.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Requires an exact host match, so a subdomain of the app host is rejected.
        // equalsIgnoreCase(null) is false, so a url with no host fails. Only http and https pass;
        // file, javascript and custom schemes fall back to the homepage.
        return (app_host != null) && app_host.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));

    }

    //call on destroy to release webview browser if set
    @Override
    protected void onDestroy() {

        //sysActivity override onDestroy
        mSysActivity.onDestroy();

        //super
        super.onDestroy();

    }

    //call oPause to pause webview browser if set
    @Override
    protected void onPause() {

        //sysActivity override onPause
        mSysActivity.onPause();

        //super
        super.onPause();

    }

    //call on resume to resume webiew browser if set
    @Override
    protected void onResume() {

        //super
        super.onResume();

        //sysActivity override onResume
        mSysActivity.onResume();

    }

    //call on save instance state
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        //super
        super.onSaveInstanceState(outState);

        //sysActivity override onSaveInstanceState
        mSysActivity.onSaveInstanceState(outState);

    }

    //call on activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //call sysActivity override method
        mSysActivity.onActivityResult(requestCode, resultCode, data);

    }

    //override back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //log
        UtilsAndroid.logDebug(this, "AppBrowser: onKeyDown: " + keyCode);

        boolean res = false;

        // The back key is always consumed (true), so the default Activity back handling never
        // runs. SysActivity chooses between going back in history and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //call sysActivity method
            mSysActivity.onBackPressed();

            //set return value
            res = true;

        } else {

            // Every other key keeps the platform's default handling.
            res = super.onKeyDown(keyCode, event);
        }

        //return
        return res;

    }

    //this is called from the async task to handle result
    @Override
    public void asyncTaskFinishFileUpload(String uploadResultCode) {

        //log
        UtilsAndroid.logDebug(this, "AppBrowser: asyncTaskFinishFileUpload: result: " + uploadResultCode);

        //call sysActivity override method
        mSysActivity.handleFileUploadResult(uploadResultCode);

    }

}
