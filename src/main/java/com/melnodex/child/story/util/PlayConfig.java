package com.melnodex.child.story.util;

/**
 * Settings of the play download.
 */
public class PlayConfig {
    /** Bytes read from the network before each write to the play file. */
    public static int PLAY_BUFFER_LEN = 16 * 1024;
}
