/*
 * Stand-in for the decoder interface of the app's native decoder library (com.melnodex.media.decoder,
 * JNI code that no registry serves). NativeMP3Decoder hands on to javazoom jlayer; NativeAACDecoder
 * has no served Java decoder.
 */
package com.melnodex.media.decoder;

public interface MediaDecoder {
    /** Opens the file; -1 on failure. */
    int load(String path);

    /** Decodes into buffer; returns the number of samples written, 0 when none now. */
    int readSamples(short[] buffer);

    boolean isReadFinished();

    int getChannelNum();

    int getSampleRate();

    int getBitrate();

    /** Duration in seconds. */
    int getDuration();

    int getSamplePerFrame();

    /** Position in ms. */
    int getCurrentPosition();

    String[] getSupportedFormats();

    void seekTo(int ms);

    void release();
}
