package com.ali.nooreddine.audioconverter.model;

/**
 * Audio formats the converter can write, each with its file extension and FFmpeg encoder.
 */
public enum AudioFormat {
    MP3("mp3", "libmp3lame");

    private final String format;
    private final String codec;

    AudioFormat(String format, String codec) {
        this.format = format;
        this.codec = codec;
    }

    /**
     * The file extension, also the FFmpeg output format name, e.g. "mp3".
     */
    public String getFormat() {
        return format;
    }

    /**
     * The FFmpeg audio encoder that writes this format.
     */
    public String getCodec() {
        return codec;
    }
}
