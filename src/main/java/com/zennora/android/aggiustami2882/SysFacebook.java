/*
 * Wraps the Facebook SDK through static state, for login and for link sharing. A login ends by
 * loading a server URL in a WebView, and sharing goes through the share dialog. onCreate must run
 * first, since it initializes the SDK and creates the CallbackManager that both hybridLogin and
 * share register their callbacks on. The hosting activity forwards its results to
 * onActivityResult, which hands them to that manager so the registered callbacks fire. onCreate,
 * hybridLogin and share each overwrite mActivity, so logging, resources and toasts use whichever
 * activity passed in last.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class SysFacebook {
    /**
     * Shared by every method and async callback for logging, resource strings and toasts; it is
     * replaced on each onCreate, hybridLogin and share call.
     */
    static Activity mActivity;
    /**
     * Null until onCreate runs; onActivityResult and both callback registrations dereference it,
     * so onCreate must come first.
     */
    private static CallbackManager mCallbackManager;
    private static ShareDialog mShareDialog;

    protected static void onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;

        UtilsAndroid.logDebug(mActivity, "SysFacebook: onCreate");

        // The SDK has to be initialized with the application context before the LoginManager,
        // GraphRequest or ShareDialog calls below are made.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();
    }

    protected static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UtilsAndroid.logDebug(mActivity, "SysFacebook: onActivityResult");

        // Without this forwarding, the login and share callbacks registered on the manager would
        // never receive the dialog results.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    protected static void onResume() {
        UtilsAndroid.logDebug(mActivity, "SysFacebook: onResume");
    }
    protected static void onSaveInstanceState(Bundle outState) {
        UtilsAndroid.logDebug(mActivity, "SysFacebook: onSaveInstanceState");
    }
    public static void onPause() {
        UtilsAndroid.logDebug(mActivity, "SysFacebook: onPause");
    }
    public static void onDestroy() {
        UtilsAndroid.logDebug(mActivity, "SysFacebook: onDestroy");
    }

    /**
     * Starts a login with read permissions. On success, a Graph /me request fetches id, name and
     * email, and the WebView is pointed at a server URL that carries them. Cancel and error are
     * only logged.
     */
    public static void hybridLogin(Activity activity, final WebView wv) {
        mActivity = activity;

        UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin");

        // Email is requested because the server URL and its hash are both built from it; if it is
        // not returned, the flow stops with a toast.
        List<String> permissionNeeds = Arrays.asList("email", "public_profile", "user_friends");

        LoginManager.getInstance().logInWithReadPermissions(mActivity, permissionNeeds);

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                UtilsAndroid.logDebug(mActivity, "SysFacebook: onCreate: onSuccess: "+result.toString());

                GraphRequest graphRequest = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if (response.getError() != null) {
                            UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: GraphRequest error: "+response.getError().getErrorMessage());
                        } else {
                            try {
                                // optString returns an empty string when the field is absent, so
                                // the isEmpty test sends a missing email to the toast branch.
                                String user_email = object.optString("email");

                                if (user_email != null && !user_email.isEmpty()) {

                                    UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: GraphRequest: user email: " + user_email);

                                    // MD5 of the configured prefix, the email and the configured
                                    // suffix, joined in that order; it travels as the second path
                                    // segment of the URL.
                                    String hash =  UtilsString.getMd5Hash(mActivity.getString(R.string.facebook_hash_prefix) + user_email + mActivity.getString(R.string.facebook_hash_suffix));

                                    // getString throws JSONException if id or name is missing;
                                    // that skips the page load, and the catch below only logs it.
                                    String user_id = object.getString("id");
                                    UtilsAndroid.logDebug(mActivity, "SysFacebook:hybridLogin: GraphRequest: user name: " + user_id);

                                    String user_name = object.getString("name");
                                    UtilsAndroid.logDebug(mActivity, "SysFacebook:hybridLogin: GraphRequest: user name: " + user_name);

                                    // Path layout is app_url + fbdroid/email/hash/id/name. Only
                                    // the name is encoded, so a name such as "Ann Lee" becomes
                                    // Ann%20Lee and cannot add extra path segments.
                                    String url = mActivity.getString(R.string.app_url) + "fbdroid/" + user_email + "/" + hash + "/" + user_id + "/" + Uri.encode(user_name);

                                    // The hash authenticates the user, keep it out of the log
                                    UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: GraphRequest: url: " + url.replace(hash, "***"));

                                    // parsed_url is only logged; the WebView loads url itself.
                                    String parsed_url = Uri.parse(url).toString();

                                    UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: GraphRequest: parsed_url: " + parsed_url.replace(hash, "***"));

                                    // Load the url on the WebView's thread
                                    Runnable loadUrlRunnable = new LoadUrlRunnable(url, wv);
                                    // View.post queues the load on the main thread, where WebView
                                    // methods have to be called.
                                    wv.post(loadUrlRunnable);

                                } else {
                                    UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: GraphRequest error: user email not available");
                                    UtilsAndroid.showToast(mActivity, mActivity.getString(R.string.facebook_error_noemail));
                                }

                            } catch (JSONException e) {
                                UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: meRequest JSONException: " + e.getMessage());
                            }
                        }

                        // Runs for every outcome, including a Graph error or a missing email,
                        // after the branches above.
                        UtilsAndroid.logDebug(mActivity, "SysFacebook: onCreate: onSuccess: "+response.toString());
                    }
                });
                // The fields parameter names exactly what the callback reads; it has to be set
                // before executeAsync sends the request.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }

            @Override
            public void onError(FacebookException error) {
                UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: onError: "+error.getMessage());
            }

            @Override
            public void onCancel() {
                UtilsAndroid.logDebug(mActivity, "SysFacebook: hybridLogin: onCancel");
            }
        });
    }

    /**
     * Share a link on facebook
     */
    public static void share(Activity activity, String shareName, String shareCaption, String shareDescription, String shareLink, String shareImageUrl) {
        UtilsAndroid.logDebug(mActivity, "SysFacebook: share");

        mActivity = activity;

        // A new dialog is built on each call, so each share registers a fresh callback on the
        // shared CallbackManager.
        mShareDialog = new ShareDialog(mActivity);

        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                // Only success is reported to the user; cancel and error go to the log alone.
                UtilsAndroid.showToast(mActivity, mActivity.getString(R.string.action_done_ok));
            }

            @Override
            public void onCancel() {
                UtilsAndroid.logDebug(mActivity, "SysFacebook: share: onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                UtilsAndroid.logDebug(mActivity, "SysFacebook: share: onError:"+error.getMessage());
            }
        });

        // When link content cannot be shown on this device, nothing is shared and only a log line
        // records it.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // shareImageUrl and shareLink are turned into Uri objects with Uri.parse before being
            // placed in the content.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(shareName)
                    .setImageUrl(Uri.parse(shareImageUrl))
                    .setContentDescription(shareDescription)
                    .setContentUrl(Uri.parse(shareLink))
                    .build();

            ShareDialog.show(mActivity, linkContent);

        } else {
            UtilsAndroid.logDebug(mActivity, "SysFacebook: share: can't show ShareDialog");
        }
    }

    /**
     * Loads a url in the WebView, posted by hybridLogin
     */
    private static final class LoadUrlRunnable implements Runnable {
        private String mUrl;
        private WebView mWebView;

        public LoadUrlRunnable(String url, WebView webView) {
            mWebView = webView;
            mUrl = url;
        }

        @Override
        public void run() {
            // Runs on the thread the runnable was posted to, which for View.post is the main
            // thread.
            mWebView.loadUrl(mUrl);
        }
    }
}
