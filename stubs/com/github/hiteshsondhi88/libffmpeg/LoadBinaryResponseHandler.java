/*
 * Stand-in for the FFmpeg wrapper's load handler: onSuccess when the program runs, else onFailure.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface LoadBinaryResponseHandler {
    void onSuccess();

    void onFailure();
}
