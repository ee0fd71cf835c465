/*
 * Shows one cartoon series as a header above its episode list; the header holds the cover, counts,
 * a year, area, language and type line, an expandable description and a resume panel. parseResult
 * parses the header only until bindHeader has run once, runs FavDataMgr's isFav and isDown on
 * every episode, drops stale pages and passes the rest to showList. Tapping an episode plays the
 * loaded list from that position and saves the series to RecentPlayMgr.Cartoon, while each
 * PlayStartEvent rewrites the resume panel. The title bar's right button toggles the series as a
 * favorite.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import lib.common.base.util.ToastUtil;
import lib.common.data.text.StringUtil;
import lib.common.data.parse.ItemParser;
import lib.common.view.helper.ViewUtil;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.RecentPlayMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DuoListParser;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.service.request.DataRequest;
import com.melnodex.child.story.service.request.ProgramRequests;
import com.melnodex.child.story.service.check.DownloadChecker;
import com.melnodex.child.story.service.stats.EventLogger;
import com.melnodex.child.story.event.play.PlayEvents;
import com.melnodex.child.story.media.playlist.PlayList;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.CartoonListAdapter;
import com.melnodex.child.story.util.ScreenUtils;
import com.melnodex.child.story.util.image.ImageLoader;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: CartoonlistFrg
 * Description:单个动漫节目列表
 */
public class CartoonlistFrg extends DuoHomeListViewFrg {
    /**
     * Set by bindHeader; once it is true, later responses skip header parsing.
     */
    private boolean headerBound = false;
    private View headerView2;
    private boolean descExpanded = false; // description是否被展开

