/*
 * Singleton facade over DownloadDbManager for play-download records; each method forwards one
 * insert, update, query or delete call and returns its result unchanged.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.data.DownloadBean;
import com.melnodex.child.story.db.download.DownloadDbManager;

import java.util.List;

/**
 * 播放数据中心
 */
public class PlayDataMgr {
    private static PlayDataMgr mController;
    private static DownloadDbManager manager;

    private PlayDataMgr() {}

    /**
     * Creates a new instance and refetches DownloadDbManager whenever either static field is null;
     * otherwise returns the existing instance.
     */
    public static PlayDataMgr instance() {
        if (mController == null || manager == null) {
            mController = new PlayDataMgr();
            manager = DownloadDbManager.getInstance();
        }
        return mController;
    }

    public DownloadBean insertPlayDownload(DownloadBean p) {
        return manager.insert(p);
    }

    /**
     * The update methods return the manager's boolean result for the record with this rid.
     */
    public boolean updatePlaySig(int rid, String sig) {
        return manager.updateSig(rid, sig);
    }
    
    public boolean updatePlayFormat(int rid, String format) {
        return manager.updateFormat(rid, format);
    }

    public boolean updatePlayFilelength(int rid, long filelength) {
        return manager.updateFileLength(rid, filelength);
    }

    public boolean updatePlayLoadLength(int rid, long loadLength) {
        return manager.updateLoadLength(rid, loadLength);
    }

    public DownloadBean queryPlayDownloadByRid(int rid) {
        return manager.queryByRid(rid);
    }

    public List<DownloadBean> queryAllPlayDownload() {
        return manager.queryAll();
    }

    /**
     * Unlike the other lookups, this one takes rid as a String.
     */
    public boolean deletePlayDownloadByRid(String rid) {
        return manager.deleteByRid(rid);
    }

    public boolean deleteAllPlayDownload() {
        return manager.deleteAll();
    }

}
