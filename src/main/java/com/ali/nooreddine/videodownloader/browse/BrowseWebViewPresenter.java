/*
 * Turns a media URL, plus an optional title and extension, into a system DownloadManager job saved
 * under a Video Downloader folder on external storage. The callback view gets every user-facing
 * effect: interstitial ads, the start toast, and error messages for a bad URL or a failed enqueue.
 * The file name doubles as the notification title and the analytics item name. An analytics event
 * is logged after the enqueue attempt, whether or not it succeeded.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.R;

import java.io.File;

public class BrowseWebViewPresenter {
    private Context context;
    private BrowseWebViewCallBack view;

    public BrowseWebViewPresenter(Context context, BrowseWebViewCallBack view) {
        this.context = context;
        this.view = view;
    }

    public void downloadVideo(String url, String videoTitle, String extension) {
        // An interstitial is requested before the URL is checked, so one shows even for invalid
        // input.
        view.showInterstitialAds();
        if (url != null && !url.isEmpty() && URLUtil.isValidUrl(url)) {
            String fileName = videoTitle;
            // With no title, a name is derived from the URL and its extension.
            if (fileName == null || fileName.isEmpty()) {
                fileName = URLUtil.guessFileName(url, "Video", MimeTypeMap.getFileExtensionFromUrl(url));
            }
            // The extension is appended as given, so it must include the dot: "clip" with ".mp4"
            // gives "clip.mp4".
            if (extension != null && !extension.isEmpty()) {
                fileName += extension;
            }
            view.showToastMessage(context.getString(R.string.start_toast_msg));

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Downloads may use Wi-Fi or mobile data, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            // This target is a Video Downloader directory in public external storage; if that
            // cannot be used, the catch builds a file URI under the storage root instead.
            try {
                request.setDestinationInExternalPublicDir(File.separator + "Video Downloader", fileName);
            } catch (IllegalStateException e) {
                // Public directory unavailable: point straight at a file on external storage
                request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "Video Downloader/")), fileName));
            }

            // Any failure to get the service or enqueue is caught and shown as an install error,
            // and execution continues to analytics.
            try {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
                view.showMessage(context.getString(R.string.download_error_install));
            }
            Bundle bundle = new Bundle();
            bundle.putString("item_name", fileName);
            bundle.putString("content_type", url);
            Analytics.sendEvent(context, "start_download_browse", bundle);
            // A second interstitial request follows a valid download.
            view.showInterstitialAds();
        } else {
            // Null, empty or malformed URLs only produce this message; nothing is queued or
            // logged.
            view.showMessage(context.getString(R.string.invalid_url));
        }
    }
}
