/*
 * View contract for screens that show alerts, toasts, a progress loader with percentage updates,
 * and interstitial ads.
 */
package com.ali.nooreddine.videodownloader;

public interface BaseView {

    void showMessage(String s);

    void showToastMessage(String s);

    void showLoader();

    void showLoaderNotCancellable(String s);

    void updateLoaderProgress(int progress);

    void showInterstitialAds();

    void hideLoader();
}
