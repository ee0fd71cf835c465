package com.melnodex.child.story.cache2;

import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.manager.CacheFactory;

/**
 * Saves the result for the owner's current bean, which is read when the task runs, not when it was
 * created. An "MP4" result is also saved as "MP4L".
 */
class SaveLocalTask extends DelayTaskScheduler.DelayedTask {

    final PrepareCacheTask parent;
    final String localPath;

    SaveLocalTask(PrepareCacheTask parent, String localPath) {
        this.parent = parent;
        this.localPath = localPath;
    }

    @Override
    public void execute() {
        if ("MP4".equals(parent.url)) {
            CacheFactory.getDelegate().saveBean(parent.owner.currentBean, "MP4L");
        }
        CacheFactory.getDelegate().isValid(parent.owner.currentBean, parent.url, localPath);
    }
}
