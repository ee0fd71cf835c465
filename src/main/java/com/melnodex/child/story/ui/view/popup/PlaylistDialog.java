/*
 * Shows the current playlist in a dialog and keeps it in sync with playback. onCreate builds the
 * list, its adapter and a download-progress handler, and registers show and dismiss hooks. On
 * show, the dialog subscribes playbackListener to MainPlayController and reloads rows from the
 * static PlayState chapter list. On dismiss, it unsubscribes and clears the rows. The play-mode
 * toggle, tapping a row and the download button all act on PlayState or on PlayLauncher through
 * the Activity passed in as context.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.PlaylistAdapter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.drawer.DownloadProgressListener;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.PlayStateAdapter;
import com.melnodex.child.story.media.PlayerEvents;
import com.melnodex.child.story.player.StateListener;
import com.melnodex.child.story.ui.args.BeanHolders;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放列表弹窗
 *
 */
public class PlaylistDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PullAndLoadListView listView;
    private PlaylistAdapter adapter;
    private CommonBean currentBook;
    private DownloadProgressListener helper;
    private DownloadProgressListener itemHandler;
    private DuoImageView modeIcon;
    private TextView modeName;
    /**
     * Cast to Activity in the show, dismiss and item-click paths, so the dialog must be built with
     * an Activity context.
     */
    private Context context;

    public PlaylistDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void updateModeLabel() {
        // Any mode other than 0 is shown as single-track repeat.
        if (PlayState.mPlayMode == 0) {
            modeName.setText("循环播放");
            modeIcon.setStatusImage("playlist_mode_circle");
        } else {
            modeName.setText("单曲循环");
            modeIcon.setStatusImage("playlist_mode_single");
        }
    }

    private void setHelper(DownloadProgressListener helper) {
        this.helper = helper;
    }

    protected final void refreshPlaylist() {
        // Rows are cleared first, so an empty or null chapter list leaves the list blank and does
        // not change currentBook or the mode label.
        adapter.clearItems();
        List<CommonBean> chapters = PlayState.mChapterList;
        if (!(chapters == null || chapters.size() == 0)) {
            DuoList<CommonBean> duoList = new DuoList<>();
            for (CommonBean bean : PlayState.mChapterList) {
                // Each row holds the result of CommonBean.copy, and those row objects are the ones
                // whose mIsPlaying flags playbackListener later changes.
                duoList.add(CommonBean.copy(bean));
            }
            adapter.setItemList(duoList);
            // Scrolls to the chapter PlayState marks as current.
            listView.setSelection(PlayState.mIndex);
            this.currentBook = PlayState.mCurBook;
            updateModeLabel();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the per-row download button is handled; the adapter sends that button's clicks here
        // through setClickListener.
        if (view.getId() == R.id.download_btn) {
            CommonBeanActions.onDownloadClick(adapter, view, this.currentBook, listView, context, this.itemHandler);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.popwindow_playlist);
        listView = (PullAndLoadListView) findViewById(R.id.data_view);

        adapter = new PlaylistAdapter(getContext());
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRefreshable(false);

        // Download progress redraws only the changed row and posts that row's bean on the default
        // EventBus for other screens.
        itemHandler = new DownloadProgressListener(new DownloadProgressListener.ItemCallback() {
            @Override
            public void notifyItemChanged(int i) {
                listView.refreshItem(i);
                EventBus.getDefault().post(new BeanHolders.PlainBeanHolder(getItem(i)));
            }

            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }
        });

        // Unsubscribing here pairs with the subscription in the show listener, so the player does
        // not keep calling into a closed dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainPlayController.getInstance((Activity) context).removeListener(playbackListener);
                adapter.clearItems();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                MainPlayController.getInstance((Activity) PlaylistDialog.this.context).addListener(PlaylistDialog.this.playbackListener);
                PlaylistDialog.this.refreshPlaylist();
            }
        });

        modeName = (TextView) findViewById(R.id.play_mode_name);
        modeIcon = (DuoImageView) findViewById(R.id.play_mode_icon);
        findViewById(R.id.play_mode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the two modes, 0 for loop-all and 1 for single-track repeat, as
                // updateModeLabel displays them.
                if (PlayState.mPlayMode == 0) {
                    PlayState.mPlayMode = 1;
                } else {
                    PlayState.mPlayMode = 0;
                }
                PlaylistDialog.this.updateModeLabel();
                // After a mode change, play observers get onLoadingChanged(false) through the
                // delayed task scheduler.
                DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_PLAY,
                        new DelayTaskScheduler.EventCallback<StateListener>() {
                    @Override
                    public void onEvent() {
                        target.onLoadingChanged(false);
                    }
                });
            }
        });
    }

    private PlayerEvents.PlaybackListener playbackListener = new PlayStateAdapter() {
        @Override
        public void onPlayStateChanged(boolean playing, CommonBean bean) {
            // Comparing mRid is skipped while currentBook is null, which it stays if the list was
            // empty. Only the rows whose playing flag actually changed are redrawn.
            if (adapter != null && adapter.getItems() != null && currentBook != null && currentBook.mRid == PlayState.mBookId) {
                int i = 0;
                while (i < adapter.getCount()) {
                    CommonBean item = adapter.getItem(i);
                    if (item != null) {
                        boolean isPlaying = item.mIsPlaying;
                        // Example: row 2 was playing and mIndex becomes 3; row 2 goes true→false
                        // and row 3 goes false→true, so only those two rows are redrawn.
                        boolean z = i == PlayState.mIndex;
                        item.mIsPlaying = z;
                        if (isPlaying ^ z) {
                            listView.refreshItem(i);
                        }
                    }
                    i++;
                }
            }
        }
    };
    private String TAG = "PlaylistDialog";


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The current rows are copied into a new list with hasMore off, so the launcher treats it
        // as the full chapter list and plays the row at the tapped position.
        DuoList<CommonBean> beanDuoList = new DuoList<>();
        beanDuoList.addAll(adapter.getItems());
        beanDuoList.setHasMore(false);
        PlayLauncher.getInstance((Activity) this.context).playChapter(beanDuoList, PlayState.mCurBook, i);
    }
}
