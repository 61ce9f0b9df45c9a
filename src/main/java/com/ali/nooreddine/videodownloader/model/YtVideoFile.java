package com.ali.nooreddine.videodownloader.model;

/**
 * One quality of a YouTube video read from its watch page. A video-only stream carries the audio
 * stream to download beside it.
 */
public class YtVideoFile {

    private String dialogTitle;
    private String fileName;
    private String url;
    private String ext;
    private String audioUrl;
    private String audioExt;

    /**
     * ext has no dot ("mp4"), audioExt has one (".m4a"), as DownloadFragment joins them.
     */
    public YtVideoFile(String dialogTitle, String fileName, String url, String ext, String audioUrl, String audioExt) {
        this.dialogTitle = dialogTitle;
        this.fileName = fileName;
        this.url = url;
        this.ext = ext;
        this.audioUrl = audioUrl;
        this.audioExt = audioExt;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getExt() {
        return ext;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioExt() {
        return audioExt;
    }
}
