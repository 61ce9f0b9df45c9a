/*
 * Shows a rating prompt with a never-show-again checkbox and two buttons, and either button stores
 * the checkbox state under neverShowRatingAgain. Rate now dismisses the dialog and opens the store
 * page for this app's own package. Later records the current time under timeOfRating and then
 * dismisses.
 */
package com.ali.nooreddine.videodownloader.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ali.nooreddine.videodownloader.R;

public class RateTheApp extends DialogFragment {

    /**
     * The framework needs this public no-argument constructor to recreate the dialog fragment.
     */
    public RateTheApp() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String dialogMessage = getString(R.string.app_rating_message,
                getString(R.string.app_name));
        String dialogTitle = getString(R.string.app_name);

        // Inflated with no parent because AlertDialog.Builder.setView attaches the view itself.
        View checkBoxView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.check_box_never_show_rating_again, null);
        final CheckBox checkBox = checkBoxView
                .findViewById(R.id.never_show_rating_again_checkbox);

        return new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setView(checkBoxView)
                .setPositiveButton(getString(R.string.rate_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // isAdded keeps dismiss from running on a detached fragment. The
                                // checkbox is still read afterward, because the view object keeps
                                // its checked state.
                                if (isAdded()) {
                                    dismiss();
                                }
                                if (getActivity() != null) {
                                    // Both branches write the flag, so leaving the box unticked
                                    // overwrites an earlier true.
                                    if (checkBox.isChecked()) {
                                        Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", true);
                                    } else {
                                        Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", false);
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + getActivity().getPackageName()));
                                    // The market intent is started only when an installed app
                                    // resolves it; otherwise the dialog just closes.
                                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.later),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only this button stamps the time, so choosing Rate now leaves
                                // timeOfRating unchanged.
                                Utils.saveToSharedPreferencesLong("timeOfRating", System.currentTimeMillis());
                                if (checkBox.isChecked()) {
                                    Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", true);
                                } else {
                                    Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", false);
                                }
                                try {
                                    // dismiss sits inside a try as well as behind the isAdded
                                    // check, so any failure while closing is only printed.
                                    if (isAdded()) {
                                        dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create();
    }
}
