/*
 * Adds no methods; the web view's callback reuses YtManagerCallBack's contract.
 */
package com.ali.nooreddine.videodownloader.browse;

import com.ali.nooreddine.videodownloader.download.YtManagerCallBack;

public interface BrowseWebViewCallBack extends YtManagerCallBack {

}
