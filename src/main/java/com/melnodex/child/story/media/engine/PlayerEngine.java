/*
 * Operations a player needs from its media engine: the underlying MediaPlayer, transport control,
 * seeking, duration and release.
 */
package com.melnodex.child.story.media.engine;

import android.media.MediaPlayer;

/**
 * The media engine under media.player.BasePlayer.
 */
public interface PlayerEngine {
    MediaPlayer getMediaPlayer();

    void pause();

    int getDuration();

    void release();

    boolean isPlaying();

    boolean next();

    boolean previous();

    boolean seekTo(int msec);

    void stop();
}
