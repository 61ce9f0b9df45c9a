/*
 * Fragment base class that implements BaseView. It builds one transparent, untitled progress
 * dialog from a layout in onCreate and reuses it for every show, progress update and hide call.
 * Alerts, toasts and interstitial requests go through the host activity. Most UI methods first
 * check that an activity is attached and not finishing, so calls made after detachment do nothing.
 * The dialog is dismissed in onDestroy.
 */
package com.ali.nooreddine.videodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class BaseFragment extends Fragment implements BaseView {

    /**
     * Built once in onCreate and stays null if that construction throws. The show and update
     * methods check for null before using it.
     */
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while building the dialog is only logged, which leaves progressDialog null.
        try {
            progressDialog = new Dialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setContentView(R.layout.layout_progress_loader);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(final String msg) {
        if (getActivity() != null) {
            try {
                // Posted to the UI thread so callers on background threads can use it. State is
                // checked again inside the runnable because the fragment may detach before it
                // runs.
                getActivity().runOnUiThread(() -> {
                    if (getContext() != null &&
                            getActivity() != null &&
                            !getActivity().isFinishing() &&
                            isAdded()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setMessage(msg);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showToastMessage(String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoader() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            if (progressDialog != null) {
                ProgressWheel progressWheel = progressDialog.findViewById(R.id.progressWheel);
                // Both loader variants share one dialog and message view, so this cancelable
                // variant clears any title left by showLoaderNotCancellable.
                progressDialog.setCancelable(true);
                ((TextView) progressDialog.findViewById(android.support.design.R.id.message)).setText("");
                progressWheel.startSpinning();
                try {
                    // The dialog is only shown when it is not already visible, so repeated calls
                    // just refresh the text and spinner.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showLoaderNotCancellable(String title) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            if (progressDialog != null) {
                ProgressWheel progressWheel = progressDialog.findViewById(R.id.progressWheel);
                // With cancelable false, the back key and outside taps cannot close it. Only
                // hideLoader or onDestroy dismiss it.
                progressDialog.setCancelable(false);
                TextView text = progressDialog.findViewById(android.support.design.R.id.message);
                text.setText(title);
                progressWheel.startSpinning();
                try {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void updateLoaderProgress(int i) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            if (progressDialog != null) {
                TextView percentageText = progressDialog.findViewById(R.id.percentageText);
                // The first progress update reveals the percentage view if it is GONE. Nothing
                // here hides it again, so it stays visible on later loader shows.
                if (percentageText.getVisibility() == View.GONE) {
                    percentageText.setVisibility(View.VISIBLE);
                }
                // The value goes through the _progress format string with the configuration
                // locale, so the number is written in the user's locale.
                percentageText.setText(String.format(getResources().getConfiguration().locale, getString(R.string._progress), i));
            }
        }
    }

    @Override
    public void showInterstitialAds() {
        // Requires the host activity to be a MainActivity, which is the class that shows the
        // interstitial ad.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MainActivity) getActivity()).showInterstitialAd();
        }
    }

    @Override
    public void hideLoader() {
        // getContext is the host activity only while the fragment is attached. Once detached it
        // returns null, the instanceof check fails and nothing is dismissed.
        if (getContext() instanceof Activity) {
            if (!((Activity) getContext()).isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the fragment. Errors from dismissing on
        // a torn-down window are only logged.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
