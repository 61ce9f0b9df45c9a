/*
 * Plays one audio file, whose path arrives in the arguments bundle under "mediaUriExtra", using a
 * MediaPlayer owned by the fragment and a MediaController that drives it through this fragment's
 * own MediaPlayerControl methods. The path must be stored by setArguments before onCreateView
 * reads it to build the toolbar title and to load, prepare and start the player. onPrepared
 * connects the controller to the player and anchors it to the container. onStart and onStop resume
 * and pause playback, and onDestroyView releases the player.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;

import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.IOException;

/**
 *  Fragment permettant de lire un fichier audio via un media player
 */
public class AudioPreviewFragment extends BaseFragment implements MediaPlayer.OnPreparedListener , MediaController.MediaPlayerControl {

    /**
     * Anchor view for the media controller, looked up in onCreateView and used in onPrepared.
     */
    private ConstraintLayout viewCont;
    private ImageView musicIcon;

    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private String mediaUri;
    /**
     * Bound to the looper of the thread that constructs the fragment; onPrepared posts the
     * controller display through it.
     */
    private Handler handler = new Handler();

    public AudioPreviewFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_audio_preview, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        musicIcon = view.findViewById(R.id.music_icon);
        viewCont = view.findViewById(R.id.container);

        if(Utils.isRTL())
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_black_24dp);
        else
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        // The title falls back to the untitled string when no path is set or the path has no
        // slash.
        String file_name = getString(R.string.untitled);

        if(mediaUri != null && mediaUri.contains("/")){
            try{
                // Keeps the text after the last slash: "/sdcard/Music/song.mp3" gives "song.mp3",
                // and a path ending in a slash gives an empty title.
                file_name = mediaUri.substring(mediaUri.lastIndexOf("/") + 1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        toolbar.setTitle(file_name);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers a click arriving after the fragment has been detached from
                // its activity.
                if(getActivity() != null)
                getActivity().onBackPressed();
            }
        });

        // The player and controller are created only while the fragment is attached to a context.
        // Otherwise both stay null, and the lifecycle methods below catch the resulting
        // exceptions.
        if(getContext() != null) {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);

            mediaController = new MediaController(getContext());

            // An IOException from setDataSource or prepare is logged and shown to the user, and the
            // player is left unstarted.
            try {
                mediaPlayer.setDataSource(mediaUri);
                // prepare() blocks until the source is ready, so start() can run straight after it
                // on the same call path.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                showMessage(getString(R.string.audio_play_error));
            }

        }

        // The event is sent on every view creation, whether or not playback started.
        Analytics.sendEvent(getContext(), "play_video_from_preview");

        return view;
    }

    /**
     * Stores the path found under "mediaUriExtra". args must not be null, since getString is
     * called on it directly.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // get bundle args
        mediaUri = args.getString("mediaUriExtra");
    }

    /**
     * Plays the player and shows the controller each time the screen starts, so it plays again
     * after onStop (on the first start it is already playing). Any exception is caught, as in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        try{
            mediaPlayer.start();
            mediaController.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the controller and pauses the player; onStart plays it again and onDestroyView
     * releases it. Any exception from these calls is caught, so onStop always completes.
     */
    @Override
    public void onStop() {
        super.onStop();
        try{
            mediaController.hide();
            mediaPlayer.pause();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // Releases the player when the view goes away. onCreateView builds a new player if the
        // view is created again, and a null player is caught like any other failure.
        super.onDestroyView();
        try{
            mediaPlayer.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * These MediaPlayerControl methods let the controller's buttons and seek bar act directly on
     * mediaPlayer.
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Always reports 0, so the controller's seek bar shows no buffered portion.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Pause and seeking in both directions are always offered by the controller.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Binds the controller to this fragment's control methods and anchors it to the container.
     * Enabling and showing are posted to the handler, so they run on a later pass of its looper,
     * after this callback returns.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        mediaController.setMediaPlayer(AudioPreviewFragment.this);
        mediaController.setAnchorView(viewCont);

        handler.post(new Runnable() {
            public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        });

    }

}
