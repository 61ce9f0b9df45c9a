/*
 * Application subclass that runs at process start. Outside the ad SDK's own process, it publishes
 * itself as a static singleton, starts Crashlytics through Fabric and asks the audio converter to
 * load. It also lazily creates one Volley request queue that all callers share.
 */
package com.ali.nooreddine.videodownloader;

import android.app.Application;

import com.ali.nooreddine.audioconverter.AndroidAudioConverter;
import com.ali.nooreddine.audioconverter.callback.ILoadCallback;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AudienceNetworkAds;

import io.fabric.sdk.android.Fabric;

public class AppController extends Application {

    public static AppController instance;
    private RequestQueue mRequestQueue;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The ad SDK can run in a separate process. Returning here leaves instance null in that
        // process and skips crash reporting and converter loading.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return;
        }

        instance = this;
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build());

        try {
            // Both load callbacks are empty, so the load result is ignored. Only exceptions thrown
            // directly out of load reach the catch below.
            AndroidAudioConverter.load(this, new ILoadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create just one queue. The debug flag is set
     * again on every call.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        VolleyLog.DEBUG = true;

        return mRequestQueue;
    }
}
