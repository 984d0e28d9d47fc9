/*
 * Checks push handling. Once a page has loaded, the app registers and sends its stored id to the
 * site as /droid_token/<id>. A GCM message broadcast reaches the app's receiver, which starts
 * SysGcmMessageHandler. The handler posts a notification only for a message with a title and text,
 * no special message type, and the app marked inactive. push() sends the broadcast, idles the main
 * looper, takes the started service intent and runs the service by hand. handled() waits until
 * each handler stops itself.
 */
package com.zennora.android.aggiustami2882;

import static com.zennora.android.aggiustami2882.TestApp.context;
import static com.zennora.android.aggiustami2882.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Push registration, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void loadedPageRegistersAndSendsTheKeptIdToTheSite() throws Exception {
        // Try-with-resources stops the local site on any exit, freeing app_url's port.
        try (TestApp.WebSite site = new TestApp.WebSite()) {
            AppBrowser browser = TestApp.laterStart();
            WebView webView = TestApp.webView(browser);
            SysWebViewClient client = (SysWebViewClient) shadowOf(webView).getWebViewClient();
            String appUrl = browser.getString(R.string.app_url);

            // Calling onPageFinished directly sets off the registration, which sends the first
            // request.
            client.onPageFinished(webView, appUrl + "home");

            TestApp.WebSite.Request request = site.request(1);
            String id = UtilsSharedPreferences.getString(context(), "gcm_registration_id", "");
            assertFalse(id.isEmpty());
            // The id stored in preferences after registration is the one sent in the path.
            assertEquals("/droid_token/" + id, request.path);

            UtilsSharedPreferences.putString(context(), "gcm_registration_id", "kept-id");
            // After the stored id is replaced, the next finished page sends the replacement, so
            // the id is read from preferences.
            client.onPageFinished(webView, appUrl + "page2");
            assertEquals("/droid_token/kept-id", site.request(2).path);
        }
    }

    /** A push message as GCM delivers it, handled by the service that the receiver starts. */
    private static SysGcmMessageHandler push(Bundle extras) {
        Context app = context();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's started service is recorded by the shadow application, which lets the
        // test check its class.
        Intent started = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(SysGcmMessageHandler.class.getName(), started.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would.
        return Robolectric.buildService(SysGcmMessageHandler.class, started).create().startCommand(0, 1).get();
    }

    private static Bundle message(String title, String message, String type) {
        Bundle extras = new Bundle();
        extras.putString("gcm_title", title);
        extras.putString("gcm_message", message);
        extras.putString("message_type", type);
        return extras;
    }

    private static void handled(SysGcmMessageHandler... handlers) throws InterruptedException {
        for (SysGcmMessageHandler handler : handlers) {
            // Each handler stops itself when done, so this is its end signal.
            waitFor(() -> shadowOf(handler).isStoppedBySelf());
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageShowsANotificationWhileTheAppIsNotActive() throws InterruptedException {
        // The app must be marked inactive for a notification to appear.
        UtilsSharedPreferences.putBoolean(context(), "app_is_active", false);

        handled(push(message("News", "A new reply", null)));

        Notification notification = shadowOf(notifications()).getNotification(UtilsAndroid.NOTIFICATION_ID);
        assertEquals("A new reply", notification.extras.getString(Notification.EXTRA_TEXT));
        // The wake lock taken for the message is released once the handler has stopped.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nothingShowsWhileActiveOrForIncompleteOrOtherMessages() throws InterruptedException {
        UtilsSharedPreferences.putBoolean(context(), "app_is_active", false);
        SysGcmMessageHandler noTitle = push(message(null, "no title", null));
        SysGcmMessageHandler noExtras = push(new Bundle());
        handled(push(message("News", "deleted", "deleted_messages")), push(message("News", "error", "send_error")));
        Thread.sleep(3000);
        // Pushed while the preference still says inactive; the preference is set to active before
        // this handler is waited for.
        SysGcmMessageHandler whileActive = push(message("News", "while active", null));

        handled(noTitle, noExtras);
        // Neither the incomplete messages nor the deleted_messages and send_error types posted
        // anything.
        assertEquals(0, shadowOf(notifications()).size());
        UtilsSharedPreferences.putBoolean(context(), "app_is_active", true);
        handled(whileActive);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
