/*
 * Declares the UI side of a story player. It shows a title, a list of CommonBean items and the
 * current index, and reflects loading, progress and PlayState from a PlayerView given to
 * bindPlayer. Unlike PlayerView, it is not a LifecycleObserver, so its onPagePause and
 * onPageResume carry no lifecycle annotations and must be called directly.
 */
package com.melnodex.child.story.ui.view.player;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.playlist.PlayState;
import frame.core.common.func.Callback;

public interface StoryPlayerView {
    void onInit();

    void setCallback(Callback<Object> callback);

    View getView2();

    void setTitle(String title);

    void setDataList(DuoList<CommonBean> arrayList);

    void playItem(CommonBean item, DuoList<CommonBean> list_1, int index);

    void setCurrentIndex(int index);

    void hide();

    void setVisible(boolean visible);

    boolean isShowing();

    void bindPlayer(PlayerView playerView);

    void showLoading();

    void setProgress(int playProgress);

    void onPlayIndexChanged(int index);

    void onSeekTo(int progress);

    void updateProgress(int duration, int progress);

    void onPagePause();

    void onPageResume();

    void setPlayState(PlayState playState);

    void clear();

    boolean isInRange(int index, int maxSize);

    void setList(DuoList<CommonBean> arrayList, int index);

    boolean isEmpty();
}
