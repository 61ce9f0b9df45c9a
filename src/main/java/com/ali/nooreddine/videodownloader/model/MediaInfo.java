package com.ali.nooreddine.videodownloader.model;

/**
 * One format of the remote YouTube service's reply, filled by Gson.
 */
public class MediaInfo {

    private String format;
    private String url;

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
