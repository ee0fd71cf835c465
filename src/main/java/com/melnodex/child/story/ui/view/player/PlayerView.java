/*
 * Declares a media player view with transport control, position and buffering queries, and
 * seeking. As a LifecycleObserver, its annotations bind onPageResume and onPagePause to the
 * owner's ON_RESUME and ON_PAUSE events.
 */
package com.melnodex.child.story.ui.view.player;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface PlayerView extends LifecycleObserver {

    void start();

    void prepare();

    void pause();

    void stop();

    boolean isReady();

    int getDuration();

    int getCurrentPosition2();

    int getCurrentPosition();

    boolean seekTo(int msec);

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onPageResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPagePause();

    void retryPlay();

    void stopPlaying();

    boolean isPlaying();

    int getBufferPercent();

    int getCurrentIndex();

    View getPlayerView();
}
