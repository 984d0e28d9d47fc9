package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Shows the splash layout for splash_time milliseconds, or until the screen is touched, then
 * launches AppBrowser. A splash_time that is not an integer makes parseInt throw in onCreate.
 */
public class AppSplash extends Activity {

    //boolean
    protected volatile boolean mSplashActive;
    //int
    protected int mSplashTime;

    //declare sysActivity
    private SysActivity mSysActivity;

    //splash activity create
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //super
        super.onCreate(savedInstanceState);

        //init sysActivity
        mSysActivity = new SysActivity(this);

        //sysActivity override on create
        mSysActivity.onCreate(savedInstanceState);

        //set interface
        setContentView(R.layout.splash);

        //init splash thread
        mSplashActive = true;

        //get splash time from resources
        mSplashTime = Integer.parseInt(getString(R.string.splash_time));

        //declare splash screen thread
        Thread splashThread = new Thread() {
            @Override
            public void run() {

                //log
                UtilsAndroid.logDebug(AppSplash.this, "AppSplash: splashThread: run");

                // finally runs after both a normal end and an interrupt, so AppBrowser is launched
                // exactly once per splash thread.
                try {

                    int waited = 0;

                    //start wait for
                    while (mSplashActive && (waited < mSplashTime)) {

                        // Waits in 100 ms steps, so the time is rounded up to a multiple of 100.
                        // For example, 2500 gives 25 sleeps and 250 gives 3 sleeps (300 ms).
                        sleep(100);
                        // A touch during a sleep leaves waited unchanged, and the loop ends at the
                        // next condition check, within about 100 ms.
                        if (mSplashActive) {

                            waited += 100;
                        }
                    }

                } catch (InterruptedException e) {

                    //set must wait to false (interrupted)
                    mSplashActive = false;

                    //log
                    UtilsAndroid.logDebug(AppSplash.this, "AppSplash: splashThread: interrupted");

                } finally {

                    //finish activity
                    AppSplash.this.finish();

                    //log
                    UtilsAndroid.logDebug(AppSplash.this, "AppSplash: splashThread: finish");

                    //launch main activity with results
                    Intent intent = new Intent(AppSplash.this, AppBrowser.class);
                    // REQUEST_CODE_SPLASH is not REQUEST_CODE_FILEUPLOAD_INIT, so in
                    // SysActivity.onActivityResult it falls into the default branch.
                    startActivityForResult(intent, UtilsAndroid.REQUEST_CODE_SPLASH);

                    //notify waiting threads
                    synchronized(this) {
                        // Here this is the anonymous Thread, not the activity, so only code
                        // waiting on the thread object is woken.
                        notifyAll();
                    }

                }

            }

        };

        //start splash thread
        splashThread.start();

    }

    //override onTouch become like next button to skip waitfor
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //log
        UtilsAndroid.logDebug(this, "AppSplash: onTouchEvent");

        // Only the initial press ends the wait. Moves and releases do not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            //stop wait for
            mSplashActive = false;

        }

        // Every touch event is reported as consumed.
        return true;

    }

}
