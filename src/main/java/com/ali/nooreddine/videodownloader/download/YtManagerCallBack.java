package com.ali.nooreddine.videodownloader.download;

import com.ali.nooreddine.videodownloader.BaseView;

/**
 * What a screen that fetches videos offers its presenter: BaseView's alerts, loader and ads.
 */
public interface YtManagerCallBack extends BaseView {

}
