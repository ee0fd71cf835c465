/*
 * Observer callbacks reporting three boolean player states: loading, paused and muted.
 */
package com.melnodex.child.story.player;

import com.melnodex.child.story.message.Observer;

public interface StateListener extends Observer{
    public void onLoadingChanged(boolean loading);

    public void onPausedChanged(boolean paused);

    public void onMutedChanged(boolean muted);

}
