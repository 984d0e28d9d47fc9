/*
 * Loads one interstitial ad for the given activity and shows it as soon as loading finishes.
 * interstitialLoadDisplay creates a fresh InterstitialAd on each call, builds the request, starts
 * loading, and attaches a listener whose onAdLoaded calls interstitialDisplay. When the devel
 * resource is non-empty, the request marks the emulator and every configured device as test
 * devices.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

/**
 * Google ADS class
 */
public class SysGoogleAds {
    private Activity mActivity;
    /**
     * Replaced on each interstitialLoadDisplay call and null before the first one, which
     * interstitialDisplay checks.
     */
    private InterstitialAd mInterstitialAd;

    public SysGoogleAds(Activity activity) {
        mActivity = activity;
    }

    /**
     * Load an interstitial ad and display it once loaded
     */
    public void interstitialLoadDisplay() {

        mInterstitialAd = new InterstitialAd(mActivity);

        // The ad unit ID
        UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialLoad: setting ad_unit_id");
        // The ad unit ID has to be in place before loadAd is called below.
        mInterstitialAd.setAdUnitId(mActivity.getString(R.string.gads_id_interstitial));

        AdRequest.Builder builder = new AdRequest.Builder();

        // Add emulator and configured devices to test devices
        if (mActivity.getString(R.string.devel).length() > 0) {

            UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialLoad: Debug mode: set device id: emulator");
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

            String[] gads_test_devices = mActivity.getResources().getStringArray(R.array.gads_test_devices);

            for (String gads_test_device: gads_test_devices) {
                // Each configured entry is MD5-hashed and upper-cased here before being added, so
                // the array lists the unhashed form.
                String gads_test_device_hash = UtilsString.getMd5Hash(gads_test_device).toUpperCase(Locale.getDefault());
                UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialLoad: Debug mode: set device id: " + gads_test_device_hash);
                builder.addTestDevice(gads_test_device_hash);
            }
        }

        // Build ads request
        AdRequest ad_request = builder.build();

        // Start loading the interstitial ad in the background.
        UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialLoad: loadAd");
        mInterstitialAd.loadAd(ad_request);

        // Assign our listener
        UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialLoad: setAdListener");
        // Showing is driven from onAdLoaded, so the ad appears only after a successful load, and a
        // failed load shows nothing.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialLoad: AdListener: onAdLoaded");

                interstitialDisplay();

                super.onAdLoaded();
            }

        });
    }

    /**
     * Display the interstitial ad if it is loaded
     */
    public void interstitialDisplay() {
        // instanceof is false for null, so this check also catches a call made before
        // interstitialLoadDisplay has ever run.
        if (mInterstitialAd instanceof InterstitialAd) {
            // isLoaded covers a call made while loading is still in progress or after it has
            // failed.
            if (mInterstitialAd.isLoaded()) {
                UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialDisplay: Show add");
                mInterstitialAd.show();

            } else {
                UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialDisplay: Error: Ad not loaded");
            }
        } else {
            UtilsAndroid.logDebug(mActivity, "SysGoogleAds: interstitialDisplay: Error: Interstitial instance missing.");
        }
    }
}
