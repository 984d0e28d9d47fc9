/*
 * Wraps whichever default uncaught-exception handler existed at construction, marking the app
 * inactive in shared preferences before passing each crash on to it.
 */
package com.zennora.android.aggiustami2882;

import android.content.Context;

public class SysUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    // private data

    private Context mContext;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    // initialize
    
    public SysUncaughtExceptionHandler(Context context) {
        mContext = context;
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    // override default

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        UtilsAndroid.logDebug(mContext, "SysUncaughtExceptionHandler: uncaughtException: " + ex.getMessage());
        // Written before delegating, since the default handler normally ends the process.
        UtilsSharedPreferences.putBoolean(mContext, "app_is_active", false);
	    mUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
