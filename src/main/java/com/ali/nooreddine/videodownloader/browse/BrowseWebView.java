package com.ali.nooreddine.videodownloader.browse;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

/**
 * Shows the "urlExtra" page in a WebView. The last video the page loads enables the download
 * button, which hands it to BrowseWebViewPresenter under the page title.
 */
public class BrowseWebView extends BaseFragment implements BrowseWebViewCallBack {

    private WebView web_view;
    private String videoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browse_web_view, container, false);
        Toolbar tb_browse_web_view = v.findViewById(R.id.tb_browse_web_view);
        web_view = v.findViewById(R.id.web_view);
        Button btn_download = v.findViewById(R.id.btn_download);

        if (Utils.isRTL()) {
            tb_browse_web_view.setNavigationIcon(R.drawable.ic_arrow_forward_black_24dp);
        } else {
            tb_browse_web_view.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
        tb_browse_web_view.setNavigationOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        web_view.getSettings().setJavaScriptEnabled(true);
        // The client keeps followed links inside this view and watches the resources for videos.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                if (type != null && type.startsWith("video/")) {
                    videoUrl = url;
                    btn_download.setEnabled(true);
                }
            }
        });
        btn_download.setOnClickListener(view ->
                new BrowseWebViewPresenter(getContext(), this).downloadVideo(videoUrl, web_view.getTitle(), ".mp4"));

        if (getArguments() != null) {
            web_view.loadUrl(getArguments().getString("urlExtra"));
        }
        return v;
    }

    /**
     * Called by MainActivity on back: steps back in the page history and returns true, or returns
     * false when there is no earlier page.
     */
    public boolean onBackPressed() {
        if (web_view != null && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return false;
    }
}
