/*
 * Stand-in for Google Play services' ads (the ad service can't be had here): loadAd answers on
 * the main thread after it returns, and show() starts the ad's screen, an activity intent that
 * carries the ad unit id and the request's test devices.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public static final String ACTIVITY = "com.google.android.gms.ads.AdActivity";
    public static final String EXTRA_AD_UNIT_ID = "ad_unit_id";
    public static final String EXTRA_TEST_DEVICES = "test_devices";

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private AdRequest mLoadedRequest;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(final AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoadedRequest = adRequest;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoadedRequest != null;
    }

    public void show() {
        Intent intent = new Intent().setClassName(mContext, ACTIVITY)
                .putExtra(EXTRA_AD_UNIT_ID, mAdUnitId)
                .putStringArrayListExtra(EXTRA_TEST_DEVICES, mLoadedRequest.mTestDevices);
        mLoadedRequest = null;
        mContext.startActivity(intent);
    }
}
