/*
 * Runs a full-screen shared popup that lists the current book's chapters from PlayState and starts
 * playback of a tapped chapter. Each show fills the adapter with a new list built from
 * PlayState.mChapterList, scrolls to PlayState.mIndex and remembers PlayState.mCurBook. A playback
 * listener, registered once when the first instance is built from an Activity, updates each row's
 * mIsPlaying flag and redraws only visible rows whose flag changed. context2 keeps the context
 * from the latest getInstance call and is used for layout offsets and for starting playback.
 */
package com.melnodex.child.story.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.PlayStateAdapter;
import com.melnodex.child.story.media.PlayerEvents;
import com.melnodex.child.story.adapter.PlaylistAdapter;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.PullAndLoadListView;

import base.common.app.log.Logger;

import java.util.List;

public class PlaylistWindow extends BasePopup implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "PlaylistWnd";
    private static PlaylistWindow instance;
    private View contentLayout;
    private PullAndLoadListView listView;
    private PlaylistAdapter adapter;

    private CommonBean currentBook;
    /**
     * This is static and overwritten by every getInstance call. onItemClick casts it to Activity,
     * so the latest caller must pass an Activity.
     */
    private static Context context2;

    /**
     * Setting any click listener makes the content layout clickable, so taps on it are handled
     * there instead of reaching its parent.
     */
    private View.OnClickListener contentClickListener = new NoOpClickListener();

    @SuppressLint("InflateParams")
    private PlaylistWindow(Context context) {
        super(context,
                LayoutInflater.from(context).inflate(R.layout.popwindow_playlist, null),
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        super.init();

        context2 = context;
    }

    /**
     * The playback listener is added only when the very first call passes an Activity. Later calls
     * never register it.
     */
    public static PlaylistWindow getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistWindow(context);
            if (context instanceof Activity) {
                MainPlayController player = MainPlayController.getInstance((Activity) context);
                player.addListener(instance.playStateListener);
            }
        }

        context2 = context;

        return instance;
    }

    @Override
    protected final void onShow() {
        List<CommonBean> beans = PlayState.mChapterList;
        // A null or empty chapter list leaves the adapter contents and currentBook as they were
        // before.
        if (beans != null && beans.size() != 0) {
            DuoList<CommonBean> cur = new DuoList<>();
            for (CommonBean bean : PlayState.mChapterList) {
                cur.add(CommonBean.copy(bean));
            }

            adapter.setItemList(cur);

            // Scrolls so that the row at the playing index is shown.
            listView.setSelection(PlayState.mIndex);
            currentBook = PlayState.mCurBook;
        }
    }

    @Override
    protected void initContent(View v) {
        contentLayout = v.findViewById(R.id.pop_content_layout);
        contentLayout.setOnClickListener(contentClickListener);

        listView = (PullAndLoadListView) v.findViewById(R.id.data_view);
        // context2 is set only after init() returns, so the popup's own context builds the rows.
        adapter = new PlaylistAdapter(context);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRefreshable(false);
    }

    @Override
    protected void showCentered(View anchor) {
        // The vertical offset is 13 dp, converted with the context from the latest getInstance
        // call.
        super.showAsDropDown(anchor, Gravity.CENTER, DensityUtil.dip2px(context2, 13.0F));
    }

    private class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuoList<CommonBean> beans = new DuoList<>();
        beans.addAll(adapter.getItems());
        beans.setHasMore(false);
        PlayLauncher launcher = PlayLauncher.getInstance((Activity) context2);
        launcher.playChapter(beans, PlayState.mCurBook, position);
    }

    @Override
    public void onClick(View v) {
    }

    private PlayerEvents.PlaybackListener playStateListener = new PlayStateAdapter() {
        @Override
        public void onPlayStateChanged(boolean isPlaying, CommonBean book) {
            if (adapter != null && adapter.getItems() != null) {
                // 更新播放状态即可
                if (currentBook == null || currentBook.mRid != PlayState.mBookId) {
                    return;
                }
                for (int i = 0; i < adapter.getCount(); i++) {
                    CommonBean bean = adapter.getItem(i);
                    if (bean != null) {
                        boolean isPlayingItem = bean.mIsPlaying;
                        // Only rows whose flag flips are redrawn. For example, when mIndex moves
                        // from 3 to 4, only rows 3 and 4 refresh.
                        bean.mIsPlaying = (i == PlayState.mIndex);
                        if (isPlayingItem ^ bean.mIsPlaying) {//any has a different value with the other,means changed
                            refreshItem(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Scrolls back to the row at PlayState.mIndex.
     */
    protected final void scrollToPlaying() {
        listView.setSelection(PlayState.mIndex);
    }

    /**
     * Rows outside the visible range are skipped, since the list binds them again when they scroll
     * in. A visible row maps to child index - first, so with the first visible row at 10, index 12
     * is child 2. getView then rebinds that child in place, and any exception is only logged.
     */
    protected void refreshItem(int index) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (index < start || index > end) {
            return;
        }
        try {
            View v = listView.getChildAt(index - start);
            if (v != null) {
                adapter.getView(index, v, listView);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "更新进度失败");
        }
    }
}
