/*
 * Callback contract that reports a conversion's resulting file, its failure, or integer progress.
 */
package com.ali.nooreddine.audioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);

    void onProgress(int progress);
}
