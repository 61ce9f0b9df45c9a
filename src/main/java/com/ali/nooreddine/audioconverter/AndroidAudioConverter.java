/*
 * Converts the audio track of a media file into another format by running JAVE's FFmpeg. load
 * finds the FFmpeg binary and stores its locator in a static field that every converter shares, so
 * load must succeed before any convert call. with() returns a fresh instance, and the setters fill
 * in its file, format and callback. convert checks its inputs on the calling thread, then encodes
 * on a new thread. Every result, progress step or error is posted through a handler on the main
 * looper.
 */
package com.ali.nooreddine.audioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ali.nooreddine.audioconverter.callback.IConvertCallback;
import com.ali.nooreddine.audioconverter.callback.ILoadCallback;
import com.ali.nooreddine.audioconverter.model.AudioFormat;

import java.io.File;
import java.io.IOException;

import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;
import ws.schild.jave.info.MultimediaInfo;
import ws.schild.jave.process.ProcessLocator;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;
import ws.schild.jave.progress.EncoderProgressListener;

/**
 * Writes the audio track of a media file in another format, beside the file, using the FFmpeg
 * bundled with JAVE. Call {@link #load} once first; every callback runs on the main thread.
 */
public class AndroidAudioConverter {

    /**
     * This stays null until a load succeeds. It is volatile so that a locator stored by load on
     * one thread is visible to convert on another.
     */
    private static volatile ProcessLocator locator;

    /**
     * The handler is bound to the main looper. Posting through it moves callbacks from the
     * encoding thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /**
     * Finds the bundled FFmpeg for this machine and reports the outcome synchronously.
     */
    public static void load(Context context, ILoadCallback callback) {
        try {
            // The locator is kept only after its path is confirmed to be a regular, executable
            // file. If the binary is missing or cannot run, onFailure is called and any earlier
            // locator stays in place.
            DefaultFFMPEGLocator found = new DefaultFFMPEGLocator();
            File ffmpeg = new File(found.getExecutablePath());
            if (!ffmpeg.isFile() || !ffmpeg.canExecute()) {
                throw new IOException("FFmpeg is not executable: " + ffmpeg);
            }
            locator = found;
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // onSuccess is called outside the try block, so an exception thrown by the callback itself
        // propagates and does not also trigger onFailure.
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        // Each call builds a new converter, and the context is not stored.
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Converts on a background thread, reporting progress in percent, then the converted file
     * (same name, the format's extension) or the error.
     */
    public void convert() {
        // The volatile field is read once here, so the null check and the encoding thread both use
        // the same locator even if load runs again in between.
        final ProcessLocator ffmpeg = locator;
        if (ffmpeg == null) {
            fail(new IllegalStateException("AndroidAudioConverter is not loaded"));
        } else if (file == null || !file.isFile() || !file.canRead()) {
            fail(new IOException("Cannot read file: " + file));
        } else if (format == null) {
            fail(new IllegalStateException("No audio format set"));
        } else {
            // For example, "song.wav" with MP3 becomes "song.mp3" in the same folder.
            File converted = convertedFile(file, format);
            // A source that already has the target extension would be its own output. For example,
            // "song.mp3" converted to MP3 maps to the same path and is rejected here.
            if (converted.equals(file)) {
                fail(new IOException("File is already " + format.getFormat() + ": " + file));
                return;
            }
            new Thread(() -> encode(ffmpeg, file, converted, format), "AndroidAudioConverter").start();
        }
    }

    private void encode(ProcessLocator ffmpeg, File source, File converted, AudioFormat format) {
        try {
            MultimediaObject media = new MultimediaObject(source, ffmpeg);
            // A source with no audio stream is rejected before any encoding starts.
            if (media.getInfo().getAudio() == null) {
                throw new IOException("No audio track in " + source);
            }
            EncodingAttributes attributes = new EncodingAttributes()
                    .setOutputFormat(format.getFormat())
                    .setAudioAttributes(new AudioAttributes().setCodec(format.getCodec()));
            try {
                new Encoder(ffmpeg).encode(media, converted, attributes, new ProgressListener());
            } catch (Exception e) {
                // Any partial output is deleted before the exception is rethrown, and the outer
                // catch then reports the error.
                converted.delete();
                throw e;
            }
            mainHandler.post(() -> {
                if (callback != null) callback.onSuccess(converted);
            });
        } catch (Exception e) {
            fail(e);
        }
    }

    private static File convertedFile(File source, AudioFormat format) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps a name that starts with its only dot whole. For example, ".clip"
        // becomes ".clip.mp3", and "a.b.wav" becomes "a.b.mp3".
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(source.getParentFile(), base + "." + format.getFormat());
    }

    private void fail(Exception error) {
        mainHandler.post(() -> {
            if (callback != null) callback.onFailure(error);
        });
    }

    /**
     * Turns JAVE's permil progress into percent, posting only changes.
     */
    private class ProgressListener implements EncoderProgressListener {
        /**
         * The field starts at -1 so that the first report, even 0%, is posted.
         */
        private int lastPercent = -1;

        @Override
        public void sourceInfo(MultimediaInfo info) {
        }

        @Override
        public void progress(int permil) {
            // Integer division maps permil to percent, so 537 becomes 53. The clamp bounds any
            // value outside 0 to 1000.
            int percent = Math.max(0, Math.min(100, permil / 10));
            // Many permil steps fall on the same percent, and only a change is posted.
            if (percent == lastPercent) return;
            lastPercent = percent;
            mainHandler.post(() -> {
                if (callback != null) callback.onProgress(percent);
            });
        }

        @Override
        public void message(String message) {
        }
    }
}
