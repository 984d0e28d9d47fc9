/*
 * Stand-in for Google Play services' ads (the ad service can't be had here): the listener of an
 * InterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
