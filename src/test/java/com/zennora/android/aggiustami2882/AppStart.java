package com.zennora.android.aggiustami2882;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric as the launcher does and prints the url that its browser
 * loaded (not part of the test run): mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        Context app = TestApp.context();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppSplash splash = Robolectric.buildActivity(AppSplash.class, launch).setup().get();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        TestApp.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivityForResult()) != null);
        System.out.println("AppBrowser loaded " + TestApp.loadedUrl(TestApp.startBrowser(next[0].intent)));
    }
}
