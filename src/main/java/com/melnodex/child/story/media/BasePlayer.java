/*
 * Provides the base for audio players: a locked integer state (stopped, preparing, prepared,
 * paused, playing, completed), status queries built on that state, optional listener slots for
 * subclasses to fill and fire, and abstract playback, seek, volume and data-source operations for
 * subclasses to implement. Subclasses report progress by calling setState, and queries such as
 * isPlaying read the same value under a private lock. Shared helpers such as isRealComplete,
 * fadeVolume and reset combine the abstract operations with the state.
 */
package com.melnodex.child.story.media;

import base.common.app.log.Logger;

public abstract class BasePlayer {
    public static final int MEDIA_INFO_LOG = 0;
    public static final int MEDIA_INFO_BITRATE = 1;
    public static final int MEDIA_INFO_DURATION = 2;
    public static final int MEDIA_INFO_CHANNEL = 3;
    public static final int MEDIA_INFO_SAMPLERATE = 4;
    public static final int MEDIA_INFO_SAMPLEPERFRAME = 5;
    /**
     * Guards state so that setState and getState see consistent values across threads; listener
     * callbacks run outside it.
     */
    private final Object lock = new Object();
    private static final String TAG ="BasePlayer";
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_COMPLETED = 5;
	protected boolean autoPlay = true;
	protected PreparedListener preparedListener = null;
	protected CompletionListener completionListener = null;
	protected ErrorListener errorListener = null;
	protected SeekCompleteListener seekCompleteListener = null;
	protected InfoListener infoListener = null;
	protected BufferingUpdateListener bufferingListener = null;
	/**
	 * Starts at 0, which is STATE_STOPPED, and is written only through setState.
	 */
	private int state = 0;

	public boolean isCompleted() {
		return getState() == STATE_COMPLETED;
	}

    public boolean isPaused() {
        return getState() == STATE_PAUSED;
    }

    /**
     * Counts every state from PREPARED upward, so paused, playing and completed players all report
     * prepared.
     */
    public boolean isPrepared() {
        return getState() >= STATE_PREPARED;
    }

    public boolean isPreparing() {
        return getState() == STATE_PREPARING;
    }

    public boolean isPlaying() {
        return getState() == STATE_PLAYING;
    }

    /**
     * Treats the completed state as real only when the position is within 5000 of the duration, or
     * when the duration is 0 and no comparison is possible. Example: duration 300000 and position
     * 296000 give a gap of 4000, so the result is true; position 290000 gives 10000, so the result
     * is false even though the state is completed.
     */
    public boolean isRealComplete(){
    	boolean isComplete = isCompleted();
    	int len1 = getDuration();
    	int len2 = getCurrentPosition();
    	Logger.info(TAG, "isRealComplete, len1:" + len1+" len2:"+len2+" isComplete:"+isComplete);
    	int subLen = Math.abs(len1 - len2);
		if (isComplete && subLen < 5000)
    		return true;
		else if(isComplete && len1 == 0){
    		return true;
    	}
    	return false;
    }

    public boolean isStoppedOrCompleted() {
        return getState() == STATE_STOPPED || getState() == STATE_COMPLETED;
    }

    public void setAutoPlay(boolean autoPrepared) {
        this.autoPlay = autoPrepared;
    }

    public abstract void release();

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void seekTo(int i);

	public abstract int getBufferPercentage();

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract void setLooping(boolean y);

    public abstract void setVolume(float left, float right);

	public abstract boolean setDataSource(String uri);

	public abstract boolean prepareDataSource(String uri);

    /**
     * While playing, steps the volume from start to end in five equal increments and blocks the
     * caller for about 110 ms; when not playing, it jumps straight to end. Example: start 0.0 and
     * end 1.0 give a step of 0.2 and levels 0.2, 0.4, 0.6, 0.8 and 1.0.
     */
    public void fadeVolume(float start, float end) {
        if (!isPlaying()) {
            setVolume(end, end);
        } else {
            float diff = end - start;
            // A change smaller than 0.01 is ignored entirely and leaves the current volume as it
            // is.
            if (Math.abs(diff) < 0.01f) {
                return;
            }

            final int STEP = 5;
            long delay = 50;
            float step = diff / STEP;
            // The sleeps take 50, 40, 20 ms, and then delay goes negative (20 - 30 = -10), so the
            // remaining steps run without sleeping and all 5 steps reach the end level.
            for (int i = 0; i < STEP; ++i) {
                start += step;
                setVolume(start, start);
                try {
                    Thread.sleep(Math.max(delay, 0));
                    delay -= (i + 1) * 10;
                } catch (InterruptedException e) {
                    // An interrupt ends the fade early, and the volume stays at the last
                    // intermediate level that was set.
                    break;
                }
            }
        }
    }

    public void setPreparedListener(PreparedListener l) {
        preparedListener = l;
    }

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    public void setSeekCompleteListener(SeekCompleteListener l) {
        seekCompleteListener = l;
    }

    /**
     * Swaps the state under the lock, then fires seekCompleteListener outside the lock on the
     * caller's thread, and only when the value actually changed; setting the same state twice
     * fires nothing.
     */
    public void setState(int newState) {
        int oldState = 0;
        synchronized (lock) {
            oldState = state;
            state = newState;
        }

        if (oldState != newState && seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setInfoListener(InfoListener l) {
        this.infoListener = l;
    }

    public void setBufferingListener(BufferingUpdateListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

	public int getState() {
        synchronized (lock) {
            return state;
        }
	}

	public abstract void setMuted(boolean mute);

	/**
	 * Calls the subclass stop first and then forces STATE_STOPPED, so STATE_STOPPED is the state
	 * that remains afterwards.
	 */
	public void reset() {
        stop();
        setState(STATE_STOPPED);
	}

    public interface CompletionListener {
        public void onCompletion(BasePlayer player);
    }

    public interface ErrorListener {
        public boolean onError(BasePlayer player, int what, int extra);
    }

    public interface PreparedListener {
        public void onPrepared(BasePlayer player);
    }

    public interface InfoListener {
        public void onInfo(BasePlayer player, int what, int extra);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(BasePlayer mp);
    }

    public interface BufferingUpdateListener {
        void onBufferingUpdate(BasePlayer player, int percent);
    }
}
