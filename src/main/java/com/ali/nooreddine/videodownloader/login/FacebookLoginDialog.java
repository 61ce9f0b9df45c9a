package com.ali.nooreddine.videodownloader.login;

import android.support.v4.app.DialogFragment;

// SKELETON: to be written (issue 3)
public class FacebookLoginDialog extends DialogFragment {
    public interface LoginCallback {
        void onLoginSuccess();
    }

    public static FacebookLoginDialog getInstance() {
        return new FacebookLoginDialog();
    }

    public void setCallback(LoginCallback callback) {
    }
}
