/*
 * Checks AppSplash. It must start AppBrowser for a result with the splash request code after
 * splash_time milliseconds, then finish itself. A touch-down must end the wait early, while move
 * and release events must not. launch() records the time just before the splash is set up, and
 * waitForBrowser() measures the time until the browser intent appears.
 */
package com.zennora.android.aggiustami2882;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The splash, and a press that skips it. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private long mStart;
    private AppSplash mSplash;
    private ShadowActivity.IntentForResult mStarted;

    @Before
    public void launch() throws Exception {
        TestApp.reset();
        Intent launch = TestApp.context().getPackageManager().getLaunchIntentForPackage(TestApp.context().getPackageName());
        // Taken before setup, so the measured time includes creating the splash.
        mStart = System.currentTimeMillis();
        mSplash = Robolectric.buildActivity(AppSplash.class, launch).setup().get();
    }

    /** Waits for the splash to start the browser; gives the time since the launch. */
    private long waitForBrowser() throws InterruptedException {
        // Keeps the started intent in mStarted so the tests can check its target.
        TestApp.waitFor(() -> (mStarted = shadowOf(mSplash).getNextStartedActivityForResult()) != null);
        return System.currentTimeMillis() - mStart;
    }

    private void touch(int action) {
        // A touch at (10, 10) with zero event times and no meta state; only the action varies.
        mSplash.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void splashShowsForSplashTimeThenStartsBrowser() throws InterruptedException {
        long shown = waitForBrowser();

        // Allows 100 ms of slack: if splash_time were 3000, the browser may start no earlier than
        // 2900 ms after launch.
        assertTrue(shown >= Integer.parseInt(mSplash.getString(R.string.splash_time)) - 100);
        assertEquals(AppBrowser.class.getName(), mStarted.intent.getComponent().getClassName());
        assertEquals(UtilsAndroid.REQUEST_CODE_SPLASH, mStarted.requestCode);
        assertTrue(mSplash.isFinishing());
    }

    @Test
    public void pressEndsTheWaitButMovesAndReleasesDoNot() throws InterruptedException {
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_UP);
        Thread.sleep(300);
        // peek leaves the queue untouched, so a later waitForBrowser still sees the start.
        assertNull(shadowOf(mSplash).peekNextStartedActivityForResult());

        touch(MotionEvent.ACTION_DOWN);

        // Must be strictly earlier than splash_time, showing the press cut the wait short.
        assertTrue(waitForBrowser() < Integer.parseInt(mSplash.getString(R.string.splash_time)));
        assertEquals(AppBrowser.class.getName(), mStarted.intent.getComponent().getClassName());
    }
}
