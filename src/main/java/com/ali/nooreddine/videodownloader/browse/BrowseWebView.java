package com.ali.nooreddine.videodownloader.browse;

import com.ali.nooreddine.videodownloader.BaseFragment;

// SKELETON: to be written (issue 4)
public class BrowseWebView extends BaseFragment implements BrowseWebViewCallBack {
    public boolean onBackPressed() {
        return false;
    }
}
