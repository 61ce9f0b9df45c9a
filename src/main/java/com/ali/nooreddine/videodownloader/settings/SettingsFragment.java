/*
 * Builds the settings screen. Two switches mirror boolean flags kept in shared preferences through
 * Utils, and several text rows launch outside intents, the share sheet or the intro dialog. All
 * wiring happens once in onCreateView: it reads the stored values first and only then attaches the
 * listeners that write them back. Each outside launch is wrapped in a try, so a missing handler
 * only prints a stack trace. The toolbar arrow follows the direction reported by Utils.isRTL and
 * passes navigation back to the host activity.
 */
package com.ali.nooreddine.videodownloader.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.intro.IntroScreen;
import com.ali.nooreddine.videodownloader.utils.Utils;

public class SettingsFragment extends Fragment {

    /**
     * The framework needs this public no-argument constructor to recreate the fragment after a
     * configuration change or process death.
     */
    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings,
                container, false);

        final Switch vibrationSwitch = rootView.findViewById(R.id.vibration_switch);
        final Switch soundSwitch = rootView.findViewById(R.id.sound_switch);
        TextView developerView = rootView.findViewById(R.id.developer);
        TextView share = rootView.findViewById(R.id.share);
        TextView intro = rootView.findViewById(R.id.intro);
        TextView privacyView = rootView.findViewById(R.id.privacy);
        TextView versionView = rootView.findViewById(R.id.version);

        // Both flags default to false when never saved. They are set before the listeners below
        // are attached, so loading the stored state does not trigger a redundant write.
        vibrationSwitch.setChecked(Utils.readFromSharedPreferencesBoolean("settingsVibration", false));
        soundSwitch.setChecked(Utils.readFromSharedPreferencesBoolean("settingsSound", false));

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each toggle is persisted at once with a synchronous commit, so the value is
                // written before the handler returns.
                Utils.saveToSharedPreferencesBoolean("settingsVibration", isChecked);
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Utils.saveToSharedPreferencesBoolean("settingsSound", isChecked);
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open the policy link, startActivity throws and the catch below
                    // only prints it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download any video with All in one Video Downloader App:" +
                            "\n https://play.google.com/store/apps/details?id=com.example.videodownloader");
                    // The event is sent before the chooser opens, so it counts taps on the row
                    // rather than completed shares.
                    Analytics.sendEvent(getContext(), "share_app");
                    startActivity(Intent.createChooser(intent, "Share with"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        developerView.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));

                // Unlike the privacy row, this handler starts nothing unless the activity is still
                // alive and some installed app resolves the intent.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroScreen fragment = new IntroScreen();
                FragmentTransaction ft;
                if (getActivity() != null) {
                    ft = getActivity().getSupportFragmentManager().beginTransaction();
                    try {
                        // show commits the transaction itself, and firstRun is cleared only if
                        // show did not throw. An IllegalStateException, as when state has already
                        // been saved, is logged and leaves the flag unchanged.
                        fragment.show(ft, "introScreen");
                        Utils.saveToSharedPreferencesBoolean("firstRun", false);
                    } catch (IllegalStateException exp) {
                        Log.d("Open Intro Fragment", "Exception", exp);
                    }
                }
            }
        });

        // The two literal values fill the placeholders of the version format string.
        versionView.setText(getString(R.string.version, "3.9", String.valueOf(49)));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        // Right-to-left layouts get the forward-pointing arrow, so the icon is mirrored along with
        // the layout.
        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white_24px);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Hands off to the activity's back handling rather than popping this fragment
                    // directly.
                    getActivity().onBackPressed();
                }
            }
        });

        return rootView;
    }
}
