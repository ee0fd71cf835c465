package com.melnodex.child.story.cache2;

import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.manager.CacheFactory;

/**
 * Saves the result for the task's own bean. An "MP4" result is also saved as "MP4L".
 */
class SaveLocalTask extends DelayTaskScheduler.DelayedTask {

    final PrepareCacheTask parent;
    final String localPath;

    SaveLocalTask(PrepareCacheTask parent, String localPath) {
        this.parent = parent;
        this.localPath = localPath;
    }

    @Override
    public void run() {
        if ("MP4".equals(parent.url)) {
            CacheFactory.getDelegate().saveBean(parent.bean, "MP4L");
        }
        CacheFactory.getDelegate().isValid(parent.bean, parent.url, localPath);
    }
}
