/*
 * Hosts the app's single fragment frame and bottom navigation, and runs the ad and remote-config
 * setup around them. onCreate and onNewIntent pick the starting fragment from the launching
 * intent: a shared plain-text item opens a DownloadFragment with "shareableUrlExtra", a viewed URI
 * opens a BrowseFragment with "urlExtra", and anything else gets a DownloadFragment with empty
 * arguments. Either AdMob or Facebook banners and interstitials are set up, depending on flags
 * read through Utils, with AdMob checked first. showInterstitialAd is the public entry point that
 * other code uses to request an interstitial. onResume fetches remote config and copies its values
 * into shared preferences under the same keys.
 */
package com.ali.nooreddine.videodownloader;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;

import com.ali.nooreddine.videodownloader.browse.BrowseFragment;
import com.ali.nooreddine.videodownloader.browse.BrowseWebView;
import com.ali.nooreddine.videodownloader.download.DownloadFragment;
import com.ali.nooreddine.videodownloader.intro.IntroScreen;
import com.ali.nooreddine.videodownloader.settings.SettingsFragment;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.ali.nooreddine.videodownloader.videos.VideosFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class MainActivity extends AppCompatActivity {

    /**
     * Fragment last built by navigation or intent handling. The navigation listener reuses this
     * field, so a menu id that matches no case commits the previous instance again.
     */
    Fragment fragment;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Holds whichever banner is current. showAdMob and showFacebookAd each empty it through the
     * other's hide method before adding their own banner view.
     */
    private LinearLayout ad_container;
    private AdView facebookAdView;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set only by the AdMob interstitial's onAdLoaded callback and never reset, so after one load
     * every later show request calls show() on the same instance.
     */
    private boolean isInterstitialAdsLoaded = false;

    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Builds the layout and banner views, wires navigation, commits the initial fragment, shows
     * the intro once, starts ads and asks for storage permission, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize Mobile Ads SDK
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        ad_container = findViewById(R.id.ad_container);
        mAdView = findViewById(R.id.adView);
        // The Facebook banner is only constructed here; it joins the layout only when
        // showFacebookAd adds it to ad_container.
        facebookAdView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        Utils.disableShiftMode(bottomNavigation);
        // Each menu selection builds a fresh fragment with no arguments, so a URL from the
        // launching intent is not carried across tab switches.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_videos:
                    fragment = new VideosFragment();
                    break;
                case R.id.action_download:
                    fragment = new DownloadFragment();
                    break;
                case R.id.action_browse:
                    fragment = new BrowseFragment();
                    break;
                case R.id.action_settings:
                    fragment = new SettingsFragment();
                    break;
            }
            if (fragment != null) {
                try {
                    // A commit after the state has been saved throws IllegalStateException; it is
                    // caught and printed, and the current fragment stays on screen.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true marks the item as selected in the bar even when the commit failed.
            return true;
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Default for intents that are neither a text share nor a view with data, such as a
        // launcher start with ACTION_MAIN.
        fragment = new DownloadFragment();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = intent.getData();
        Bundle bundle = new Bundle();
        // A share needs a non-null MIME type; a type other than text/plain still opens the
        // DownloadFragment, just with an empty bundle.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String shareableUrlExtra = intent.getStringExtra(Intent.EXTRA_TEXT);
                bundle.putString("shareableUrlExtra", shareableUrlExtra);
            }
        } else if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            fragment = new BrowseFragment();
            bundle.putString("urlExtra", String.valueOf(uri));
        }
        // Arguments must be attached before the commit, because the fragment reads them once it is
        // attached.
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment).commit();

        // The flag defaults to true, so the intro shows on a fresh install. It is cleared only
        // when show() did not throw, so a failed attempt is retried on the next launch.
        if (Utils.readFromSharedPreferencesBoolean("firstRun", true)) {
            IntroScreen introScreen = new IntroScreen();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            try {
                introScreen.show(ft, "introScreen");
                Utils.saveToSharedPreferencesBoolean("firstRun", false);
            } catch (IllegalStateException e) {
                Log.d("Open Intro Fragment", "Exception", e);
                e.printStackTrace();
            }
        }

        // AdMob wins when both ad flags are on; Facebook ads are set up only when AdMob is off.
        if(Utils.isAdMobAdsEnabled()) {
            showAdMob();
            loadAdMobInterstitialAd();
        } else if(Utils.isFacebookAdsEnabled()) {
            AdSettings.addTestDevice("8bb3ff97-5d71-4644-a0d1-14e4cd3a7623");
            AdSettings.addTestDevice("4a118a6b-3863-4e48-b6a7-85eaf7a2947d");

            // The interstitial's listener shows it as soon as it loads, so a Facebook interstitial
            // can appear right at startup.
            loadFbInterstitialAd();

            showFacebookAd();
        }

        // The activity cannot run without storage permission: onDenied finishes it, while
        // onGranted adds nothing.
        Utils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHandler() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }

    /**
     * Runs on every resume, so the remote fetch repeats each time the activity comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.setConfigSettings(remoteConfigSettings);
            // Values from the XML defaults resource answer every getter until a fetch has been
            // activated, and also when a fetch fails.
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

            // The expiry saved by an earlier completion is used as the fetch's cache age in
            // seconds. On the first run it is whatever Utils returns for a missing key.
            long cacheExpiration = Utils.readFromSharedPreferencesLong("cache_expiry"); // last stored expiry
            mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Once the config is successfully fetched it must be activated before newly fetched
                    // values are returned.
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activateFetched();
                    }

                    // These values are read even when the fetch failed. They then come from the
                    // already active or default config and still overwrite the stored preferences.
                    String ytFetchLink = mFirebaseRemoteConfig.getString("yt_fetch_link");
                    boolean ytFetchLocal = mFirebaseRemoteConfig.getBoolean("yt_fetch_local");
                    // Shadows the outer cacheExpiration. This remote value is saved below and
                    // becomes the fetch age on the next resume.
                    long cacheExpiration = mFirebaseRemoteConfig.getLong("cache_expiry");
                    boolean ytEnabled = mFirebaseRemoteConfig.getBoolean("yt_enabled");
                    boolean ytInBrowseEnabled = mFirebaseRemoteConfig.getBoolean("yt_in_browse_enabled");
                    boolean fbEnabled = mFirebaseRemoteConfig.getBoolean("fb_enabled");
                    boolean twEnabled = mFirebaseRemoteConfig.getBoolean("tw_enabled");
                    boolean instaEnabled = mFirebaseRemoteConfig.getBoolean("insta_enabled");
                    boolean ytFetchRemotely = mFirebaseRemoteConfig.getBoolean("yt_fetch_remotely");
                    String ytFetchMethodName = mFirebaseRemoteConfig.getString("yt_fetch_method_name");
                    String currentVersionName = mFirebaseRemoteConfig.getString("latest_version");
                    boolean facebookAdsEnabled = mFirebaseRemoteConfig.getBoolean("facebook_ads_enabled");
                    boolean admobAdsEnabled = mFirebaseRemoteConfig.getBoolean("admob_ads_enabled");

                    Utils.saveToSharedPreferencesString("latest_version", currentVersionName);
                    Utils.saveToSharedPreferencesString("yt_fetch_link", ytFetchLink);
                    Utils.saveToSharedPreferencesString("yt_fetch_method_name", ytFetchMethodName);
                    Utils.saveToSharedPreferencesBoolean("yt_fetch_local", ytFetchLocal);
                    Utils.saveToSharedPreferencesLong("cache_expiry", cacheExpiration);
                    Utils.saveToSharedPreferencesBoolean("yt_enabled", ytEnabled);
                    Utils.saveToSharedPreferencesBoolean("yt_in_browse_enabled", ytInBrowseEnabled);
                    Utils.saveToSharedPreferencesBoolean("tw_enabled", twEnabled);
                    Utils.saveToSharedPreferencesBoolean("fb_enabled", fbEnabled);
                    Utils.saveToSharedPreferencesBoolean("insta_enabled", instaEnabled);
                    Utils.saveToSharedPreferencesBoolean("yt_fetch_remotely", ytFetchRemotely);
                    Utils.saveToSharedPreferencesBoolean("facebook_ads_enabled", facebookAdsEnabled);
                    Utils.saveToSharedPreferencesBoolean("admob_ads_enabled", admobAdsEnabled);
                }
            });
        }
    }

    /**
     * Handles a share or view intent that arrives while the activity already exists. It repeats
     * onCreate's routing, but a failing commit, for example after the state was saved, is only
     * printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        String type = intent.getType();
        Uri intentData = intent.getData();
        Bundle bundle = new Bundle();
        fragment = new DownloadFragment();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String shareableUrlExtra = intent.getStringExtra(Intent.EXTRA_TEXT);
                bundle.putString("shareableUrlExtra", shareableUrlExtra);
            }
        } else if (Intent.ACTION_VIEW.equals(action) && intentData != null) {
            fragment = new BrowseFragment();
            bundle.putString("urlExtra", String.valueOf(intentData));
        }
        fragment.setArguments(bundle);

        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases both Facebook ad objects before the superclass teardown. The AdMob banner is
     * destroyed only when hideAdMob runs.
     */
    @Override
    protected void onDestroy() {
        if(facebookAdView != null) {
            facebookAdView.destroy();
        }

        if(fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Only the download screen lets back leave the activity. A BrowseWebView first steps back in
     * its own history and otherwise returns to BrowseFragment. A fragment tagged "mediaPreviewTag"
     * returns to VideosFragment, and every other screen returns to DownloadFragment.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        if (fragment instanceof DownloadFragment) {
            super.onBackPressed();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BaseFragment backFragment = null;
            if (fragment instanceof BrowseWebView) {
                // Try to navigate back if web view can go back
                if (((BrowseWebView) fragment).onBackPressed()) {
                    return;
                }
                backFragment = new BrowseFragment();
            }
            if (backFragment == null) {
                // The tag is checked for null first, because a fragment added without a tag has
                // none.
                if(fragment.getTag() != null && fragment.getTag().equals("mediaPreviewTag")) {
                    backFragment = new VideosFragment();
                } else {
                    backFragment = new DownloadFragment();
                }
            }
            fragmentManager.beginTransaction().replace(R.id.fragment_frame, backFragment).commit();
        }
    }

    /**
     * Creates a new AdMob interstitial and starts loading it. Only onAdLoaded acts, setting the
     * flag that showAdMobInterstitialAd checks; the other callbacks are empty.
     */
    private void loadAdMobInterstitialAd() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isInterstitialAdsLoaded = true;
            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdOpened() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B7D5CC737431FD6F8A4A0E0113ABC910").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Does nothing once the activity is finishing. It posts to the UI thread because the Handler
     * created inside the chosen method binds to the calling thread's Looper, which a background
     * caller may lack.
     */
    public void showInterstitialAd() {
        if (!isFinishing()) {
            runOnUiThread(() -> {
                if(Utils.isAdMobAdsEnabled()) {
                    showAdMobInterstitialAd();
                } else if(Utils.isFacebookAdsEnabled()) {
                    showFbInterstitialAd();
                }
            });
        }
    }

    private void showAdMobInterstitialAd() {
        // Waits 1300 ms, then shows the ad only if an instance exists and its load callback has
        // fired.
        new Handler().postDelayed(() -> {
            if (mInterstitialAd != null && isInterstitialAdsLoaded) {
                mInterstitialAd.show();
            }
        }, 1300);
    }

    /**
     * After the same 1300 ms delay, shows a loaded AdMob interstitial if one exists. The Facebook
     * ad is shown only if it exists, has loaded and has not been invalidated.
     */
    private void showFbInterstitialAd() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mInterstitialAd != null && isInterstitialAdsLoaded) {
                    mInterstitialAd.show();
                }

                if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded()) {
                    return;
                }

                // Do not show the ad if it has expired or been invalidated.
                if (fbInterstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                fbInterstitialAd.show();
            }
        }, 1300);
    }

    /**
     * Replaces fbInterstitialAd with a new instance on each call. The listener is attached before
     * loadAd, and its onAdLoaded calls show(), so the ad appears without a separate show call.
     */
    private void loadFbInterstitialAd() {
         fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
         // Create listeners for the Interstitial Ad
         InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
             @Override
             public void onInterstitialDisplayed(Ad ad) {
                 // Interstitial ad displayed callback
                 Log.e("fbInterstitialAd", "Interstitial ad displayed.");
             }

             @Override
             public void onInterstitialDismissed(Ad ad) {
                 // Interstitial dismissed callback
                 Log.e("fbInterstitialAd", "Interstitial ad dismissed.");
             }

             @Override
             public void onError(Ad ad, AdError adError) {
                 // Ad error callback
                 Log.e("fbInterstitialAd", "Interstitial ad failed to load: " + adError.getErrorMessage());
             }

             @Override
             public void onAdLoaded(Ad ad) {
                 // Interstitial ad is loaded and ready to be displayed
                 Log.d("fbInterstitialAd", "Interstitial ad is loaded and ready to be displayed!");
                 // Show the ad
                 fbInterstitialAd.show();
             }

             @Override
             public void onAdClicked(Ad ad) {
                 // Ad clicked callback
                 Log.d("fbInterstitialAd", "Interstitial ad clicked!");
             }

             @Override
             public void onLoggingImpression(Ad ad) {
                 // Ad impression logged callback
                 Log.d("fbInterstitialAd", "Interstitial ad impression logged!");
             }
         };
         fbInterstitialAd.setAdListener(interstitialAdListener);
         fbInterstitialAd.loadAd();
    }

    /**
     * Empties the container through hideAdMob, then adds the Facebook banner and loads it. The
     * listener is attached after loadAd and only logs events, so no state changes on load or
     * error.
     */
    public void showFacebookAd() {
        hideAdMob();
        ad_container.addView(facebookAdView);

        facebookAdView.loadAd();
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("facebookAdView", "onError");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("facebookAdView", "onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("facebookAdView", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("facebookAdView", "onLoggingImpression");
            }
        });
    }

    /**
     * Destroys the Facebook banner and empties the container, then adds the layout's AdMob banner
     * and requests an ad. Its listener only logs events.
     */
    public void showAdMob() {
        hideFacebookAd();
        ad_container.addView(mAdView);

        // Create an ad request with a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B7D5CC737431FD6F8A4A0E0113ABC910")
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("mAdView", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("mAdView", "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.d("mAdView", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("mAdView", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("mAdView", "onAdClosed");
            }
        });
    }

    /**
     * removeAllViews empties ad_container of any banner it holds, not only the Facebook one.
     */
    private void hideFacebookAd() {
        if(facebookAdView != null) {
            facebookAdView.destroy();
            ad_container.removeAllViews();
        }
    }

    /**
     * Counterpart of hideFacebookAd, used by showFacebookAd to clear the AdMob banner before the
     * Facebook one goes in.
     */
    private void hideAdMob() {
        if(mAdView != null) {
            mAdView.destroy();
            ad_container.removeAllViews();
        }
    }
}
