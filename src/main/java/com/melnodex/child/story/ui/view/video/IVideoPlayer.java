/*
 * Sets out the playback controls for a video player that is also a LifecycleObserver, so a player
 * registered on a Lifecycle gets onPagePause on ON_PAUSE and onPageResume on ON_RESUME from the
 * annotations below.
 */
package com.melnodex.child.story.ui.view.video;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;

public interface IVideoPlayer extends LifecycleObserver {
    void start();

    void stop();

    void pause();

    void resume();

    boolean isPlaying();

    boolean isReady();

    void prepare();

    boolean seekTo(int mesc);

    int getDuration();

    int getPlayProgress();

    View getVideoView();

    void release();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPagePause();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onPageResume();

    int getOriLeftMargin();

    int getOriTopMargin();
}
