/*
 * Contract for the app's single media player, covering three groups of operations: starting a list
 * (play, playPlaylist, setPlaylistAndRecord), reading the current list and item, and transport
 * control. In BasePlayer, ids named rid identify the list through the playlist's current bean, and
 * item ids identify entries inside it. Callers reach the implementation through
 * PlayerFactory.getPlayer.
 */
package com.melnodex.child.story.media.player;

import android.app.Activity;
import android.media.MediaPlayer;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.Playlist;

public interface PlayerControl {

    public boolean play(final Activity activity, CommonBean current,
                        DuoList<CommonBean> list,
                        final int index);

    void addToPlaylist(DuoList<CommonBean> list);

    /**
     * Replaces the current list with the one given; the result reports whether playback was
     * actually started.
     */
    boolean playPlaylist(Activity activity, Playlist play);


    /**
     * 切换播放列表并保存历史\播放记录
     */
    boolean setPlaylistAndRecord(CommonBean current, DuoList<CommonBean> list, int index);

    PlayMode getPlayMode();

    void setPlayMode(PlayMode mode);

    MediaPlayer getMediaPlayer();

    /**
     * 获取当前音频数据
     */
    CommonBean getCurrentItem();

    /**
     * 获取播放列表
     */
    Playlist getPlaylist();

    int getCurrentId();

    int getCurrentIndex();

    void setIndex(int index);

    int getPlayingRid();

    CommonBean getCurrentBean();

    String getCurrentName();

    String getCurrentImageUrl();

    String getListTitle();

    boolean isCurrentId(final int id);

    boolean isPlayingId(final int id);

    boolean hasError(final int rid);

    /**
     * Acts only when rid matches the list now playing; id is the entry to drop.
     */
    void removeItem(final int rid, final int id);

    boolean hasCurrentItem();

    void clearIfCurrent(final int rid);

    boolean seekTo(final int msec);

    void stop();

    boolean previous();

    boolean next();

    int getDuration();

    boolean isPlaying();

    void pause();

    void release();

}
