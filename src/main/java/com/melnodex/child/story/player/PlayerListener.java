/*
 * Observer callbacks through which a video player reports progress, stop and start of playback,
 * title and duration, source changes, fullscreen mode and buffering; implementers must supply
 * every callback.
 */
package com.melnodex.child.story.player;

import android.net.Uri;

import com.melnodex.child.story.message.Observer;

public interface PlayerListener extends Observer{
    public void onPositionChanged(int pos);

    public void onStop();

    public void onPlayVideo(Uri id, boolean showFullScreenView);

    void onTitleChanged(String title);

    void onDurationChanged(long duration);

    void onVideoSourceChanged(Uri uri);

    void onFullscreenChanged(boolean fullscreenModel);

    void onBufferingChanged(int percent);

    void onVideoUriChanged(Uri newUri);

    void onBufferProgress(int percent);
}
