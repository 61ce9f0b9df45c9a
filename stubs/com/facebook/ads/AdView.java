// Stand-in for Facebook Audience Network, which no registry here serves usably: an empty banner
// view that never fills.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    public void destroy() {
        adListener = null;
    }
}
