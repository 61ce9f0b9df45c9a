/*
 * Callbacks a Videos screen provides: play a video or audio file by path, share or delete a media
 * item, reload media files, switch to audio.
 */
package com.ali.nooreddine.videodownloader.videos;

import com.ali.nooreddine.videodownloader.BaseView;

/**
 * The Videos tab as VideosAdapter drives it.
 */
public interface VideosView extends BaseView {

    void playVideo(String path);

    void playAudio(String path);

    void shareVideo(MediaModel mediaModel);

    void deleteVideo(MediaModel mediaModel);

    void fetchMediaFiles();

    void goToAudio();
}
