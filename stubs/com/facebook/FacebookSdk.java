/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the SDK's
 * start, which has nothing to set up here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
