/*
 * Checks three browser features under Robolectric: the interstitial ad started after the main
 * looper runs, the Facebook login, and the Facebook share, which the web page requests through the
 * JavaScript bridge. Each test first clears the kept preferences. The login and share tests start
 * the browser past its tutorial, call the bridge, and feed a result back through the shadow
 * activity. They then check the URL the WebView last loaded or the latest toast. signedIn builds
 * on signIn: it first makes the page request a login, then answers that same started intent, so
 * each call is one complete login attempt.
 */
package com.zennora.android.aggiustami2882;

import static com.zennora.android.aggiustami2882.TestApp.laterStart;
import static com.zennora.android.aggiustami2882.TestApp.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The interstitial ad, Facebook login and Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class AdsFacebookTest {

    @Before
    public void setUp() throws Exception {
        // The preferences holder is static, so without this a value written by an earlier test,
        // such as show_tutorial, would carry into this one.
        TestApp.reset();
    }

    @Test
    public void interstitialShowsOnceLoaded() {
        // With the tutorial turned off the browser goes to its home page, as laterStart does, so
        // the tutorial does not get in the way.
        UtilsSharedPreferences.putBoolean(TestApp.context(), "show_tutorial", false);
        // Only create() runs here, so the null check below proves the ad is not started
        // synchronously during creation.
        ActivityController<AppBrowser> controller = Robolectric.buildActivity(AppBrowser.class).create();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The ad activity is started by work posted to the main looper, so it appears only after
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent ad = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InterstitialAd.ACTIVITY, ad.getComponent().getClassName());
        assertEquals(controller.get().getString(R.string.gads_id_interstitial), ad.getStringExtra(InterstitialAd.EXTRA_AD_UNIT_ID));
        List<String> testDevices = ad.getStringArrayListExtra(InterstitialAd.EXTRA_TEST_DEVICES);
        // The list must hold exactly these two ids, the emulator constant first.
        assertEquals(List.of(AdRequest.DEVICE_ID_EMULATOR, "68FFE480F623B32BC2D69801BC3ED450"), testDevices);
    }

    /** The web page asks for a Facebook login; gives the sign-in that the app started. */
    private static ShadowActivity.IntentForResult signIn(AppBrowser browser) {
        // Calls the bridge method as the web page would, which should start the Facebook login
        // activity for a result.
        TestApp.<SysJavaScriptInterface>bridge(browser).facebookHybridLogin();
        ShadowActivity.IntentForResult signIn = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTIVITY, signIn.intent.getComponent().getClassName());
        return signIn;
    }

    private static void signedIn(AppBrowser browser, int resultCode, Intent user) {
        // receiveResult matches the result to the intent that signIn returned, so the login
        // request must come first.
        shadowOf(browser).receiveResult(signIn(browser).intent, resultCode, user);
        // Runs any work the result handling posted before the caller checks the loaded URL or
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookLoginLoadsTheUsersPageOnTheSite() {
        AppBrowser browser = laterStart();

        signedIn(browser, Activity.RESULT_OK, new Intent().putExtra("id", "1001").putExtra("name", "Ann").putExtra("email", "ann@example.org"));

        // A fixed expected value, placed in the URL between the email and id segments.
        String hash = "54d2295a85dc4dd5ebb280adf31429a0";
        // Expected shape: app_url, then "fbdroid/", then the email, the fixed value, the id and
        // the name, joined by slashes.
        assertEquals(browser.getString(R.string.app_url) + "fbdroid/ann@example.org/" + hash + "/1001/Ann", loadedUrl(browser));
    }

    @Test
    public void facebookUserWithoutEmailGetsAToastAndCancelLoadsNothing() {
        AppBrowser browser = laterStart();
        String home = loadedUrl(browser);

        // A successful login whose data has no email extra must show the no-email toast.
        signedIn(browser, Activity.RESULT_OK, new Intent().putExtra("id", "1002").putExtra("name", "Bob"));
        assertEquals(browser.getString(R.string.facebook_error_noemail), ShadowToast.getTextOfLatestToast());

        signedIn(browser, Activity.RESULT_CANCELED, null);
        // The URL is still the home page captured before either login, so neither the no-email
        // result nor the cancel with null data loaded a page.
        assertEquals(home, loadedUrl(browser));
    }

    @Test
    public void facebookShareOfTheLinkShowsDone() {
        AppBrowser browser = laterStart();
        String link = browser.getString(R.string.app_url) + "item/3";
        // Arguments are title, caption, description, link and image URL; the caption is not
        // checked in the started intent.
        TestApp.<SysJavaScriptInterface>bridge(browser).facebookShare("Item 3", "caption", "A bike to fix", link, link + ".png");

        ShadowActivity.IntentForResult share = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals(link, share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Item 3", share.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A bike to fix", share.intent.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
        assertEquals(link + ".png", share.intent.getStringExtra(ShareDialog.EXTRA_IMAGE_URL));
        // A plain RESULT_OK with null data is enough for the app to report success.
        shadowOf(browser).receiveResult(share.intent, Activity.RESULT_OK, null);

        assertEquals(browser.getString(R.string.action_done_ok), ShadowToast.getTextOfLatestToast());
    }
}
