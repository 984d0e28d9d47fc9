/*
 * Checks AppBrowser: which URL its WebView loads on a first start, on a later start and from an
 * app link; how the back key and other keys act on the WebView history; which activity results end
 * it; and how it keeps the app_is_active preference through pause, resume and a crash. Helpers
 * build app-link intents, push fake entries into the shadow WebView's history, and send a back key
 * press. Each test resets the kept preferences, then starts a fresh browser.
 */
package com.zennora.android.aggiustami2882;

import static com.zennora.android.aggiustami2882.TestApp.laterStart;
import static com.zennora.android.aggiustami2882.TestApp.loadedUrl;
import static com.zennora.android.aggiustami2882.TestApp.startBrowser;
import static com.zennora.android.aggiustami2882.TestApp.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The browser screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Read once per test after the reset; every expected URL is built from it.
     */
    private String mAppUrl;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        mAppUrl = TestApp.context().getString(R.string.app_url);
    }

    /**
     * Builds the app-link form the browser reads: a Bundle under "al_applink_data" holding
     * "target_url".
     */
    private static Intent appLink(String targetUrl) {
        Bundle data = new Bundle();
        data.putString("target_url", targetUrl);
        return new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", data);
    }

    /** Pages that the browser's WebView has shown, the last one showing. */
    private static void visited(AppBrowser browser, String... urls) {
        // Each pushed entry becomes the current page, so with "home" then "page2", going back
        // lands on "home".
        for (String url : urls) {
            shadowOf(webView(browser)).pushEntryToHistory(url);
        }
    }

    private static boolean back(Activity activity) {
        // Returns onKeyDown's result; true means the browser handled the key itself.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homePageLoadsWithJavaScriptBridgeClientsAndUserAgent() {
        AppBrowser browser = laterStart();
        WebView webView = webView(browser);

        assertEquals(mAppUrl + browser.getString(R.string.app_home_page), loadedUrl(browser));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The same suffix is expected on the upload request's User-Agent in the file upload tests.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" WebApp/1.0"));
        assertTrue(TestApp.bridge(browser) instanceof SysJavaScriptInterface);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof SysWebViewClient);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof SysWebChromeClient);
    }

    @Test
    public void firstStartShowsTheTutorialThenTheHomePage() {
        // Both starts share one reset, so the second start can only reach "home" if the first one
        // turned show_tutorial off.
        assertEquals(mAppUrl + "tutorial", loadedUrl(startBrowser()));
        assertEquals(mAppUrl + "home", loadedUrl(startBrowser()));
    }

    @Test
    public void appLinkOnTheAppSiteReplacesTheHomePageWithoutPreview() {
        // Example: a target of app_url + "itemPreview/7" loads app_url + "item/7"; the preview
        // page is swapped for the item page.
        assertEquals(mAppUrl + "item/7", loadedUrl(startBrowser(appLink(mAppUrl + "itemPreview/7"))));
    }

    @Test
    public void appLinkOnlyHttpOrHttpsOnTheAppHost() {
        // The https form of the app URL on the same host is accepted and loaded as given.
        String https = mAppUrl.replace("http:", "https:") + "item/8";
        assertEquals(https, loadedUrl(startBrowser(appLink(https))));
        // Another host, an ftp scheme and a javascript scheme each fall back to the home page; the
        // URL is the assertion message so a failure names it.
        for (String other : new String[] {"http://example.org/item/7", "ftp://localhost/item/7", "javascript:alert(1)"}) {
            assertEquals(other, mAppUrl + "home", loadedUrl(startBrowser(appLink(other))));
        }
    }

    @Test
    public void backGoesBackInHistory() {
        AppBrowser browser = laterStart();
        visited(browser, mAppUrl + "home", mAppUrl + "page2");

        assertTrue(back(browser));

        assertEquals(mAppUrl + "home", webView(browser).getUrl());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void backClosesTheBrowserOnTheErrorPageOrWithNoHistory() {
        // No history entry was pushed at all, so back finishes the browser.
        AppBrowser noPageYet = laterStart();
        assertTrue(back(noPageYet));
        assertTrue(noPageYet.isFinishing());

        AppBrowser noHistory = laterStart();
        visited(noHistory, mAppUrl + "home");
        assertTrue(back(noHistory));
        assertTrue(noHistory.isFinishing());

        AppBrowser errorPage = laterStart();
        // With the asset error page as the current entry, back finishes instead of returning to
        // "home".
        visited(errorPage, mAppUrl + "home", "file:///android_asset/webview_error_en.html");
        assertTrue(back(errorPage));
        assertTrue(errorPage.isFinishing());
    }

    @Test
    public void otherKeysKeepTheDefaultHandling() {
        AppBrowser browser = laterStart();
        visited(browser, mAppUrl + "home", mAppUrl + "page2");

        // false means the key is left to default handling, and the history stays on "page2".
        assertFalse(browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(mAppUrl + "page2", webView(browser).getUrl());
    }

    @Test
    public void exitResultSetsResultOneAndFinishes() {
        AppBrowser browser = laterStart();
        // An exit from the splash request finishes the browser with result code 1.
        browser.onActivityResult(UtilsAndroid.REQUEST_CODE_SPLASH, UtilsAndroid.RESULT_CODE_EXIT, null);

        assertTrue(browser.isFinishing());
        assertEquals(1, shadowOf(browser).getResultCode());
    }

    @Test
    public void otherResultCodesDoNotExit() {
        AppBrowser browser = laterStart();
        // Both the request code and the result code must match for an exit; each call here has
        // only one of them.
        browser.onActivityResult(UtilsAndroid.REQUEST_CODE_SPLASH, Activity.RESULT_OK, null);
        browser.onActivityResult(UtilsAndroid.REQUEST_CODE_FILEUPLOAD_INIT, UtilsAndroid.RESULT_CODE_EXIT, null);

        assertFalse(browser.isFinishing());
    }

    @Test
    public void appIsActiveFollowsPauseAndResume() {
        UtilsSharedPreferences.putBoolean(TestApp.context(), "show_tutorial", false);
        // setup() runs create, start and resume, so the flag is already true before pause.
        ActivityController<AppBrowser> controller = Robolectric.buildActivity(AppBrowser.class).setup();
        assertTrue(UtilsSharedPreferences.getBoolean(TestApp.context(), "app_is_active", false));

        controller.pause();
        assertFalse(UtilsSharedPreferences.getBoolean(TestApp.context(), "app_is_active", true));

        controller.resume();
        assertTrue(UtilsSharedPreferences.getBoolean(TestApp.context(), "app_is_active", false));
    }

    @Test
    public void crashMarksTheAppInactiveAndHandsTheExceptionOn() {
        // The default handler is process-wide, so it is saved here and restored in finally to keep
        // later tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // Installed before laterStart, so any handler the browser installs over it can pass
        // crashes down to this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            laterStart();
            RuntimeException crash = new RuntimeException("crash");

            // Calls the current default handler directly to act out an uncaught crash without
            // throwing one.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertFalse(UtilsSharedPreferences.getBoolean(TestApp.context(), "app_is_active", true));
            // The same exception object must reach the handler that was in place before the
            // browser started.
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
