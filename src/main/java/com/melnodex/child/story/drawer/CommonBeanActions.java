/*
 * Static helpers that carry out what a user does on a content item: favoriting it, starting its
 * download, or opening it. The two click handlers read the row position from the clicked view's
 * tag and fetch that item from the adapter. They hand it to toggleFavorite or startDownload, and
 * redraw only that row when the action reports success. handleItemClick first checks the item's
 * request type against the shared set. It then either starts playback or asks createItemFragment
 * for a screen, which it puts in the main content area.
 */
package com.melnodex.child.story.drawer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.base.util.BanChecker;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.ui.frg.CategoryFragment;
import com.melnodex.child.story.ui.frg.FavoriteFragment;
import com.melnodex.child.story.ui.frg.PictureHomeFragment;
import com.melnodex.child.story.ui.frg.DetailFragment;
import com.melnodex.child.story.ui.frg.ItemListFragment;
import com.melnodex.child.story.ui.frg.PlayListFragment;
import com.melnodex.child.story.ui.frg.RecentPlayFragment;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.HashSet;

import app.util.ToastUtils;

public class CommonBeanActions {

    /**
     * The view's tag must hold the row position as text, such as "3". A missing tag makes this a
     * no-op, and a non-numeric tag makes Integer.parseInt throw NumberFormatException.
     */
    public static void onFavoriteClick(DuoListAdapter<CommonBean> mAdapter,
                                       View view, CommonBean parentBean, PullAndLoadListView listView, Activity activity) {
        if(view.getTag() == null)
            return;

        int pos = Integer.parseInt(view.getTag().toString());
        CommonBean bean = mAdapter.getItem(pos);
        // The row is redrawn only when the toggle reports a change, which happens only for a
        // non-null bean.
        if (toggleFavorite(bean, parentBean, activity)) {
            listView.refreshItem(pos);
        }
    }

    public static void onDownloadClick(DuoListAdapter<CommonBean> mAdapter,
                                       View view, CommonBean parentBean, PullAndLoadListView listView, Context context,
                                       DownloadProgressListener downloadProgressListener) {
        if(view.getTag() == null)
            return;

        int pos = Integer.parseInt(view.getTag().toString());
        CommonBean bean = mAdapter.getItem(pos);
        if (startDownload(bean, parentBean, context, downloadProgressListener)) {
            listView.refreshItem(pos);
        }
    }

    /**
     * Removes or adds the favorite according to the current flag, shows a toast and logs the
     * change against the parent's id and path. It then flips the flag, so mIsFavorite afterwards
     * describes the new state. parent is dereferenced on both branches, so a non-null bean needs a
     * non-null parent.
     */
    public static boolean toggleFavorite(CommonBean bean, CommonBean parent, Activity activity) {
        if (bean == null) {
            return false;
        }

        if (bean.mIsFavorite) {
            FavDataMgr.instance().deleteFavorite(bean);
            ToastUtils.showShortToast(AppConfig
                    .getString(R.string.toast_downlaod_delete) + bean.mName);
            LogHelper.sendFavoriteLog(bean.mRid, parent.mRid,
                    false, parent.mFrPath);
        } else {
            FavDataMgr.instance().insertFavorite(activity, bean);
            ToastUtils.showShortToast(AppConfig
                    .getString(R.string.toast_begin_download) + bean.mName);
            LogHelper.sendFavoriteLog(bean.mRid, parent.mRid,
                    true, parent.mFrPath);
        }
        // Flipped only after the store call, so the branch above sees the old state.
        bean.mIsFavorite = !bean.mIsFavorite;
        return true;
    }

