/*
 * Provides the base for video players, with the same locked integer state and status queries as
 * BasePlayer but one VideoPlayerListener that receives every callback. Subclasses implement the
 * data source, asynchronous preparation, display surface, video size and playback operations, and
 * report progress through setState. stop only delegates to the subclass's release.
 */
package com.melnodex.child.story.media;

import android.view.SurfaceHolder;

import base.core.lib.thread.ThreadPool;

public abstract class VideoPlayer {

	private final Object lock = new Object();
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_COMPLETED = 5;
    public static final int MEDIA_INFO_LOG = 0;
    public static final int MEDIA_INFO_BITRATE = 1;
    public static final int MEDIA_INFO_DURATION = 2;
    public static final int MEDIA_INFO_CHANNEL = 3;
    public static final int MEDIA_INFO_SAMPLERATE = 4;
    public static final int MEDIA_INFO_SAMPLEPERFRAME = 5;
	private int state = 0;
	/**
	 * Looping is on by default; setLooping only records the flag for subclasses to read.
	 */
	protected boolean looping = true;
	protected VideoPlayerListener listener = null;
	
	public boolean isCompleted() {
		return getState() == STATE_COMPLETED;
	}

    public boolean isPaused() {
        return getState() == STATE_PAUSED;
    }

    public boolean isPrepared() {
        return getState() >= STATE_PREPARED;
    }

    public boolean isPreparing() {
        return getState() == STATE_PREPARING;
    }

    public boolean isPlaying() {
        return getState() == STATE_PLAYING;
    }


    public boolean isStoppedOrCompleted() {
        return getState() == STATE_STOPPED || getState() == STATE_COMPLETED;
    }
    
    public void setLooping(boolean looping)
    {
    	this.looping = looping;
    }
    
    public abstract boolean setDataSource(String path);

	public abstract void prepareAsync();
	
	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract int getBufferPercentage();

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract void release();

	public abstract void start();

	public abstract void setDisplay(SurfaceHolder sh);
	
	/**
	 * Updates the state under the lock and, on any change and not only on completion, posts
	 * onCompletion to the ThreadPool. The callback therefore runs on a pool thread after setState
	 * returns and carries no state, so a listener learns the new state only through getState.
	 */
	public void setState(int newState)
	{
        int oldState = 0;
        synchronized (lock) {
        	oldState = state;
        	state = newState;
        }
        if(oldState != newState&&listener!=null){
        	ThreadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					listener.onCompletion(VideoPlayer.this);
				}
			});
       }
	}

    public void setListener(VideoPlayerListener l) {
    	listener = l;
    }
    
    public int getState() {
        synchronized (lock) {
            return state;
        }
	}
    
    /**
     * Delegates to the subclass's release.
     */
    public void stop(){
    	release();
    }
    
    public abstract void pause();

    public abstract void seekTo(int i);
    
    public interface VideoPlayerListener {
    	public void onCompletion(VideoPlayer mp);
    	
    	public void onVideoSizeChanged(VideoPlayer mp, int width, int height);

    	public boolean onError(VideoPlayer mp, int what, int extra);

    	public void onInfo(VideoPlayer mp, int what, int extra);

    	public void onPrepared(VideoPlayer mp);

		void onSeekComplete(VideoPlayer mp);

		void onBufferingUpdate(VideoPlayer mp, int percent);
		
    }
}
