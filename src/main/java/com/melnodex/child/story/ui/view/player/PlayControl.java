/*
 * Declares the playback commands a caller uses, plus attachView, which binds a PlayerView for a
 * given SourceType and returns the StoryPlayerView that shows it.
 */
package com.melnodex.child.story.ui.view.player;

import com.melnodex.child.story.data.SourceType;

public interface PlayControl {
    public void play();

    public void next();

    public void pausePlay();

    void setPlayIndex(int index);

    void reset();

    void setPlayState(int state, boolean isBuffering);

    void release();

    public boolean isPrepared();

    StoryPlayerView attachView(PlayerView view, SourceType sourceType);

}
