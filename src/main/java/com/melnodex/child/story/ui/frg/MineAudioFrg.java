/*
 * Lists local audio items for a "mine" entry instead of fetching them over the network: recents,
 * favorite music or favorite story, chosen by commonBean.mRequestType. reloadData reads the list
 * from FavDataMgr and switches between the empty and content states. Each row's button deletes the
 * entry from FavDataMgr and from the adapter, and tapping a row plays the whole list from that
 * row. For type 9, a header button clears the list after the user confirms.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import common.core.ui.view.ViewUtil;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.helper.nav.FragmentNavigator;
import com.melnodex.child.story.media.MediaPlayerMgr;
import com.melnodex.child.story.service.stat.EventLogger;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.widget.duodialog.CommonDialog;
import com.melnodex.ui.widget.duodialog.DialogButton;

public class MineAudioFrg extends AudioHomeFrg {

    /**
     * Types 9, 10 and 11 map to queryRecents, queryFavoriteMusic and queryFavoriteStory. A missing
     * bean or any other type gives null, which reloadData treats like an empty list.
     */
    private DuoList<CommonBean> isPlayableType() {
        if (commonBean == null) {
            return null;
        }
        switch (commonBean.mRequestType) {
            case 9:
                return FavDataMgr.instance().queryRecents();
            case 10:
                return FavDataMgr.instance().queryFavoriteMusic();
            case 11:
                return FavDataMgr.instance().queryFavoriteStory();
            default:
                return null;
        }
    }

    @Override
    protected String getHeaderTitle() {
        return commonBean == null ? "" : commonBean.mName;
    }

    @Override
    protected View createEmptyView(ViewGroup parentView) {
        final String title = getHeaderTitle();
        String suffix = "";
        if (!title.endsWith("")) {
            suffix = "";
        }
        final String finalSuffix = suffix;
        // The view is inflated without a parent; attachEmptyView adds it to the main layout with
        // MATCH_PARENT parameters.
        View view = obtainInflater().inflate(com.melnodex.child.story.R.layout.my_list_empty_view,  null);
        ViewUtil.setOnClick(view, com.melnodex.child.story.R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.switchToTab(getHostActivity(), 1, finalSuffix);
            }
        }).setText("");

        ViewUtil.setText(view, com.melnodex.child.story.R.id.empty_indicate_tv, "您的列表是空的\n请到\"宝宝听\"下载" + suffix).
                setCompoundDrawablesWithIntrinsicBounds(com.melnodex.child.story.R.drawable.icon_empty_myaudio, 0, 0, 0);

        return view;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Reuses the existing adapter, so later calls keep the same instance and its data. The
        // adapter is editable so rows show their delete button.
        if (listAdapter == null) {
            AudioListAdapter audioAdapter = new AudioListAdapter(getHostActivity());
            audioAdapter.setEditable(true);
            listAdapter = audioAdapter;
        }
        return listAdapter;
    }

    @Override
    protected void onRightButtonInit() {
        // Only type 9, which reads from queryRecents, gets the clear button; for the other types,
        // rightButton is left alone here.
        if (commonBean != null && commonBean.mRequestType == 9) {
            rightButton.setStatusImage("icon_delete");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog.create(getHostActivity(), com.melnodex.child.story.R.id.common_dialog).show("", "确定要清空列表么？", new DialogButton[]{new DialogButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears both the stored recents and the adapter before switching to
                            // the empty view; the dialog's second button has no listener.
                            FavDataMgr.instance().deleteAllRecents();
                            listAdapter.clear();
                            listAdapter.refresh();
                            updateState(STATE_EMPTY);
                        }
                    }), new DialogButton("", null)});
                }
            });
        }
    }

    @Override
    protected void reloadData() {

        // The data is read synchronously and no DataManager request is made. The refresh indicator
        // is always stopped at the end, whether the list is empty or not.
        DuoList<CommonBean> list = isPlayableType();
        if (list == null || list.size() == 0) {
            updateState(STATE_EMPTY);
        } else {
            listAdapter.setData(list);
            updateState(STATE_CONTENT);
        }
        refreshView.setRefreshing(false);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == com.melnodex.child.story.R.id.download_btn) {
            // The button's tag holds its row position as text; for example, a tag of "3" deletes
            // row 3. Integer.parseInt throws if the tag is not numeric.
            int pos = Integer.parseInt(view.getTag().toString());
            CommonBean bean = listAdapter.getItem(pos);
            if (bean == null || commonBean == null) {
                return;
            }
            // For type 9 the item is removed from recents. Any other type removes a favorite and
            // logs an unfavorite event, with false passed to EventLogger.
            if (commonBean.mRequestType == 9) {
                FavDataMgr.instance().deleteRecentByRid(bean);
            } else {
                FavDataMgr.instance().deleteFavorite(bean);
                EventLogger.logFavorite(bean.mRid, commonBean.mRid, false, "");
            }
            if (listAdapter.removeAt(pos)) {
                // Removing the last row switches to the empty view; otherwise the adapter is only
                // told that its data changed.
                if (listAdapter.getCount() == 0) {
                    updateState(STATE_EMPTY);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The player receives a copy of the adapter's items with hasMore cleared, and playback
        // starts at the tapped position.
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        list.addAll(listAdapter.getData());
        list.setHasMore(false);

        MediaPlayerMgr playerMgr = MediaPlayerMgr.getInstance(getHostActivity());
        playerMgr.play(list, commonBean, position);

    }

    @Override
    protected boolean isBottomEnabled() {
        return false;
    }

    @Override
    protected boolean needsPlayPanel() {
        return true;
    }
}