    /**
     * Sets the right button to the checked or normal favorite icon, based on FavDataMgr.isFav for
     * the series.
     */
    private void isPlayableType() {
        rightButton.setImageResource(FavDataMgr.instance().isFav(commonBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    /**
     * Same tag parse as in CartoonHomeFrg, returning -1 when the view has no tag.
     */
    private int initHeaderLayout(View view) {
        if (view != null && view.getTag() != null) {
            return Integer.parseInt(view.getTag().toString());
        }
        return -1;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected void attachContentView() {
        // Inflated with attachToRoot false so addHeaderView can attach it. It is filled from
        // stored history for the series id before any network data arrives, then hidden until
        // bindHeader shows it.
        headerView2 = getHostActivity().getLayoutInflater().inflate(R.layout.video_album_detail_header, listView, false);
        if (commonBean != null) {
            PlayList lastPlay = HistoryDataMgr.Ins.load(commonBean.mRid);
            bindLastPlay(lastPlay);
        }
        listView.addHeaderView(headerView2);
        setViewVisible(headerView2, false);
    }

    @Override
    protected boolean hasBottomShadow() {
        return true;
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        return new CartoonListAdapter(getHostActivity());
    }

    @Override
    protected void initPlayPanel(View contentView) {
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected String getHeaderTitle() {
        return commonBean == null ? "未知分类" : commonBean.mName;
    }

    @Override
    protected void onRightButtonInit() {
        // Without a series this method does not make the button visible.
        if (commonBean == null)
            return;
        rightButton.setVisibility(View.VISIBLE);
        isPlayableType();
    }

    /**
     * Row taps are not handled here because initPlayPanel clears the list's item-click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        int position = initHeaderLayout(v);
        CommonBean gd = adapter.getItem(position);
        switch (v.getId()) {
            case R.id.item_first:
            case R.id.item_sec:
                if (gd != null) {
                    // When canPlay refuses, neither the player nor the recent store is touched.
                    if (!DownloadChecker.canPlay(gd, getHostActivity(), "cartoon_click")) {
                        return;
                    }
                    // The player gets a new DuoList copied from the adapter, and position, read
                    // from the row tag, indexes into that copy.
                    DuoList<CommonBean> list = new DuoList<>();
                    list.addAll(adapter.getList());
                    PlayerFactory.getInstance().playList(getHostActivity(), commonBean, list, position);

                    if (commonBean != null) {
                        // The series, not the episode, is saved; CartoonHomeFrg's recent row
                        // listens to this store.
                        RecentPlayMgr.Cartoon.saveRecent(commonBean);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayEvents.PlayStartEvent msg) {
        PlayList pd = msg.getPlayList();
        bindLastPlay(pd);
    }

    @Override
    protected void onRightClick() {
        if (commonBean != null) {
            // FavDataMgr's state, not the bean's flag, decides between delete and insert, and the
            // series id is logged as both the item and the parent.
            boolean fav = FavDataMgr.instance().isFav(commonBean);
            int toastId;
            if (fav) {
                FavDataMgr.instance().deleteFavorite(commonBean);
                toastId = R.string.toast_downlaod_delete;
            } else {
                FavDataMgr.instance().insertFavorite(getHostActivity(), commonBean);
                toastId = R.string.toast_begin_download;
            }
            EventLogger.logFavorite(commonBean.mRid, commonBean.mRid, !fav, commonBean.mFrPath);

            ToastUtil.show(AppConfig.getString(toastId) + commonBean.mName);
            // The bean's own flag is flipped too, then the icon is read again from FavDataMgr.
            commonBean.mIsFavorite = !commonBean.mIsFavorite;
            isPlayableType();
        }
    }

    private void bindHeader(CommonBean headerData) {
        headerBound = true;
        // The top padding is 15dp converted to pixels for this screen.
        int top = ScreenUtils.dip2px(getHostActivity(), 15f);
        setViewVisiblePadding(headerView2, true, 0, top, 0, 0);
        // 赋值给界面

        ImageView imgView = (ImageView) headerView2
                .findViewById(R.id.item_cover);
        ImageLoader.getInstance().display(imgView, headerData.mImgUrl,
                ImageLoader.buildOptions(R.drawable.default_vertical_big, 0));

        // 播放次数、评分、更新集数
        ViewUtil.setText(headerView2, R.id.item_playcnt, FormatUtils.getLisCount(headerData.mPlayCount) + "次播放");
        ViewUtil.setText(headerView2, R.id.item_score, headerData.mScore + "分");
        ViewUtil.setText(headerView2, R.id.item_tracks, "更新至" + headerData.mChildNum + "集");
        bindAreaInfo(headerData);

        // An empty description shows "暂无简介" instead.
        String des = StringUtil.isEmpty(headerData.mDesc) ? "暂无简介" : headerData.mDesc;
        ViewUtil.setTextWithClick(headerView2, R.id.item_des, des, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                // descExpanded starts false, so the first tap allows 1000 lines and the next tap
                // limits the text to 4 lines again.
                tv.setMaxLines(descExpanded ? 4 : 1000);
                descExpanded = !descExpanded;
            }
        });
    }

    @Override
    protected DataRequest createRequest(boolean paging) {
        // Paging true asks for page 0, otherwise the current pageIndex is used; both cases need a
        // non-null commonBean.
        if (paging) {
            return ProgramRequests.getCartoonList(commonBean.mRid, 0, pageSize);
        }
        return ProgramRequests.getCartoonList(commonBean.mRid, pageIndex, pageSize);
    }

    private void bindAreaInfo(CommonBean data) {
        // Joins the parts with '·', and the year and type parts each add a leading '·'. For
        // example, year "2015-03", area "日本" and no language or type give "·2015·日本·动画片", because
        // the year is cut to 4 characters and the type falls back to "动画片".
        StringBuilder sb = new StringBuilder();
        // A year shorter than 4 characters is left out.
        if (!StringUtil.isEmpty(data.mCreateYear)
                && data.mCreateYear.length() >= 4) {
            sb.append('·');
            sb.append(data.mCreateYear.substring(0, 4));
        }
        if (!StringUtil.isEmpty(data.mArea)) {
            if (sb.length() > 0)
                sb.append('·');
            sb.append(data.mArea);
        }
        if (!StringUtil.isEmpty(data.mLang)) {
            if (sb.length() > 0)
                sb.append('·');
            sb.append(data.mLang);
        }
        String type = StringUtil.isEmpty(data.mContentType) ? "动画片" : data.mContentType;
        if (type.length() > 0) {
            sb.append('·');
        }
        sb.append(type);

        if (sb.length() > 0) {
            ViewUtil.setText(headerView2, R.id.item_area_info, sb.toString());
        }
    }

    private void bindLastPlay(final PlayList pd) {
        // Without a play list or a current episode, the panel is left as the layout defines it.
        if (pd == null)
            return;

        final CommonBean lastHisBean = pd.getCurrentBean();
        if (lastHisBean != null) {
            final View lastPlayPane = headerView2
                    .findViewById(R.id.last_play_panel);
            lastPlayPane.setVisibility(View.VISIBLE);
            final TextView lastPlayTitle = (TextView) headerView2
                    .findViewById(R.id.last_play_title);
            // getCurrentIndex is zero-based, so index 0 is shown as "第1集".
            lastPlayTitle.setText(String.format(Locale.getDefault(), "第%d集 %s", pd.getCurrentIndex() + 1, lastHisBean.mName));
            lastPlayPane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonBean parent = pd.parentBean;
                    if (parent != null)
                    {
                        // The series path gets a "last_play" marker only once: "home" becomes
                        // "home_last_play", a path already ending in "last_play" is kept, and no
                        // path gives "last_play".
                        if (commonBean != null && !StringUtil.isEmpty(commonBean.mFrPath)) {
                            if (commonBean.mFrPath.endsWith("last_play")) {
                                parent.mFrPath = commonBean.mFrPath;
                            } else {
                                parent.mFrPath = commonBean.mFrPath + "_last_play";
                            }
                        } else {
                            parent.mFrPath = "last_play";
                        }
                        parent.mRootId = 26;
                    }
                    // The history is played even without a parent bean; only the path and root id
                    // tagging are skipped.
                    PlayerFactory.getInstance().playHistory(getHostActivity(), pd);
                }
            });

        }
    }

    @Override
    protected int parseResult(JSONObject obj, boolean fromRequest) {
        if (obj == null) {
            // A null response keeps the current state.
            return getState();
        }

        CommonBean headerData = null;
        if (!headerBound) {
            // A JSONException leaves headerData null, and the list is still parsed.
            try {
                headerData = CommonBeanParser.getIns().parse(obj);
                if (headerData != null) {
                    FavDataMgr.instance().isFav(headerData);
                    FavDataMgr.instance().isDown(headerData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.has("list")) {
            // Without "list" this returns 4 before binding anything, so the header is parsed again
            // from the next response.
            return 4;
        }
        DuoList<CommonBean> list = new DuoListParser<CommonBean>().parse(obj,
                "list", CommonBeanParser.getIns(), null,
                new ItemParser<CommonBean>() {
                    @Override
                    public CommonBean parseItem(CommonBean bean, Object cache) {
                        FavDataMgr.instance().isFav(bean);
                        FavDataMgr.instance().isDown(bean);
                        return bean;
                    }
                });

        if (list == null) {
            return 3;
        }

        // A page below pageIndex is stale and is discarded, as is any response that arrives before
        // the adapter exists.
        if (list.getCurPage() < pageIndex || adapter == null) {
            return getState();
        }
        return showList(headerData, list);

    }

    private int showList(CommonBean header, DuoList<CommonBean> l) {
        // An empty page returns 4 before bindHeader, so the header stays hidden and headerBound
        // stays false.
        if (l == null || l.isEmpty()) {
            return 4;
        }
        if (header != null)
            bindHeader(header);
        adapter.addList(l);
        // Returns 2 after adding the page and passing its HasMore value to the list.
        listView.setHasMore(l.HasMore());
        return 2;
    }

}
