// Stand-in for the AdMob SDK, which no registry here serves: a request carries nothing, as no ad is loaded.
package com.google.android.gms.ads;

public class AdRequest {

    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
