/*
 * Gives every PlaybackListener method an empty body, so a screen overrides only the events it
 * needs. Chapter changes reach subclasses through onBeanChanged, which forwards to the
 * two-argument onPlayStateChanged hook.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * A PlaybackListener that does nothing; subclasses override onPlayStateChanged(boolean, CommonBean),
 * which is called when the current chapter changes.
 */
public class PlayStateAdapter implements PlayerEvents.PlaybackListener {

    /**
     * Hook for subclasses; its first argument is the local flag passed on unchanged from
     * onBeanChanged.
     */
    public void onPlayStateChanged(boolean playing, CommonBean bean) {
    }

    @Override
    public void onBeanChanged(boolean local, CommonBean bean) {
        onPlayStateChanged(local, bean);
    }

    @Override
    public void onDurationChanged(boolean local, long duration) {
    }

    @Override
    public void onPositionChanged(boolean local, long position) {
    }

    @Override
    public void onBufferDuration(boolean local, long length) {
    }

    @Override
    public void onSeekDone(boolean local, long downloaded) {
    }

    /**
     * This is the interface's one-argument overload, which carries the paused flag; it is not
     * forwarded to the two-argument hook.
     */
    @Override
    public void onPlayStateChanged(boolean paused) {
    }

    @Override
    public void onPlayingChanged(boolean loading) {
    }

    @Override
    public void onBookProgress(boolean local, CommonBean bean, long position) {
    }

    @Override
    public void onPlayModeChanged(boolean local, int bookId, int extra, int type) {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onPlayInfo(CommonBean bean, long duration, long position, long bufferLength,
                           long bufferPosition, boolean playing, boolean seeking) {
    }
}
