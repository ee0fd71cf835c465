/*
 * Wraps a MediaPlayer that is prepared synchronously and mirrors its lifecycle in BasePlayer's
 * state. Each control call checks both the player reference and the current state before touching
 * MediaPlayer. load() is the shared create, configure and prepare step for both data-source entry
 * points, which differ only in whether playback starts afterwards.
 */
package com.melnodex.child.story.media;

import android.media.MediaPlayer;

/**
 * Plays a whole local file with android.media.MediaPlayer. release() frees the player
 * (PlayController calls it after reset()), start() resumes after a pause.
 */
public class LocalMediaPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private MediaPlayer player;

    /**
     * prepare() blocks the calling thread until the file is ready. A failure in creation,
     * setDataSource or prepare calls release(), which leaves the state STOPPED and the player
     * null, and load returns false.
     */
    private boolean load(String uri) {
        setState(STATE_PREPARING);
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(uri);
            player.prepare();
        } catch (Exception e) {
            release();
            return false;
        }
        setState(STATE_PREPARED);
        // The prepared listener runs before the caller decides between playing and paused, so it
        // observes STATE_PREPARED.
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        return true;
    }

    @Override
    public boolean setDataSource(String uri) {
        if (!load(uri)) {
            return false;
        }
        // autoPlay, inherited from BasePlayer, decides whether loading goes straight to playing or
        // stops at paused.
        if (autoPlay) {
            player.start();
            setState(STATE_PLAYING);
        } else {
            setState(STATE_PAUSED);
        }
        return true;
    }

    @Override
    public boolean prepareDataSource(String uri) {
        if (!load(uri)) {
            return false;
        }
        // Never starts playback, whatever autoPlay is set to.
        setState(STATE_PAUSED);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // When false is returned, including when no error listener is set, MediaPlayer goes on to
        // call onCompletion, so the state ends as STATE_COMPLETED.
        if (errorListener != null) {
            return errorListener.onError(this, what, extra);
        }
        return false;
    }

    @Override
    public void release() {
        // The field is cleared before releasing, so later calls see null. The state becomes
        // STOPPED even when no player existed.
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception e) {
            }
        }
        setState(STATE_STOPPED);
    }

    @Override
    public void start() {
        // Only resumes from paused, so a stopped or completed player is not restarted here.
        if (player != null && isPaused()) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void pause() {
        if (player != null && isPlaying()) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        // An IllegalStateException from stop is ignored, and the state is still set to STOPPED.
        if (player != null && isPrepared()) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            setState(STATE_STOPPED);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null && isPrepared()) {
            player.seekTo(msec);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Local files are fully available, so buffering is always reported as complete.
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            // Returns 0 before prepare, after release, or when MediaPlayer rejects the call in its
            // current state.
            return player == null || !isPrepared() ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void setMuted(boolean mute) {
        // Muting sets both channels to 0. Unmuting sets them to 1.0, not to any volume used
        // before.
        setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }
}
