/*
 * Backs the engine contract with a single MediaPlayer made on first request. Every method other
 * than getMediaPlayer treats a missing player as nothing to do, and next and previous always
 * return false.
 */
package com.melnodex.child.story.media.engine;

import android.media.MediaPlayer;

/**
 * PlayerEngine over the system MediaPlayer (made when first asked for). It holds one item, so
 * next/previous have nothing to move to.
 */
public class SystemPlayerEngine implements PlayerEngine {
    /**
     * Null until getMediaPlayer is called and null again after release, so a later getMediaPlayer
     * builds a fresh player.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    @Override
    public void pause() {
        // isPlaying is false for a null player, so this check also guards the dereference.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Gives 0 before any player exists rather than asking MediaPlayer.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field keeps later calls away from the released player.
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean previous() {
        return false;
    }

    @Override
    public boolean seekTo(int msec) {
        // false tells the caller that no seek was issued because no player exists yet.
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.seekTo(msec);
        return true;
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
}
