/*
 * Concrete player and singleton behind PlayerFactory. It installs new Playlists, applies the
 * static play mode to them, and records each list in history and each current bean in recent
 * plays. For video it hands playback to VideoPlayActivity instead of playing in place. play wraps
 * its arguments in a Playlist and calls playPlaylist. setPlaylistAndRecord does the same
 * bookkeeping without the ad check and without starting an activity. The mode is static, so it
 * applies to every list installed later.
 */
package com.melnodex.child.story.media.player;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.RecentPlayMgr;
import com.melnodex.child.story.media.engine.PlayerEngine;
import com.melnodex.child.story.media.engine.SystemPlayerEngine;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.activity.VideoPlayActivity;

import app.util.ToastUtils;

public class PlayerManager extends BasePlayer {

    public static PlayMode mPlayMode = PlayMode.CIRCLE;

    private static PlayerManager instance;

    /**
     * A null engine is not stored, which leaves the field null, so engine-backed calls in
     * BasePlayer return their defaults.
     */
    public PlayerManager(PlayerEngine engine) {
        if (engine != null) {
            this.engine = engine;
        }
    }

    /**
     * Created lazily on the first call, with a SystemPlayerEngine; later calls return the same
     * object.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager(new SystemPlayerEngine());
        }

        return instance;
    }

    @Override
    public void addToPlaylist(DuoList<CommonBean> list) {
        if (playlist == null) {
            // A list created here keeps Playlist's default ORDER mode, because mPlayMode is
            // applied only in playPlaylist, setPlaylistAndRecord and setPlayMode.
            playlist = new Playlist(new CommonBean(), list, 0);
        } else {
            playlist.addAll(list);
        }

    }

    @Override
    public boolean playPlaylist(Activity activity, Playlist play) {
        // The playlist is replaced and given the mode before the activity check, so a null
        // activity still switches the list but records nothing.
        playlist = play;
        playlist.setMode(mPlayMode);
        if (activity == null) {
            return false;
        }

        CommonBean lastPlay = playlist.current;
        CommonBean now = playlist.getCurrentItem();

        // When AdGate.shouldShowBean rejects the item at the index, the method returns before
        // saving history or starting the screen.
        if (now != null && !AdGate.shouldShowBean(now, activity, "video_click")) {
            return false;
        }

        // History stores the whole list, while recent plays store the list-identifying bean.
        HistoryDataMgr.Ins.save(playlist);

        if (playlist.current != null) {
            RecentPlayMgr.Video.saveRecent(playlist.current);
        }

        if (now != null) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            // SINGLE_TOP makes Android reuse an existing VideoPlayActivity at the top of the task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean play(Activity activity, CommonBean current, DuoList<CommonBean> list, int index) {
        if (list == null || list.size() == 0 || activity == null) {
            ToastUtils.showShortToast("暂时无法播放");
            return false;
        }

        Playlist pl = new Playlist(current, list, index);
        return playPlaylist(activity, pl);
    }

    @Override
    public boolean setPlaylistAndRecord(CommonBean current, DuoList<CommonBean> list, int index) {

        // Same installation and recording as playPlaylist, but with no null or empty check on
        // list, no ad check and no activity launch; it returns true in every case.
        playlist = new Playlist(current, list, index);
        playlist.setMode(mPlayMode);

        HistoryDataMgr.Ins.save(playlist);

        if (current != null) {
            RecentPlayMgr.Video.saveRecent(current);
        }
        return true;
    }

    @Override
    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    @Override
    public void setPlayMode(PlayMode mode) {
        // Updates the static mode and pushes it into the live playlist so the next moveNext
        // already follows it.
        this.mPlayMode = mode;

        if (playlist != null) {
            playlist.setMode(mode);
        }

    }

    @Override
    public void setIndex(int index) {
        if (playlist != null) {
            playlist.setIndex(index);
        }
    }


}
