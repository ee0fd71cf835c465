/*
 * Stand-in for the app's JNI AAC decoder (native library, not served by any registry, and no served
 * Java AAC decoder exists): load always fails, so AudioTrackPlayer reports the file as not playable.
 */
package com.melnodex.media.decoder;

public class NativeAACDecoder implements MediaDecoder {

    public int load(String path) {
        return -1;
    }

    public int readSamples(short[] buffer) {
        return 0;
    }

    public boolean isReadFinished() {
        return true;
    }

    public int getChannelNum() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getBitrate() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getSamplePerFrame() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public String[] getSupportedFormats() {
        return new String[]{"aac"};
    }

    public void seekTo(int ms) {
    }

    public void release() {
    }
}
