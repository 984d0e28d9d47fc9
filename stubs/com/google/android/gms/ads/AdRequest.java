/*
 * Stand-in for Google Play services' ads (the ad service can't be had here): an ad request, with
 * the test devices it names.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    final ArrayList<String> mTestDevices;

    private AdRequest(ArrayList<String> testDevices) {
        mTestDevices = testDevices;
    }

    public static class Builder {
        private final ArrayList<String> mTestDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(mTestDevices));
        }
    }
}
