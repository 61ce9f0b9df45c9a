package com.ali.nooreddine.videodownloader.intro;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.nooreddine.videodownloader.R;

/**
 * Short how-to shown on the first run and from Settings; its button closes it.
 */
public class IntroScreen extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_intro, container, false);
        view.findViewById(R.id.intro_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
