/*
 * Checks how the browser's WebView clients and JavaScript bridge behave, by calling
 * SysWebViewClient, SysWebChromeClient and SysJavaScriptInterface directly and reading their
 * effects through Robolectric shadows: started activities, dialogs, loaded URLs, log lines, toasts
 * and notifications. setUp rebuilds the browser, its WebView and the installed client before every
 * test, so tests share no state through these fields. The last test points UtilsApp.getUserId at a
 * local TestApp.WebSite and inspects the request it sent.
 */
package com.zennora.android.aggiustami2882;

import static com.zennora.android.aggiustami2882.TestApp.laterStart;
import static com.zennora.android.aggiustami2882.TestApp.loadedUrl;
import static com.zennora.android.aggiustami2882.TestApp.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The WebView's clients, the JavaScript bridge and the user id. */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

    private AppBrowser mBrowser;
    private WebView mWebView;
    /**
     * The client the browser itself installed on its WebView, read back from the shadow, so tests
     * exercise the real wiring rather than a new instance.
     */
    private SysWebViewClient mClient;
    private String mAppUrl;

    @Before
    public void setUp() throws Exception {
        // Reset runs before laterStart so the new browser starts from TestApp's reset state.
        TestApp.reset();
        mBrowser = laterStart();
        mWebView = webView(mBrowser);
        mClient = (SysWebViewClient) shadowOf(mWebView).getWebViewClient();
        mAppUrl = mBrowser.getString(R.string.app_url);
    }

    /**
     * Asserts the client claimed the URL (true keeps the WebView from loading it), then returns
     * the activity Robolectric recorded as started next, or null when none was.
     */
    private Intent opened(String url) {
        assertTrue(url, mClient.shouldOverrideUrlLoading(mWebView, url));
        return shadowOf(mBrowser).getNextStartedActivity();
    }

    @Test
    public void appAndFacebookPagesStayInTheWebView() {
        // False means the WebView loads the page itself, and no activity may be started for any of
        // these three.
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, mAppUrl + "page"));
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://facebook.com/share"));
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://m.facebook.com/dialog"));
        assertNull(shadowOf(mBrowser).getNextStartedActivity());
    }

    @Test
    public void otherLinksOpenOutside() {
        Intent video = opened(mAppUrl + "clip.mp4");
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("audio/*", opened("http://example.org/song.mp3").getType());
        // This host contains "facebook.com" yet must open outside, so the client cannot match
        // Facebook hosts by plain substring.
        Intent page = opened("https://notfacebook.com/page");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://notfacebook.com/page", page.getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves; the mailto link still returns true and records no activity, so the
        // client must absorb that failure.
        shadowOf(mBrowser.getApplication()).checkActivities(true);
        assertNull(opened("mailto:ann@example.org"));
    }

    @Test
    public void progressDialogShowsWhileAPageLoads() {
        mClient.onPageStarted(mWebView, "file:///android_asset/page.html", null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mBrowser.getString(R.string.progress_title), shadowOf(dialog).getTitle());
        assertEquals(mBrowser.getString(R.string.progress_message), shadowOf(dialog).getMessage());

        mClient.onPageFinished(mWebView, "file:///android_asset/page.html");
        // Runs pending main-looper work so any dismissal posted by onPageFinished has happened
        // before the check.
        shadowOf(mBrowser.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookFeedDialogGoesBackToTheLastAppPage() {
        String feed = "https://m.facebook.com/dialog/feed";
        // History holds two app pages, a Facebook login, then the feed dialog; the client must
        // skip back past the login to item/3.
        for (String url : new String[] {mAppUrl + "home", mAppUrl + "item/3", "https://m.facebook.com/login", feed}) {
            shadowOf(mWebView).pushEntryToHistory(url);
        }

        mClient.onPageStarted(mWebView, feed, null);

        assertEquals(mAppUrl + "item/3", loadedUrl(mBrowser));
        // No progress dialog is shown for the feed page, since the client loads the earlier page
        // instead.
        assertNull(ShadowDialog.getLatestDialog());

        // With only the feed in history there is no app page to return to, so the app's base URL
        // is loaded.
        AppBrowser onlyFeed = laterStart();
        shadowOf(webView(onlyFeed)).pushEntryToHistory(feed);
        shadowOf(webView(onlyFeed)).getWebViewClient().onPageStarted(webView(onlyFeed), feed, null);
        assertEquals(mAppUrl, loadedUrl(onlyFeed));
    }

    @Test
    public void errorPageInTheLanguageOrElseEnglish() {
        Locale locale = Locale.getDefault();
        try {
            // French is made the default so the English page proves the fallback; finally restores
            // the old locale so later tests are unaffected. -2 is WebViewClient.ERROR_HOST_LOOKUP.
            Locale.setDefault(Locale.FRENCH);
            mClient.onReceivedError(mWebView, -2, "host lookup", mAppUrl + "page");
            assertEquals("file:///android_asset/webview_error_en.html", loadedUrl(mBrowser));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void httpAuthAnswersWithTheAppCredentialsOnlyToTheAppHost() {
        String[] answer = new String[2];
        // Records the credentials proceed receives, or "cancelled", so each call's outcome can be
        // read from answer.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username;
                answer[1] = password;
            }

            @Override
            public void cancel() {
                answer[0] = "cancelled";
            }
        };
        // Only the "localhost" host gets the app/secret pair; any other host, as in the next call,
        // is cancelled.
        mClient.onReceivedHttpAuthRequest(mWebView, handler, "localhost", "app");
        assertEquals("app", answer[0]);
        assertEquals("secret", answer[1]);

        mClient.onReceivedHttpAuthRequest(mWebView, handler, "ads.example.org", "app");
        assertEquals("cancelled", answer[0]);
    }

    @Test
    public void chromeClientGrantsGeolocationAndLogsTheConsole() {
        SysWebChromeClient chrome = (SysWebChromeClient) shadowOf(mWebView).getWebChromeClient();
        boolean[] granted = new boolean[1];
        // The callback sets granted only when the origin it is handed back is the app URL and
        // allow is true.
        chrome.onGeolocationPermissionsShowPrompt(mAppUrl, (origin, allow, retain) -> granted[0] = mAppUrl.equals(origin) && allow);
        assertTrue(granted[0]);

        // Clearing first makes entries 0 to 3 for the tag exactly these four messages.
        ShadowLog.clear();
        chrome.onConsoleMessage(new ConsoleMessage("tip", "a.js", 1, ConsoleMessage.MessageLevel.TIP));
        chrome.onConsoleMessage(new ConsoleMessage("log", "a.js", 2, ConsoleMessage.MessageLevel.LOG));
        chrome.onConsoleMessage(new ConsoleMessage("warn", "a.js", 3, ConsoleMessage.MessageLevel.WARNING));
        chrome.onConsoleMessage(new ConsoleMessage("error", "a.js", 4, ConsoleMessage.MessageLevel.ERROR));
        // TIP maps to INFO, LOG to DEBUG, WARNING to WARN and ERROR to ERROR; each line reads
        // source:line:message.
        int[] levels = {Log.INFO, Log.DEBUG, Log.WARN, Log.ERROR};
        String[] messages = {"a.js:1:tip", "a.js:2:log", "a.js:3:warn", "a.js:4:error"};
        for (int i = 0; i < levels.length; i++) {
            ShadowLog.LogItem item = ShadowLog.getLogsForTag(UtilsAndroid.LOG_TAG).get(i);
            assertEquals(levels[i], item.type);
            assertEquals(messages[i], item.msg);
        }
    }

    @Test
    public void bridgeShowsToastsAndNotificationsThatOpenTheBrowser() {
        SysJavaScriptInterface bridge = TestApp.bridge(mBrowser);
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        bridge.showNotification("Title", "A new reply");

        NotificationManager manager = (NotificationManager) mBrowser.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification title is the app name from resources, not the "Title" argument; only
        // the text comes from the call.
        assertEquals(mBrowser.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new reply", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.icon);
        // Tapping the notification opens AppBrowser.
        assertEquals(AppBrowser.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void facebookLoginAndLogoutAreNotImplemented() {
        SysJavaScriptInterface bridge = TestApp.bridge(mBrowser);
        bridge.facebookLogin();
        // Only the start is fixed for login, so any text after it is allowed; logout's text must
        // match exactly.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("facebookLogin NOT_IMPLEMENTED"));
        bridge.facebookLogout();
        assertEquals("facebookLogout NOT_IMPLEMENTED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userIdComesFromTheSite() throws Exception {
        // Try-with-resources closes the local site even when an assertion fails.
        try (TestApp.WebSite site = new TestApp.WebSite()) {
            site.answer = "42\n";
            // getUserId runs off the test thread and get() waits for it; the answer "42\n" still
            // gives 42, so the trailing newline is tolerated.
            assertEquals(42, (int) CompletableFuture.supplyAsync(() -> UtilsApp.getUserId(mBrowser)).get());

            TestApp.WebSite.Request request = site.request(1);
            assertEquals("/Users/App/GetId", request.path);
            // Basic auth uses the same app:secret pair as the HTTP auth test, Base64-encoded
            // without line breaks.
            assertEquals("Basic " + Base64.encodeToString("app:secret".getBytes(), Base64.NO_WRAP), request.headers.getFirst("Authorization"));
            assertTrue(request.headers.getFirst("User-Agent").endsWith(" WebApp/1.0"));

            site.answer = "";
            // An empty answer yields a user id of 0.
            assertEquals(0, (int) CompletableFuture.supplyAsync(() -> UtilsApp.getUserId(mBrowser)).get());
        }
    }
}
