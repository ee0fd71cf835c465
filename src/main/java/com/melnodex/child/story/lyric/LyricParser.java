package com.melnodex.child.story.lyric;

/**
 * Turns lyric file text into a Lyric (null for empty text).
 */
public interface LyricParser {
    /**
     * Callers must handle a null Lyric, which empty text gives.
     */
    Lyric parse(String text);
}
