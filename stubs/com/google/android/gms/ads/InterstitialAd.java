// Stand-in for the AdMob SDK, which no registry here serves: an interstitial that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
