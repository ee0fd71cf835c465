/*
 * Keeps the last played playlist so playback can be restored. The playlist goes to a JSON file per
 * collection id in the playlists directory, and two preference ints hold the current collection id
 * and the last index for that id. save works out the id, writes both ints at once, caches the
 * playlist in mCurPlaylist and hands the file write to a background pool. load(pid) returns the
 * cached playlist when its current rid matches, otherwise reads the file, and in both cases
 * applies the stored index.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.util.FileUtils;
import app.util.PrefsUtils;
import base.core.lib.thread.ThreadPool;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.CurPlaylistParser;
import com.melnodex.child.story.ui.args.MediaHolders;
import com.melnodex.child.story.media.playlist.Playlist;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放记录
 *
 * 将播放的list记录下来, 可以决定是否要恢复播放历史
 *
 */
public enum HistoryDataMgr {
    Ins;

    private final static String TAG = "HistoryDataMgr";

    private final static String FILE_NAME = "lastPlaylist";

    /**
     * Set before its file is written, so load(pid) can return it while the background write is
     * still pending.
     */
    private Playlist mCurPlaylist = null;

    /**
     * Makes load() answer only its first call; every later call returns null.
     */
    private boolean mLoadOnce = false;

    private String getPlaylistFile(int pid) {
        // For pid 42 the name is lastPlaylist_42; every playlist that is not played as a
        // collection shares lastPlaylist_0.
        return FILE_NAME + "_" + pid;
    }

    private Playlist loadPlaylist(final int pid) {
        String file = getPlaylistFile(pid);
        String json = FileUtils.readText(FileUtils.joinPath(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), file));
        // A missing or empty file means there is no history for this id.
        if (StringUtils.isEmpty(json))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            return CurPlaylistParser.Ins.parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void savePlaylist(final int pid, final Playlist playlist) {
        // A playlist that matches the cached one is neither re-cached nor rewritten, so repeated
        // saves of the same list cost nothing.
        if (mCurPlaylist != null && mCurPlaylist.sameAs(playlist)) {
            return;
        }

        mCurPlaylist = playlist;
        ThreadPool.submit(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; a null serialization or any write error is dropped
                // silently.
                JSONObject root = CurPlaylistParser.Ins.serialize(playlist);
                if (root != null) {
                    try {
                        FileUtils.writeText(FileUtils.joinPath(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), getPlaylistFile(pid)), root.toString());
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    /**
     * 只读取一次
     *
     * @return 播放历史
     */
    public Playlist load() {
        if (mLoadOnce) {
            return null;
        }
        mLoadOnce = true;
        // The id defaults to 0, so a first run tries lastPlaylist_0; only a negative stored id
        // skips restoring.
        int pid = PrefsUtils.getInt("key_cur_play_pid", 0);
        if (pid < 0) {
            return null;
        } else {
            return load(pid);
        }
    }

    public Playlist readOnly() {
        return mCurPlaylist;
    }

    /** 保存播放列表 */
    public void save(CommonBean curBean, int index, final DuoList<CommonBean> curList) {
        // The more-pages flag is copied from the list and is left unset when the list is null.
        Playlist list = new Playlist(curBean, curList, index);
        if(curList != null) {
            list.setHasMore(curList.HasMore());
        }
        save(list);
    }

    /**
     * 保存播放列表
     *
     * @param playlist 要保存的播放列表
     */
    public void save(final Playlist playlist) {
        int pid = 0;
        // 15: 按合集请求
        if (playlist.current != null && playlist.current.mRequestType == 15) {
            // A collection play is keyed by the collection rid, e.g. mRid 42 gives id 42; anything
            // else uses id 0.
            pid = playlist.current.mRid;
        }
        // Preferences are written synchronously, before the file write that runs later.
        updateIndex(pid, playlist.normalizeIndex());
        savePlaylist(pid, playlist);
    }

    /**
     * 读取播放历史
     *
     * @param pid 集合
     */
    public Playlist load(final int pid) {
        Playlist playlist;
        // The cache avoids a disk read and also covers saves whose file write has not finished
        // yet.
        if (mCurPlaylist != null && mCurPlaylist.getCurrentRid() == pid) {
            playlist = mCurPlaylist;
        } else {
            playlist = loadPlaylist(pid);
        }

        if (playlist != null) {
            // The stored index replaces the playlist's own index, and setIndex changes the cached
            // instance as well.
            int index = PrefsUtils.getInt("key_col_last_bean_" + pid, 0);
            playlist.setIndex(index);
            return playlist;
        } else {
            return null;
        }
    }

    private void updateIndex(final int rid, final int index) {
        PrefsUtils.putInt("key_cur_play_pid", rid);
        PrefsUtils.putInt("key_col_last_bean_" + rid, index);
    }

    /**
     * 只更新索引
     *
     * @param index 当前位置
     */
    public void updateIndex(int index) {
        // Does nothing until save has cached a playlist.
        if (mCurPlaylist == null) {
            return;
        }
        CommonBean bean = mCurPlaylist.current;
        int id = 0;
        if (bean != null && bean.mRequestType == 15) {
            id = bean.mRid;
        }
        // Also rewrites key_cur_play_pid, using the same id rule as save.
        updateIndex(id, index);
        // Subscribers are notified only after both preference values are written.
        EventBus.getDefault().post(new MediaHolders.MediaItemHolder(mCurPlaylist));
    }

}
