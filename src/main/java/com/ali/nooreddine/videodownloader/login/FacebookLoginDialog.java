package com.ali.nooreddine.videodownloader.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ali.nooreddine.videodownloader.R;

/**
 * Facebook's mobile login page in a web view. The session cookies land in the app's CookieManager,
 * so once a page that is no longer a login page has loaded, the callback can load the video again.
 */
public class FacebookLoginDialog extends DialogFragment {

    private LoginCallback callback;

    public interface LoginCallback {
        void onLoginSuccess();
    }

    public static FacebookLoginDialog getInstance() {
        return new FacebookLoginDialog();
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_facebook_login, container, false);
        WebView webView = view.findViewById(R.id.login_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.contains("login")) {
                    // The callback is not kept if the dialog is recreated.
                    if (callback != null) {
                        callback.onLoginSuccess();
                    }
                    dismiss();
                }
            }
        });
        webView.loadUrl("https://m.facebook.com/login");
        return view;
    }
}
