package com.ali.nooreddine.videodownloader.download;

import android.app.Activity;

// SKELETON: to be written (issue 3)
public class DownloadPresenter {
    public DownloadPresenter(DownloadView view, Activity activity) {
    }

    public void fetchVideo(String url) {
    }
}
