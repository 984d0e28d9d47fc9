/*
 * Decides where each link goes and manages the loading UI for the web view. Links ending in .mp4
 * or .mp3 go to a video or audio player. App URLs, and Facebook URLs when enabled, stay in the web
 * view; everything else goes to an external app. onPageStarted shows a progress dialog, and
 * onPageFinished dismisses it through a CustomHandler message, syncs cookies and refreshes the GCM
 * registration for http pages. Load errors swap in a bundled error page chosen by device language.
 * HTTP auth challenges from the app's own host are answered with configured credentials.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SysWebViewClient extends WebViewClient {

    // private data

    private Activity mActivity;
    
    private SysWebBrowser mSysWebBrowser;
    
    // progress dialog data

    public static CustomHandler mHandler;
    /**
     * Reused across loads: a new dialog is created only when none exists or the last one is no
     * longer showing.
     */
    public ProgressDialog mProgressDialog;

    // initialize

    public SysWebViewClient(SysWebBrowser webBrowser) {
        mSysWebBrowser = webBrowser;
        mActivity = mSysWebBrowser.getActivity();
    }

    // override url loading

    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // true tells WebView that the URL was handled here; only the in-app branch sets false so
        // the web view loads it itself.
        boolean result = true;

        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: url: " + url);

        // The checks are suffix-based and run in order, so even an app URL ending in .mp4 or .mp3
        // goes to a player.
        if (url.endsWith(".mp4")) {

            UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: mp4 intent");

            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "video/*");
            // A missing handler is only logged; result stays true, so the web view stays on its
            // current page.
            try {
                mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: no app for url");
            }

        } else if (url.endsWith(".mp3")) {

            UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: mp3 intent");

            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "audio/*");
            try {
                mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: no app for url");
            }

        } else if (url.startsWith(mActivity.getString(R.string.app_url)) || 
            (mActivity.getString(R.string.set_use_facebook_api_web).length() > 0 && isFacebookUrl(url))) {

            UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: in-app url");
            result = false;

        } else {

            // Any other URL, https or schemes like tel: and mailto:, goes to whatever app handles
            // ACTION_VIEW.
            UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: external url");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                UtilsAndroid.logDebug(mActivity, "SysWebViewClient: shouldOverrideUrlLoading: no app for url");
            }
        }

        return result;
    }

    // check if the url host is facebook.com or one of its subdomains

    private static boolean isFacebookUrl(String url) {
        // Requires an exact host match or a dot-prefixed suffix, so m.facebook.com passes but
        // notfacebook.com does not; a URL with no host, such as mailto:, returns false.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Locale.US keeps the lowercasing stable whatever the device locale is.
        host = host.toLowerCase(Locale.US);
        return host.equals("facebook.com") || host.endsWith(".facebook.com");
    }

    // page starts loading

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        
        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onPageStarted: url: " + url);
        
        // handle facebook dialog redirect
 
        if (mActivity.getString(R.string.set_use_facebook_api_web).length() > 0 && 
          url.equals("https://m.facebook.com/dialog/feed")) {
          // When the Facebook feed dialog starts loading, the web view is sent back to the latest
          // app page in its history, and no progress dialog is shown.
          UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onPageStarted: facebook url handling");
          SysWebBrowser.loadLastAppUrl(view, mActivity, "");
        } else {

          // show loading progress dialog
  
          if (mProgressDialog == null) {
              mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.progress_title),
                  mActivity.getString(R.string.progress_message), true);
          } else {
              // Checked so that repeated page starts, such as redirects, do not stack dialogs.
              if (!mProgressDialog.isShowing()) {
                  mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.progress_title),
                      mActivity.getString(R.string.progress_message), true);
              }
          }
  
          super.onLoadResource(view, url);
       }
    }

    // page finishes loading

    public void onPageFinished(WebView view, String url) {

        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onPageFinished: url: " + url);

        // close progress dialog
  
        if (mProgressDialog != null) {
            // Dismissal goes through a Handler message on the current looper, and the handler
            // holds the dialog only weakly.
            mHandler = new CustomHandler(mProgressDialog);
            mHandler.sendEmptyMessage(0);
        }

        // sync cookies

        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onPageFinished: CookieSyncManager manual syc");
        // Pushes cookies to storage now instead of waiting for the periodic sync started in
        // SysWebBrowser.onResume.
        CookieSyncManager.getInstance().sync();

        // refresh gcm registration id, only for http pages

        if (mActivity.getString(R.string.set_use_gcm).length() > 0) {
          if (url.startsWith("http")) {
            UtilsApp.updateGcmRegistrationId(mActivity);
          }
        }

        // super class on page finished

        super.onPageFinished(view, url);
    }

    // received web page error

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onReceivedError: description: " + description);
        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onReceivedError: failingUrl: " + failingUrl);

        String asset_path = "file:///android_asset/";
        // Example: with device language it, webview_error_it.html is used if it is among the
        // top-level assets; otherwise webview_error_en.html is used.
        String language = Locale.getDefault().getLanguage();
        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onReceivedError: language: " + language);
        String asset_name = "webview_error_" + language + ".html";

        if (UtilsAndroid.assetExists(mActivity, asset_name)) {
            asset_path = asset_path.concat(asset_name);
        } else {
            asset_path = asset_path.concat("webview_error_en.html");
        }

        UtilsAndroid.logDebug(mActivity, "SysWebViewClient: onReceivedError: asset_path: " + asset_path);

        view.loadUrl(asset_path);
    }

    // received http auth request

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        String httpd_auth_user = mActivity.getString(R.string.httpd_auth_user);

        // Credentials are given only when httpd_auth_user is non-empty and the challenge comes
        // from the app_url host. Other hosts get the default handling, which cancels the request.
        if (httpd_auth_user.length() > 0 && host.equals(Uri.parse(mActivity.getString(R.string.app_url)).getHost())) {
            handler.proceed(httpd_auth_user, mActivity.getString(R.string.httpd_auth_password));
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    // dismisses the progress dialog

    public static class CustomHandler extends Handler {
        /**
         * Weak, so a pending message does not keep the dialog alive; if the dialog was collected,
         * handleMessage does nothing.
         */
        private final WeakReference<ProgressDialog> mProgressDialog;

        CustomHandler(ProgressDialog pd) {
            mProgressDialog = new WeakReference<ProgressDialog>(pd);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressDialog pd = mProgressDialog.get();
            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
