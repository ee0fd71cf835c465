/*
 * Observer callback posted by PrepareCacheTask. When it runs, it clears the owning manager's
 * downloading flag, allows play but not seeking, and passes the download path to the listener's
 * onTitleChanged.
 */
package com.melnodex.child.story.cache2;

import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.player.PlayerListener;

class ApplyCacheUrl extends DelayTaskScheduler.EventCallback<PlayerListener> {

    final PrepareCacheTask parent;
    final String localPath;

    ApplyCacheUrl(PrepareCacheTask parent, String localPath) {
        this.parent = parent;
        this.localPath = localPath;
    }

    @Override
    public void onEvent() {
        parent.owner.downloading = false;
        parent.owner.canPlay = true;
        parent.owner.canSeek = false;
        target.onTitleChanged(localPath);
    }
}
