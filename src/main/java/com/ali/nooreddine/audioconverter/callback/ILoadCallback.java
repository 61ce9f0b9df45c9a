/*
 * Callback contract that reports whether a load step succeeded or failed with an exception.
 */
package com.ali.nooreddine.audioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