    /**
     * Gates run in order: null bean, ban check, then the ad gate keyed "video_download". Any one
     * of them returns false before anything is queued. Unlike toggleFavorite, a null parent is
     * allowed here and only skips the log.
     */
    public static boolean startDownload(CommonBean bean, CommonBean parent, Context context, DownloadProgressListener downloadProgressListener) {
        if (bean == null) {
            return false;
        }

        if (BanChecker.isBanned(bean, parent)) {
            ToastUtils.showShortToast(context.getResources().getString(R.string.ban_down));
            return false;
        }

        if (!AdGate.shouldShowBean(bean, context, "video_download"))
            return false;

        ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download_song) + bean.mName);
        // The listener is attached before the task is added, so the bean already carries it when
        // queued.
        bean.listener = downloadProgressListener;
        FavDataMgr.instance().AddDownTask(context,bean);
        if (parent != null) {
            LogHelper.sendFavoriteLog(bean.mRid, parent.mRid,
                    true, parent.mFrPath);
        }
        return true;
    }

    /**
     * Types outside the set return at once. Types 16, 4 and 19 start playback. Type 16 goes to the
     * player and type 4 to playChapter, each as a one-item list starting at index 0, while type 19
     * goes to playPicture. Types 29 and 28 pass the check but do nothing. The remaining types open
     * a fragment.
     */
    public static void handleItemClick(Activity activity, CommonBean bean, String frmPath, int rootId) {
        if(!isSupportedType(bean.mRequestType))
            return;
        // The root bean carries only the root id and path, giving the players the context the item
        // was opened from.
        final CommonBean rootBean = new CommonBean.Builder().setRootId(rootId).setFrmPath(frmPath).build();

        if (bean.mRequestType == 16) {
            DuoList<CommonBean> list = new DuoList<>();
            list.add(bean);
            PlayerFactory.getPlayer().play(activity, rootBean, list, 0);
            return;
        }
        if (bean.mRequestType == 4) {
        	DuoList<CommonBean> list = new DuoList<>();
            list.add(bean);
            PlayLauncher.getInstance(activity).playChapter(list,rootBean,0);
            return;
		}
        if (bean.mRequestType == 19) {
            PlayLauncher.getInstance(activity).playPicture(bean, rootBean);
            return;
        }
        if (bean.mRequestType == 29 || bean.mRequestType == 28) {
            return;
        }

        // The fragment gets "showstatus" set to true and replaces the contents of
        // R.id.app_child_layout. When no fragment matches the type, nothing is shown.
        Fragment targetFragment = createItemFragment(bean, frmPath, rootId);
        if (targetFragment != null) {
            Bundle data = new Bundle();
            data.putBoolean("showstatus", true);
            targetFragment.setArguments(data);
            FragmentNavigator.replaceMainContent(R.id.app_child_layout, targetFragment);
        }

    }

    /**
     * Writes frPath and rootId onto the caller's bean before choosing, so the new fragment
     * receives them. The bean keeps these values even when the type matches no case and null is
     * returned.
     */
    public static Fragment createItemFragment(CommonBean bean, String frPath, int rootId) {
        if (bean == null) {
            return null;
        }

        bean.mFrPath = frPath;
        bean.mRootId = rootId;
        Fragment fragment = null;
        switch (bean.mRequestType) {
            case 1:
                fragment = FavoriteFragment.newInstance(true, bean);
                break;
            case 15:
                fragment = DetailFragment.newInstance(bean);
                break;
            case 18:
                fragment = ItemListFragment.createWithBean(bean);
                break;
            case 21:
                // Type 21 opens RecentPlayFragment when the view style is 2 or the rid is 26, and
                // PictureHomeFragment otherwise.
                if (bean.mViewStyle != 2 && bean.mRid != 26) {
                    fragment = PictureHomeFragment.newInstanceWithOptions(bean, true, false);
                } else {
                    fragment = RecentPlayFragment.newInstance(bean, true, false);
                }
                break;
            case 26:
                fragment = PlayListFragment.newInstance(bean, true, false);
                break;
            case 100:
                fragment = new CategoryFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * The request types that handleItemClick accepts. It is filled once by the static block and
     * read through isSupportedType.
     */
    public static final HashSet<Integer> set = new HashSet<Integer>();
    static {
        set.add(1);
        set.add(15);
        set.add(4);
        set.add(16);
        set.add(19);
        set.add(18);
        set.add(21);
        set.add(26);
        set.add(29);
        set.add(28);
        set.add(103);
	}
    
    public static boolean isSupportedType(int type){
        return set.contains(type);
    }
}
