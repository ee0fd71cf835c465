/*
 * Holds one MediaPlayer at a time, recreated by newMediaPlayer() for each new source, and forwards
 * its callbacks to the inherited listener after updating state. The prepared flag guards every
 * MediaPlayer call that needs a prepared player, and seekWhenPrepared holds a position asked for
 * before then. release() clears all of this. onError clears prepared, so controls become no-ops
 * until a new source is prepared.
 */
package com.melnodex.child.story.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * The MV player of DuoMvFrg: a VideoPlayer over android.media.MediaPlayer. Like a VideoView it
 * remembers the state asked for (getTargetState), so a start() before prepare has finished is
 * kept and carried out by the owner once onPrepared reports it; a seekTo() before then is done
 * on prepare.
 */
public class MvPlayer extends VideoPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener {

    private MediaPlayer mediaPlayer;
    private Context context;
    private SurfaceHolder holder;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * The state the caller last asked for, kept apart from getState(), which reports the real
     * state. It outlives buffering, so onInfo knows whether to return to playing.
     */
    private int targetState = STATE_STOPPED;
    /**
     * The last value from onBufferingUpdate, reset to 0 for each new player.
     */
    private int bufferPercent = 0;
    private boolean prepared = false;
    /**
     * A value of 0 means no pending seek, so a seekTo(0) made before prepare is not replayed.
     * newMediaPlayer clears it, so a seek must come after the source is set.
     */
    private int seekWhenPrepared = 0;

    public static MvPlayer create() {
        return new MvPlayer();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public int getTargetState() {
        return targetState;
    }

    private MediaPlayer newMediaPlayer() {
        // Releasing first drops any previous player and resets targetState and prepared, so a
        // start() made before setting the source is forgotten.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // Reattaches a surface holder given earlier through setDisplay, before any source existed.
        if (holder != null) {
            mediaPlayer.setDisplay(holder);
        }
        bufferPercent = 0;
        seekWhenPrepared = 0;
        return mediaPlayer;
    }

    /**
     * Opens the uri and starts preparing it; errors go to the listener like player errors.
     */
    public void setVideoUri(Uri uri) {
        try {
            // The Uri overload of setDataSource uses the context, so setContext must be called
            // first.
            newMediaPlayer().setDataSource(context, uri);
            // Returns at once; prepared becomes true later, in onPrepared.
            prepareAsync();
        } catch (Exception e) {
            // Any failure is reported to the listener as MEDIA_ERROR_UNKNOWN with extra 0.
            setState(STATE_STOPPED);
            if (listener != null) {
                listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public boolean setDataSource(String path) {
        try {
            // Does not prepare, so the caller must call prepareAsync next. Exceptions become a
            // false result.
            newMediaPlayer().setDataSource(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void prepareAsync() {
        // Does nothing until a source has been set.
        if (mediaPlayer == null) {
            return;
        }
        setState(STATE_PREPARING);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        // Before prepare, only the wish is stored.
        targetState = STATE_PLAYING;
        if (prepared) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void resume() {
        start();
    }

    @Override
    public void pause() {
        targetState = STATE_PAUSED;
        // targetState changes even when nothing is paused, so a pause before prepare cancels an
        // earlier start wish.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void seekTo(int msec) {
        // Before prepare, only the last request is kept: seekTo(5000) then seekTo(8000) seeks to
        // 8000 in onPrepared.
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        // targetState and prepared are cleared before the player is dropped. The player is reset
        // and then released, and exceptions from either step are swallowed.
        targetState = STATE_STOPPED;
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            try {
                mp.reset();
                mp.release();
            } catch (Exception e) {
                // already released
            }
        }
        setState(STATE_STOPPED);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Stored so that players created later also get the surface.
        holder = sh;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared is set before the pending seek and the listener call, so the listener can call
        // start() or seekTo() directly.
        prepared = true;
        if (seekWhenPrepared != 0) {
            mp.seekTo(seekWhenPrepared);
        }
        setState(STATE_PREPARED);
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Setting targetState to COMPLETED stops a later buffering-end info from switching the
        // state back to PLAYING.
        targetState = STATE_COMPLETED;
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true when no listener is set tells MediaPlayer the error was handled, so
        // onCompletion does not follow.
        prepared = false;
        setState(STATE_STOPPED);
        if (listener != null) {
            return listener.onError(this, what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering while playing is shown as PREPARING. When buffering ends, the state returns to
        // PLAYING only if targetState is still PLAYING; after a pause() it stays PREPARING.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && getState() == STATE_PLAYING) {
            setState(STATE_PREPARING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && getState() == STATE_PREPARING
                && targetState == STATE_PLAYING) {
            setState(STATE_PLAYING);
        }
        if (listener != null) {
            listener.onInfo(this, what, extra);
        }
        // Every info event is reported as handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        if (listener != null) {
            listener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // The raw listener receives the MediaPlayer, while the inherited listener receives this
        // wrapper.
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(mp);
        }
        if (listener != null) {
            listener.onSeekComplete(this);
        }
    }
}
