/*
 * Declares an audio source that opens, closes, seeks by bytes, reads into buffers and reports its
 * format.
 */
package com.iflytek.recinbox.sdk.speech.interfaces;

public interface IAudioInputStream {
    void open();

    void close();

    int getDataLength();

    void seekTo(long bytes);

    int readData(byte[] buffer, int offset, int length);

    int getSampleRate();

    int getChannels();
}
