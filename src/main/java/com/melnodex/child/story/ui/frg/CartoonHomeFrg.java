/*
 * Lists a cartoon category's items beneath a row of recently played cartoons and handles taps on
 * each row's buttons. onClick turns a clicked view's tag into a position and then into an adapter
 * item. The favorite button toggles that item in FavDataMgr, and the two item buttons open
 * CartoonCategoryFrg or CartoonlistFrg with a bundle built from the item. attachEmptyView builds
 * the RecentAdapter once and keeps it in step with RecentPlayMgr.Cartoon, the store CartoonlistFrg
 * saves a series to when it is played.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import lib.common.base.util.ToastUtil;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.RecentPlayMgr;
import com.melnodex.child.story.module.navigation.FragmentNavigator;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.RecentAdapter;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.service.stats.EventLogger;

/**
 * 精品动漫根Frg项目列表
 *
 */
public class CartoonHomeFrg extends DuoHomeListViewFrg
{
    private boolean useNameTitle, pagingEnabled;
    protected RecentAdapter recentAdapter = null;

    /**
     * The bean and flags are kept in fields rather than the arguments bundle, so a fragment the
     * system recreates starts with both flags false.
     */
    public static CartoonHomeFrg newInstance(CommonBean b, boolean title, boolean paging) {
        CartoonHomeFrg f = new CartoonHomeFrg();
        f.commonBean = b;
        f.useNameTitle = title;
        f.pagingEnabled = paging;
        return f;
    }

    /**
     * No name in the header, and paging (and with it caching) turned on.
     */
    public static CartoonHomeFrg newInstanceDefault(CommonBean commonBean) {
        return newInstance(commonBean, false, true);
    }

    /**
     * A view without a tag yields -1, and a non-numeric tag makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int initHeaderLayout(View view) {
        if (view != null && view.getTag() != null) {
            return Integer.parseInt(view.getTag().toString());
        }
        return -1;
    }

    @Override
    protected boolean isCacheEnabled() {
        return pagingEnabled;
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        // Created only once, so the change listener below is registered only once.
        if (recentAdapter == null) {
            recentAdapter = new RecentAdapter(getHostActivity());
            final DuoList<CommonBean> his = RecentPlayMgr.Cartoon.getRecent();
            if (his != null && his.size() > 0)
                recentAdapter.setRecentList(his);
            RecentPlayMgr.Cartoon.setOnChangedListener(new RecentPlayMgr.OnRecentChanged() {
                @Override
                public void onRecetChanged() {
                    DuoList<CommonBean> list = RecentPlayMgr.Cartoon.getRecent();
                    // A null history becomes an empty list so updateRecentList never receives
                    // null.
                    list = (list == null) ? new DuoList<CommonBean>() : list;
                    recentAdapter.updateRecentList((DuoList<? extends CommonBean>) list, listView);
                }
            });
        }

        return recentAdapter;
    }

    @Override
    public String getHeaderTitle() {
        // The title is empty unless newInstance asked for the name title and a bean exists.
        String title = "";
        if (useNameTitle && commonBean != null)
            title = commonBean.mName;
        return title;
    }

    @Override
    public void onClick(View v) {
        int position = initHeaderLayout(v);
        CommonBean gd = adapter.getItem(position);
        if (gd == null)
            return;

        switch (v.getId()) {
            case R.id.fav_btn:
                if (gd != null) {
                    // 执行收藏的效果
                    if (gd.mIsFavorite) {
                        FavDataMgr.instance().deleteFavorite(gd);
                        ToastUtil.show(AppConfig.getString(R.string.toast_downlaod_delete) + gd.mName);
                        if (commonBean != null)
                            EventLogger.logFavorite(gd.mRid, commonBean.mRid, false, commonBean.mFrPath);
                    } else {
                        FavDataMgr.instance().insertFavorite(getHostActivity(), gd);
                        ToastUtil.show(AppConfig.getString(R.string.toast_begin_download) + gd.mName);
                        if (commonBean != null)
                            EventLogger.logFavorite(gd.mRid, commonBean.mRid, true, commonBean.mFrPath);
                    }
                }
                // The flag is flipped only after the store call, and then just this row is redrawn
                // to show the new state.
                gd.mIsFavorite = !gd.mIsFavorite;
                listView.updateItem(position);
                break;
            case R.id.item_first:
            case R.id.item_sec:
                if (gd != null) {
                    Fragment fragment;
                    // Request type 100 opens a category screen, and any other type opens the
                    // episode list.
                    if (gd.mRequestType == 100) {
                        fragment = new CartoonCategoryFrg();
                    } else {
                        fragment = new CartoonlistFrg();
                    }
                    // Items from the recent row are tagged with the path "cartoon_history". Other
                    // items take this fragment's path, or "default" when there is no bean, and
                    // root id 0 when there is no bean.
                    if (recentAdapter.isRecentItem(position)) {
                        fragment.setArguments(gd.toBundle("cartoon_history", commonBean == null ? 0 : commonBean.mRootId));
                    } else {
                        fragment.setArguments(gd.toBundle(commonBean == null ? "default" : commonBean.mFrPath, commonBean == null ? 0 : commonBean.mRootId));
                    }
                    FragmentNavigator.open(fragment, "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void initPlayPanel(View contentView) {
        // With item clicks cleared and a transparent selector, rows react only through the tagged
        // buttons handled in onClick.
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setBackgroundColor(Color.WHITE);
    }

}
