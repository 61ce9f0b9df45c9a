// Stand-in for Facebook Audience Network, which no registry here serves usably: test devices are logged.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceHash) {
        Log.d("AdSettings", "addTestDevice " + deviceHash);
    }
}
