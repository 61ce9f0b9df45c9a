/*
 * Plays one video file in a VideoView, with the path taken from the arguments bundle under
 * "mediaUriExtra". setArguments stores the path, which onCreateView then reads. onCreateView
 * titles the toolbar with the text after the last slash, attaches a MediaController and starts
 * playback at once. setUserVisibleHint later pauses or resumes that playback as the fragment's
 * visibility to the user changes.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

/**
 *  Fragment playing a video file in a VideoView
 */
public class MediaPreviewFragment extends BaseFragment {

    private VideoView video_view;

    private String mediaUri;

    public MediaPreviewFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_media_preview, container, false);
        video_view = view.findViewById(R.id.video_view);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if(Utils.isRTL())
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_black_24dp);
        else
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        // Falls back to the untitled string when there is no path or the path contains no slash.
        String file_name = getString(R.string.untitled);

        if(mediaUri != null && mediaUri.contains("/")){
            try{
                // "/sdcard/Movies/clip.mp4" gives the title "clip.mp4".
                file_name = mediaUri.substring(mediaUri.lastIndexOf("/") + 1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        toolbar.setTitle(file_name);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null)
                getActivity().onBackPressed();
            }
        });

       // Playback is set up only while the fragment is attached to a context.
       if(getContext() != null) {

            MediaController mediaController = new MediaController(getContext());
            // The controller drives the VideoView through its MediaPlayerControl methods. The
            // VideoView keeps the controller so it can show it when the video is touched.
            mediaController.setMediaPlayer(video_view);
            video_view.setMediaController(mediaController);
            video_view.setVideoURI(Uri.parse(mediaUri));
            // Calling start() before the video is prepared is accepted: VideoView records the
            // request and begins playback once the source is ready.
            video_view.start();

           video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               @Override
               public void onCompletion(MediaPlayer mp) {

               }
           });

           video_view.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

               }
           });

        }

        Analytics.sendEvent(getContext(), "play_video_from_preview");


        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // get bundle args
        mediaUri = args.getString("mediaUriExtra");
    }

    /**
     * Last value passed to setUserVisibleHint.
     */
    boolean isVisibleToUser = false;

    /**
     * A pager calls this when the page becomes, or stops being, the one shown. isVisible() is true
     * only when the fragment is added, its view is attached and it is not hidden. Hints that
     * arrive before onCreateView, while video_view is still null, are therefore only recorded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        if(isVisible()){

            if(!isVisibleToUser){
                video_view.pause();
            }

            if(isVisibleToUser){
                video_view.start();
            }
        }
    }
}
