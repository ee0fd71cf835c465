/*
 * Implements all three StateListener callbacks as no-ops, for use where no reaction is wanted.
 */
package com.melnodex.child.story.player;

public class EmptyStateListener implements StateListener{
    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onPausedChanged(boolean paused) {

    }

    @Override
    public void onMutedChanged(boolean muted) {

    }
}
