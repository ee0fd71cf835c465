/*
 * Background step started by MvCacheManager.dispatchRequest when the delegate reports the item
 * missing. It builds the download-folder path, schedules SaveLocalTask to record it, and posts
 * ApplyCacheUrl so the manager's flags and the player switch to that file.
 */
package com.melnodex.child.story.cache2;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;

class PrepareCacheTask implements Runnable {

    final MvCacheManager owner;
    final CommonBean bean;
    final String url;

    PrepareCacheTask(MvCacheManager owner, CommonBean bean, String url) {
        this.owner = owner;
        this.bean = bean;
        this.url = url;
    }

    @Override
    public void run() {
        // Path form is <mRid>-<mFileSize>.mp4, for example 12-3456.mp4.
        final String localPath = DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD) + bean.mRid
                + "-" + bean.mFileSize + ".mp4";
        DelayTaskScheduler.getInstance().schedule(new SaveLocalTask(this, localPath));
        DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_MVCACHE,
                new ApplyCacheUrl(this, localPath));
    }
}
