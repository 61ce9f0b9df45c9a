// Stand-in for Fabric, which no registry here serves: setting it up only logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private final Object[] kits;
    private final boolean debuggable;

    private Fabric(Object[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        // Only logs the kit count, whereas the real Fabric.with starts each kit, so kits such as
        // Crashlytics are never set up here.
        Log.d(TAG, "with " + fabric.kits.length + " kit(s), debuggable=" + fabric.debuggable);
        return fabric;
    }

    public static class Builder {

        private Object[] kits = new Object[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
