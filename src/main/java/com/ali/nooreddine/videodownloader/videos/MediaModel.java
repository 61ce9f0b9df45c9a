/*
 * Holds one listed file. The name and absolute path are taken from the file at construction, and a
 * flag marks entries for the audio tab. It also carries the file's modification time and duration
 * in milliseconds. setPath and setFile each change only their own field.
 */
package com.ali.nooreddine.videodownloader.videos;

import java.io.File;

/**
 * A downloaded video or audio file of the Videos tab.
 */
public class MediaModel {

    private String name;
    private String path;
    private File file;
    private boolean audio;
    private long dateTaken;
    private long duration;

    /**
     * dateTaken in ms since the epoch, duration in ms.
     */
    public MediaModel(File file, boolean audio, long dateTaken, long duration) {
        // The name is fixed at construction, so a later setFile or setPath leaves it unchanged.
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.file = file;
        this.audio = audio;
        this.dateTaken = dateTaken;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isAudio() {
        return audio;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getDuration() {
        return duration;
    }
}
