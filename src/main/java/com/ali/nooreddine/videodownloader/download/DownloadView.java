/*
 * Defines what DownloadPresenter calls to report a result: a direct video with its extension, such
 * as ".mp4", its title, a page to load in a web view, or YouTube qualities from the watch page or
 * the remote service.
 */
package com.ali.nooreddine.videodownloader.download;

import android.net.Uri;

import com.ali.nooreddine.videodownloader.model.MediaInfo;
import com.ali.nooreddine.videodownloader.model.YtVideoFile;

import java.util.List;

/**
 * The Download tab as DownloadPresenter drives it.
 */
public interface DownloadView extends YtManagerCallBack {

    void setVideoURI(Uri videoURI, String ext);

    void setVideoTitle(String videoTitle);

    void loadUrlWebView(String url);

    void showQualityDialog(List<YtVideoFile> list, String videoTitle);

    void showRemoteQualityDialog(List<MediaInfo> list, String videoTitle);
}
