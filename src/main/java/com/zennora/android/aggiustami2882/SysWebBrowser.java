/*
 * Configures a WebView and loads the app's start page. Optional features are switched on by
 * non-empty string resources: geolocation, DOM storage and app cache, cache-first offline loading,
 * the androidInterface JavaScript bridge, a custom user agent, and interstitial ads. The owning
 * activity forwards its pause and resume events here so that cookie syncing stops and restarts
 * with the lifecycle. SysWebViewClient receives this object and reads the activity back through
 * getActivity. The static loadLastAppUrl walks the web view's history backwards to return to the
 * most recent page under the app URL.
 */
package com.zennora.android.aggiustami2882;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SysWebBrowser {

    // private data

    private Activity mActivity;

    private WebView mWebView;
    /**
     * Both are set by loadUrl and stay null until it runs.
     */
    private WebSettings mWebSettings;

    // initialize

    public SysWebBrowser(Activity activity) {
        mActivity = activity;
    }

    // get the activity

    public Activity getActivity() {
      UtilsAndroid.logDebug(mActivity, "SysWebBrowser: getActivity");
      return mActivity;
    }

    // handle the on destroy event

    public void onDestroy() {
        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: onDestroy");
    }

    // handle the on pause event

    public void onPause() {
        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: onPause");
        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: CookieSyncManager stopSync");
        // CookieSyncManager.getInstance only works after createInstance, so onResume must have run
        // before this.
        CookieSyncManager.getInstance().stopSync();
    }

    // handle the on resume event

    public void onResume() {
        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: onResume");
        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: cookies init");
        // createInstance must come before every getInstance call, including the ones in onPause
        // and SysWebViewClient.onPageFinished.
        CookieSyncManager.createInstance(mActivity);
        CookieManager.getInstance().setAcceptCookie(true);
        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: CookieSyncManager startSync");
        CookieSyncManager.getInstance().startSync();
    }

    // load url

    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(WebView wv, String url) {

        UtilsAndroid.logDebug(mActivity, "SysWebBrowser: loadUrl: url:" + url);

        // get the webview object

        mWebView = wv;

        // get the webview settings

        mWebSettings = mWebView.getSettings();
        // JavaScript and automatic window opening are always enabled, whatever the resource flags
        // below say.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (mActivity.getString(R.string.set_use_geolocation).length() > 0) {    
          UtilsAndroid.logDebug(mActivity, "SysWebBrowser: loadUrl: using geolocation");
          mWebSettings.setGeolocationEnabled(true);
        }

        if (mActivity.getString(R.string.set_use_cache).length() > 0) {    
          UtilsAndroid.logDebug(mActivity, "SysWebBrowser: loadUrl: using cache");
          mWebSettings.setDomStorageEnabled(true);
          mWebSettings.setDatabaseEnabled(true);
          mWebSettings.setAppCachePath(Environment.getDataDirectory().toString() + "/data/" + mActivity.getPackageName() + "/cache");
          mWebSettings.setAllowFileAccess(true);
          mWebSettings.setAppCacheEnabled(true);
        }

        if (mActivity.getString(R.string.set_use_offline).length() > 0) {    
          UtilsAndroid.logDebug(mActivity, "SysWebBrowser: loadUrl: using offline");
          // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and uses the
          // network only on a cache miss.
          mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebSettings.setSaveFormData(false);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // A new client pair is installed on every loadUrl call; the view client gets this object
        // so it can reach the activity.
        mWebView.setWebViewClient(new SysWebViewClient(this));
        mWebView.setWebChromeClient(new SysWebChromeClient(mActivity));

        if (mActivity.getString(R.string.set_use_js).length() > 0) {    
          UtilsAndroid.logDebug(mActivity, "SysWebBrowser: loadUrl: using javascript interface");
          // Page scripts see this as window.androidInterface; the bridge gets the same web view
          // that is being configured here.
          mWebView.addJavascriptInterface(new SysJavaScriptInterface(mActivity, mWebView), "androidInterface");
        }

        if (mActivity.getString(R.string.set_use_ua_version).length() > 0) {
          // The current default user agent is handed in so UtilsApp can derive the custom string
          // from it.
          String user_agent_string = UtilsApp.getCustomUserAgentString(mActivity, mWebSettings.getUserAgentString());
          mWebSettings.setUserAgentString(user_agent_string);
        }

        // Loaded only after all settings and clients are in place, so the first page already runs
        // under them.
        mWebView.loadUrl(url);

        // show google ads

        if (mActivity.getString(R.string.set_use_gads).length() > 0) {
          UtilsAndroid.logDebug(mActivity, "loadUrl: google ads enabled.");
          SysGoogleAds gads = new SysGoogleAds(mActivity);
          // A fresh ads object is created and shown on each loadUrl call.
          gads.interstitialLoadDisplay();
        }
    }

    // load the last app url in history

    public static void loadLastAppUrl(WebView webView, Activity activity, String url_append) {

        String app_url = activity.getString(R.string.app_url);
        String next_url = app_url;
        WebBackForwardList history = webView.copyBackForwardList();

        // Scans backwards starting one entry before the current one. Example: with history [app/a,
        // ext/b, ext/c] and current index 2, i=1 checks ext/b, then i=2 checks app/a and stops, so
        // app/a plus url_append is loaded. If no entry matches, next_url is left at entry 0. At
        // current index 0 the loop never runs and app_url itself is loaded.
        for (int i = 1; i <= history.getCurrentIndex(); i++) {
            next_url = history.getItemAtIndex(history.getCurrentIndex() - i).getUrl();
            if (next_url.startsWith(app_url)) {
                break;
            }
        }

        webView.loadUrl(next_url + url_append);
    }
}
