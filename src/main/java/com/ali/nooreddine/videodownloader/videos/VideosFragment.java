package com.ali.nooreddine.videodownloader.videos;

import com.ali.nooreddine.videodownloader.BaseFragment;

// SKELETON: to be written (issue 5)
public class VideosFragment extends BaseFragment implements VideosView {
    public void playVideo(String path) {
    }

    public void playAudio(String path) {
    }

    public void shareVideo(MediaModel mediaModel) {
    }

    public void deleteVideo(MediaModel mediaModel) {
    }

    public void fetchMediaFiles() {
    }

    public void goToAudio() {
    }
}
