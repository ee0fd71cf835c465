/*
 * Shows one album's detail page: a header with cover, stats and a description, a "last played"
 * shortcut, and a two-column episode list that plays or downloads episodes. The base list fragment
 * passes each page result to parseState, which converts it and hands it to applyResultList. On the
 * first ResultV4 only, applyResultList also builds the header, and the headerBound flag stops
 * later pages from rebuilding it. The last-played panel is filled once from saved history when the
 * header is created, and again whenever a start-play event arrives. The download listener and the
 * adapter share playlistController, so download progress refreshes the matching list row.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.parse.IListBean;
import com.melnodex.child.story.api.parse.IResult;
import com.melnodex.child.story.api.parse.ResultV4;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.RecentPlayMgr;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.args.MediaHolders;
import com.melnodex.child.story.adapter.AlbumListAdapter;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.drawer.DownloadProgressListener;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.image.ImageLoader;

import app.util.ToastUtils;
import base.core.lib.util.StringUtils;
import lib.core.ui.view.ViewFinder;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumDetailFragment extends DuoListFragment2 {
    /**
     * Bridges download progress to the list; its item callback reads from the adapter and
     * refreshes rows.
     */
    private DownloadProgressListener playlistController = new DownloadProgressListener(new DownloadProgressListener.ItemCallback() {

        // Item positions are halved to find the row, since each row shows two items: item 5
        // refreshes row 2.
        public void notifyItemChanged(int position) {
            listView.refreshItem(position / 2);
        }

        public CommonBean getItem(int position) {
            return adapter.getItem(position);
        }
    });
    /**
     * Null until addHeader inflates it; every header binding method writes into this view.
     */
    private View headerView2 = null;
    /**
     * Set by bindHeader so that later result pages append items without rebuilding the header.
     */
    private boolean headerBound = false;
    /**
     * Tracks whether the description is showing at full height; the click listener flips it each
     * time.
     */
    private boolean descExpanded = false;

    /**
     * Joins year, area, language and content type with '·' separators into the header's area line.
     * A year is used only if it has at least 4 characters, and only its first 4 are kept. For
     * example, year "2019-05", area "A", no language and no content type gives "·2019·A·" followed
     * by the default label. The year is always preceded by a separator, even when it comes first.
     */
    private void showAreaInfo(CommonBean cb) {
        final StringBuilder str = new StringBuilder();
        if (!StringUtils.isEmpty(cb.mCreateYear) && cb.mCreateYear.length() >= 4) {
            str.append('·');
            str.append(cb.mCreateYear.substring(0, 4));
        }
        if (!StringUtils.isEmpty(cb.mArea)) {
            if (str.length() > 0) {
                str.append('·');
            }
            str.append(cb.mArea);
        }
        if (!StringUtils.isEmpty(cb.mLang)) {
            if (str.length() > 0) {
                str.append('·');
            }
            str.append(cb.mLang);
        }

        // Falls back to a fixed label when the bean has no content type, so this part is never
        // empty.
        String contentType;
        if (StringUtils.isEmpty(cb.mContentType)) {
            contentType = "动画片";
        } else {
            contentType = cb.mContentType;
        }
        if (contentType.length() > 0) {
            str.append('·');
        }
        str.append(contentType);
        if (str.length() > 0) {
            ViewFinder.setText(headerView2, R.id.item_area_info, str.toString());
        }
    }

    /**
     * Marks the header bound first, then fills the cover, play count, score, episode count, area
     * line and description from the header bean.
     */
    private void bindHeader(CommonBean data) {
        headerBound = true;
        // Adds 15dp of top padding, converted to pixels for the host activity's density.
        final int pading = DensityUtil.dp2px(getHostActivity(), 15.0F);
        applyPadding(headerView2, true, 0, pading, 0, 0);
        ImageLoader.getInstance().displayWithOptions((ImageView) headerView2.findViewById(R.id.item_cover),
                data.mImgUrl, ImageLoader.buildOptions(R.drawable.default_vertical_big, 0));
        ViewFinder.setText(headerView2, R.id.item_playcnt, FormatUtils.getLisCount(data.mPlayCount) + "次播放");
        ViewFinder.setText(headerView2, R.id.item_score, data.mScore + "分");
        ViewFinder.setText(headerView2, R.id.item_tracks, "更新至" + data.mChildNum + "集");
        showAreaInfo(data);

        String desc = StringUtils.isEmpty(data.mDesc) ? "暂无简介" : data.mDesc;
        // Tapping the description switches between 4 lines and an effectively unlimited 1000
        // lines; the flag is flipped after the new limit is applied.
        ViewFinder.setTextWithListener(headerView2, R.id.item_des, desc, new View.OnClickListener() {
            public void onClick(View v) {
                ((TextView) v).setMaxLines(descExpanded ? 4 : 1000);
                descExpanded ^= true;
            }
        });
    }

    /**
     * Reveals the last-play panel only when the playlist has a current item. The label is 1-based:
     * a normalized index of 0 shows episode 1.
     */
    private void showLastPlay(final Playlist playlist) {
        if (playlist == null) {
            return;
        }
        CommonBean current = playlist.getCurrentItem();

        if (current == null) {
            return;
        }

        View lastPlayView = headerView2.findViewById(R.id.last_play_panel);
        lastPlayView.setVisibility(View.VISIBLE);
        TextView lastPlayTitle = (TextView) headerView2.findViewById(R.id.last_play_title);
        lastPlayTitle.setText(String.format(Locale.getDefault(), "第%d集 %s", playlist.normalizeIndex() + 1, current.mName));

        // On tap, the current item is tagged with the album's path plus a "_last_play" suffix
        // before the whole playlist is played. For example, "nav" becomes "nav_last_play". A path
        // that already ends in "last_play" is kept as is, so repeated taps don't stack suffixes.
        // With no album path, the tag is just "last_play".
        lastPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBean item = playlist.current;
                if (item != null) {
                    if (bean != null && !StringUtils.isEmpty(bean.mFrPath)) {
                        if (bean.mFrPath.endsWith("last_play")) {
                            item.mFrPath = bean.mFrPath;
                        } else {
                            item.mFrPath = bean.mFrPath + "_last_play";
                        }
                    } else {
                        item.mFrPath = "last_play";
                    }
                    item.mRootId = 26;
                }
                PlayerFactory.getPlayer().playPlaylist(getHostActivity(), playlist);
            }
        });
    }

    /**
     * Inflates the header against listView without attaching it, fills the last-play panel from
     * the history saved under this album's id, then adds the header hidden.
     */
    @Override
    protected void addHeader() {
        headerView2 = getHostActivity().getLayoutInflater().inflate(R.layout.video_album_detail_header,
                listView, false);
        if (bean != null) {
            showLastPlay(HistoryDataMgr.Ins.load(bean.mRid));
        }
        listView.addHeaderView(headerView2);
        setHeaderVisible(headerView2, false);
    }

    /**
     * Clears the row click listener and selector, because clicks are handled per child view in
     * onClick.
     */
    @Override
    protected void onViewCreated(View rootView) {
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        return new AlbumListAdapter(getHostActivity(), playlistController);
    }

    @Override
    protected String getTitle() {
        return (bean == null) ? "未知分类" : bean.mName;
    }

    @Override
    protected void initRightButton() {
        if (bean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        updateFavIcon();
    }

    /**
     * Returns getState() unchanged when there is no result, when the result is for a page earlier
     * than the current one, or when there is no adapter yet. Returns 4 for an empty list.
     * Otherwise the result goes to applyResultList, which builds the header only if the header is
     * unbound and the result is a ResultV4.
     */
    @Override
    protected int parseState(IResult result, boolean isFirstPageData) {
        if (result == null) {
            return getState();
        }
        IListBean listBean = result.list;
        if (listBean == null || listBean.getList() == null
                || listBean.getList().size() == 0) {
            return 4;
        }
        if (listBean.getCurPage() < page) { // results for an earlier page are ignored
            return getState();
        }

        if (adapter == null) {
            return getState();
        }

        if (headerBound || (!(result instanceof ResultV4))) {
            return applyResultList(null, ListConverter.toDuoList(result.getCdnHost(), result.list));
        } else { // header not bound yet
            // The header bean comes from the response itself rather than from the launch
            // arguments. isFav and isDown are called on it before binding, and their return values
            // are not used here.
            final CommonBean headerBean = ((ResultV4) result).toCommonBean();
            FavDataMgr.instance().isFav(headerBean);
            FavDataMgr.instance().isDown(headerBean);
            return applyResultList(headerBean, ListConverter.toDuoList(result.getCdnHost(), result.list));
        }
    }

    /**
     * Returns 4 for a null or empty list, before anything is bound. Otherwise it binds the header
     * if one was given, then stamps each item with isFav, isDown and an mIsMusic value of 4.
     * Finally it appends the items, updates the load-more flag from the page's HasMore, and
     * returns 2.
     */
    private int applyResultList(CommonBean headerBean,
                                DuoList<CommonBean> listdata) {
        if (listdata == null || listdata.isEmpty()) {
            return 4;
        }

        if (headerBean != null) {
            bindHeader(headerBean);
        }

        for (CommonBean bean : listdata) {
            FavDataMgr.instance().isFav(bean);
            FavDataMgr.instance().isDown(bean);
            bean.mIsMusic = 4;
        }

        adapter.appendAll(listdata);
        listView.setHasMore(listdata.HasMore());
        return 2;
    }

    /**
     * Loading is not started automatically by the base list.
     */
    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * Forces a top shadow even though the base default depends on a header layout.
     */
    @Override
    protected boolean hasTopShadow() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the download listener from the shared favorites manager once the fragment is
        // destroyed.
        FavDataMgr.instance().removeDownloadListener();
    }

    /**
     * Toggles favorite status based on the manager's current answer and logs the new state, which
     * is the inverse of the old one. It then shows a toast with the album name and flips the local
     * flag. The icon is refreshed by asking the manager again.
     */
    @Override
    protected void onRightButtonClick() {
        if (bean != null) {
            boolean isFav = FavDataMgr.instance().isFav(bean);
            int resId;
            if (isFav) {
                FavDataMgr.instance().deleteFavorite(bean);
                resId = R.string.toast_downlaod_delete;
            } else {
                FavDataMgr.instance().insertFavorite(getHostActivity(), bean);
                resId = R.string.toast_begin_download;
            }
            LogHelper.sendFavoriteLog(bean.mRid, bean.mRid, !isFav, bean.mFrPath);
            ToastUtils.showShortToast(AppConfig.getString(resId) + bean.mName);
            bean.mIsFavorite = !bean.mIsFavorite;
            updateFavIcon();
        }
    }

    private void updateFavIcon() {
        rightButton.setImageResource(FavDataMgr.instance().isFav(bean) ?
                R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    /**
     * Child views carry their item position as a tag. A missing tag gives -1, and a non-numeric
     * tag makes Integer.parseInt throw NumberFormatException.
     */
    private int getTagPosition(final View view) {
        if (view != null && view.getTag() != null) {
            return Integer.parseInt(view.getTag().toString());
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        final int position = getTagPosition(v);
        final CommonBean bean = adapter.getItem(position);
        switch (v.getId()) {
            case R.id.item_first:
            case R.id.item_sec:
                if (bean == null) {
                    return;
                }
                if (!AdGate.shouldShowBean(bean, getHostActivity(), "cartoon_click")) {
                    return;
                }
                // Copies every adapter item into a new list, so playback gets its own playlist
                // that starts at the tapped position.
                DuoList<CommonBean> playlist = new DuoList<CommonBean>();
                playlist.addAll(adapter.getItems());
                PlayerFactory.getPlayer().play(getHostActivity(), this.bean, playlist, position);
                // The album, not the episode, is saved to the recent cartoon list.
                if (this.bean != null) {
                    RecentPlayMgr.Cartoon.saveRecent(this.bean);
                }
                break;

            case R.id.iv_download:
                // Passes playlistController so download progress for this item refreshes its row.
                CommonBeanActions.startDownload(bean, this.bean, getHostActivity(), playlistController);
                break;
        }
    }

    /**
     * Runs on the main thread through EventBus, so the header views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(MediaHolders.MediaItemHolder holder) {
        showLastPlay(holder.getItem());
    }

    /**
     * Left empty because onViewCreated removes the row click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
