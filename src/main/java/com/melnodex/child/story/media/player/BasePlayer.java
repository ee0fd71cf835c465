/*
 * Implements most of PlayerControl as a base class, leaving only play to subclasses: queries about
 * position and identity go to the current Playlist, and transport calls go to the PlayerEngine.
 * Pause, next, previous and seekTo run only when hasCurrentItem is true and an engine exists;
 * otherwise they do nothing or return false. After release the engine field is null, so every
 * engine-backed method returns its default (0, false or null) until a subclass sets a new engine.
 * The context and the error set are static, so all instances share them.
 */
package com.melnodex.child.story.media.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.GlobalData;
import com.melnodex.child.story.media.engine.PlayerEngine;
import com.melnodex.child.story.media.playlist.Playlist;

import com.melnodex.child.story.util.NetworkStateUtil;
import app.util.ToastUtils;

import java.util.HashSet;

public abstract class BasePlayer implements PlayerControl {

    /**
     * Static context shared by every player; this class never reads or writes it.
     */
    public static Context mContext;
    protected PlayerEngine engine;
    protected Playlist playlist = null;
    /**
     * Resource ids that hasError reports as failed; nothing in this class adds to the set.
     */
    public static HashSet<Integer> mErrorList = new HashSet<>();

    /**
     * 使用移动网络播放时提示一次流量
     */
    protected void showMobileNetworkTip() {
        // GlobalData.PLAY_MOBILE_TIP is set right after the toast, so the warning appears once
        // until something resets that flag.
        if (!GlobalData.PLAY_MOBILE_TIP &&
                NetworkStateUtil.isMobileNetwork()) {
            ToastUtils.showShortToast("手机正在使用移动网络，请注意流量");
            GlobalData.PLAY_MOBILE_TIP = true;
        }
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        if (null != engine) {
            return engine.getMediaPlayer();
        }
        return null;
    }

    @Override
    public void pause() {
        if (hasCurrentItem() && null != engine) {
            engine.pause();
        }
    }

    @Override
    public int getCurrentIndex() {
        Playlist pl = getPlaylist();
        if (pl != null) {
            // normalizeIndex can rewrite the playlist's index: an out-of-range index becomes 0 on
            // a non-empty list and -1 on an empty one.
            return pl.normalizeIndex();
        }
        return -1;
    }

    @Override
    public String getCurrentImageUrl() {
        CommonBean item = getCurrentBean();
        if (item != null) {
            return item.mImgUrl;
        }
        return "";
    }

    @Override
    public void removeItem(final int rid, final int id) {
        // Ignore removals aimed at a list other than the one now playing, which is identified by
        // the playlist's current bean rid.
        if (getPlayingRid() != rid) {
            return;
        }
        // If the removed item is the one playing, move playback on first so the engine leaves it
        // before it is deleted from the list.
        if (getCurrentId() == id) {
            next();
        }
        Playlist pl = getPlaylist();
        pl.removeById(id);
    }

    @Override
    public int getPlayingRid() {
        Playlist pl = getPlaylist();
        if (pl != null) {
            // Returns the rid of the bean that identifies the whole list, not the rid of the item
            // at the index. The result is 0 when that bean is null and -1 when there is no
            // playlist.
            return pl.getCurrentRid();
        }
        return -1;
    }

    @Override
    public int getDuration() {
        if (null == engine) {
            return 0;
        }
        return engine.getDuration();
    }

    @Override
    public void release() {
        if (null == engine) {
            return;
        }
        // The engine is dropped after release, and this class never recreates it.
        engine.release();
        engine = null;
    }

    @Override
    public boolean isPlaying() {
        if (null == engine) {
            return false;
        }
        return engine.isPlaying();
    }

    @Override
    public CommonBean getCurrentBean() {
        Playlist pl = getPlaylist();
        if (null != pl) {
            // Returns the list-identifying bean stored in the playlist, not the item at the index;
            // getCurrentItem returns the item at the index.
            return pl.current;
        }
        return null;
    }

    @Override
    public String getCurrentName() {
        Playlist pl = getPlaylist();
        if (null != pl) {
            return pl.getCurrentName();
        }
        return "";
    }

    @Override
    public String getListTitle() {
        DuoList pl = getPlaylist();
        if (null != pl) {
            return pl.getTitle();
        }
        return "";
    }

    @Override
    public boolean next() {
        if (hasCurrentItem() && null != engine) {
            return engine.next();
        }
        return false;
    }

    @Override
    public boolean isCurrentId(final int id) {
        return getCurrentId() == id;
    }

    @Override
    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public boolean previous() {
        if (hasCurrentItem() && null != engine) {
            return engine.previous();
        }
        return false;
    }

    @Override
    public abstract boolean play(Activity activity, CommonBean current,
                                 DuoList<CommonBean> list, int index);

    @Override
    public boolean hasError(final int rid) {
        return mErrorList.contains(rid);
    }

    @Override
    public void clearIfCurrent(final int rid) {
        // Stop the engine before emptying the list, so nothing keeps playing an entry that is
        // gone; after clear, hasCurrentItem is false.
        if (getPlayingRid() == rid) {
            stop();
            Playlist pl = getPlaylist();
            if (pl != null) {
                pl.clear();
            }
        }
    }

    @Override
    public int getCurrentId() {
        Playlist pl = getPlaylist();
        if (pl != null) {
            return pl.getCurrentId();
        }
        return -1;
    }

    @Override
    public boolean seekTo(final int msec) {
        if (hasCurrentItem() && null != engine) {
            return engine.seekTo(msec);
        }
        return false;
    }

    @Override
    public void stop() {
        if (null != engine) {
            engine.stop();
        }
    }

    @Override
    public boolean isPlayingId(final int rid) {
        return getPlayingRid() == rid;
    }

    @Override
    public CommonBean getCurrentItem() {
        Playlist pl = getPlaylist();
        if (pl != null) {
            return pl.getCurrentItem();
        }
        return null;
    }

    @Override
    public boolean hasCurrentItem() {
        Playlist pl = getPlaylist();
        // Gate for the transport calls: true only when a playlist exists and its index lies within
        // 0..size-1.
        return pl != null && pl.hasCurrent();
    }
}
