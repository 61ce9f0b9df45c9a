package com.ali.nooreddine.videodownloader;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the app's events to Firebase Analytics. A null context (a detached fragment) drops the
 * event.
 */
public class Analytics {

    public static void sendEvent(Context context, String event) {
        sendEvent(context, event, new Bundle());
    }

    public static void sendEvent(Context context, String event, Bundle bundle) {
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        }
    }
}
