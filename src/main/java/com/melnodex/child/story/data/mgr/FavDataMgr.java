/*
 * Keeps the app's favorites, recent-play list and favorite-download queue in memory, kept in step
 * with tables read and written through StoryDao. The private constructor builds the fixed group
 * entries, loads each favorite list, loads recents, and then starts one background thread.
 * Favorite and download state are kept in maps keyed by mRid. The query and insert/delete methods
 * update those maps and the group entries' counts and summaries. Beans waiting to download go on a
 * shared stack that the thread pops, and the thread reports each result to the Handler given to
 * AddDownHandler. That Handler must be set before the thread reaches its first bean.
 */
package com.melnodex.child.story.data.mgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import base.core.lib.util.StringUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.database.StoryDao;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.storage.FilePaths;
import com.melnodex.child.story.media.PlayDownloader;
import com.melnodex.child.story.media.PlayerEvents;
import com.melnodex.child.story.ui.args.BeanWrappers;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.drawer.DownloadProgressListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class FavDataMgr {

    /**
     * Cached favorite lists, one per mIsMusic value (1, 4, 0, 5), each filled once from the
     * favorite table and then changed in place by insertFavorite and deleteFavorite.
     */
    DuoList<CommonBean> mListFavSong;
    DuoList<CommonBean> mListFavVideo;
    DuoList<CommonBean> mListFavStory;
    DuoList<CommonBean> mListFavPicture;
    /**
     * Five fixed group entries in the order 9, 10, 11, 17, 20 (getBean indexes them by that
     * order), followed by favorites stored with mIsMusic 3, 6, 7 or 8.
     */
    DuoList<CommonBean> mMyGroup;
    /**
     * mRid to 1 for every favorite, so a key lookup answers isFav without scanning the lists.
     */
    HashMap<Integer, Integer> mapIsFav = new HashMap<Integer, Integer>();
    /**
     * mRid to 1 for beans known to be downloaded; read by isDown and filled by the list loaders
     * and the worker.
     */
    HashMap<Integer, Integer> mapIsDown = new HashMap<Integer, Integer>();
    /**
     * Pending downloads shared between callers and the worker thread; it is a stack, so the most
     * recently pushed bean is downloaded first.
     */
    Stack<CommonBean> mDownStack = new Stack<CommonBean>();

    private static FavDataMgr mController;
    /**
     * Static DAO reference; instance() assigns it before running the constructor, because every
     * loader in the constructor calls it.
     */
    private static StoryDao manager;

    /**
     * Receives the worker's completion and failure messages; it must be set before the worker pops
     * its first bean.
     */
    Handler mDownloadHandler;
    /**
     * mRid to the exact bean instance that was queued, so listeners can be attached to the object
     * the worker actually downloads.
     */
    private HashMap<Integer, CommonBean> mapDownloading = new HashMap<Integer, CommonBean>();

    @SuppressLint("UseSparseArrays")
    private FavDataMgr() {
        // Groups are built first so the loaders below can update their counts through getBean. The
        // lists must all be loaded before downFav starts, because the worker walks them.
        getMineGroup();
        queryFavoriteMusic();
        queryFavoriteStory();
        queryFavoriteVideo();
        queryFavoritePicture();
        queryRecents();
        downFav();
    }

    public static synchronized FavDataMgr instance() {
        if (mController == null || manager == null) {
            // The DAO is assigned before the constructor runs. The singleton is rebuilt if either
            // static is null.
            manager = StoryDao.getInstance();
            mController = new FavDataMgr();
        }
        return mController;
    }

    public void AddDownHandler(Handler handler) {
        mDownloadHandler = handler;
    }

    /**
     * Makes the bean a favorite if it isn't one yet, then queues it for the worker. Queueing
     * happens even when insertFavorite refuses the bean.
     */
    public void AddDownTask(Context ctx, CommonBean lb) {
        if (isFav(lb) == false) {
            insertFavorite(ctx, lb);
        }
        mDownStack.push(lb);
        mapDownloading.put(lb.mRid, lb);
        PlayerEvents.DownloadCallback listener = lb.listener;
        if (null != listener) {
            // Reports zero progress at once, so the UI can show the item as queued before the
            // worker reaches it.
            listener.onProgress(0, 0, lb);
        }
    }

    public DuoList<CommonBean> queryRecents() {
        DuoList<CommonBean> result = manager.queryList("melnodex_story_recent_table", null);
        // On a null query result the recent group's count and summary are left as they were.
        if (result == null) {
            return null;
        }
        CommonBean group = getBean(9);
        group.mChildNum = result.size();
        // The summary is the recent label, then the count, then a suffix string; for example, 7
        // rows give recent+"7"+shou.
        group.mSummary = AppConfig.getString(R.string.recent) + group.mChildNum
                + AppConfig.getString(R.string.shou);
        return result;
    }

    public boolean insertRecent(CommonBean lb) {
        if (lb.mParentId == "") {
            return false;
        }
        CommonBean group = getBean(9);
        // The count goes up before the save and stays up even if the save fails. The summary then
        // shows the last played name rather than a count.
        group.mChildNum++;
        group.mSummary = AppConfig.getString(R.string.recent) + ":" + lb.mName;
        lb.mParentId = "";
        return manager.save("melnodex_story_recent_table", lb);
    }

    // Request types 9, 10, 11, 17 and 20 map to the fixed group entries built in getMineGroup().
    public CommonBean getBean(int type) {
        // Builds the groups on first use, so any type can be looked up even before the
        // constructor's loaders run. For example, getBean(17) returns index 3, the video group.
        if (mMyGroup == null) {
            getMineGroup();
        }
        if (type == 9) {
            return mMyGroup.get(0);
        } else if (type == 10) {
            return mMyGroup.get(1);
        } else if (type == 11) {
            return mMyGroup.get(2);
        } else if (type == 17) {
            return mMyGroup.get(3);
        } else if (type == 20) {
            return mMyGroup.get(4);
        } else
            return null;
    }

    public boolean deleteAllRecents() {
        // The group is reset before the table is cleared, so it reads zero even if clearRecent
        // fails.
        CommonBean group = getBean(9);
        group.mChildNum = 0;
        group.mSummary = AppConfig.getString(R.string.just_cleared);
        return manager.clearRecent();
    }

    public boolean deleteRecentByRid(CommonBean lb) {
        CommonBean group = getBean(9);
        // The count is decremented before the delete and regardless of its result, so it can drop
        // below zero on a repeated call.
        group.mChildNum--;
        group.mSummary = AppConfig.getString(R.string.recent) + group.mChildNum
                + AppConfig.getString(R.string.shou);
        return manager.deleteById("melnodex_story_recent_table", lb.mRid);
    }

    public boolean isFav(CommonBean lb) {
        // Refreshes the bean's own flag as a side effect, so callers can read mIsFavorite
        // afterwards.
        lb.mIsFavorite = mapIsFav.containsKey(lb.mRid);
        return lb.mIsFavorite;
    }

    public boolean insertFavorite(Context ctx, CommonBean lBean) {

        // Nothing is stored and no event is posted when AdGate rejects the bean.
        if (!AdGate.shouldShowBean(lBean, ctx, "")) {
            return false;
        }
        // Request types 1, 15, 18 and 29 are given mIsMusic 3, 6, 7 and 8, the same codes
        // getMineGroup loads into the group list at startup. They are saved once here and once
        // more at the end.
        if (lBean.mRequestType == 1) {
            lBean.mIsMusic = 3;
            manager.save("melnodex_story_favorite_table", lBean);
            mMyGroup.add(lBean);
        } else if (lBean.mRequestType == 15) {
            lBean.mIsMusic = 6;
            manager.save("melnodex_story_favorite_table", lBean);
            mMyGroup.add(lBean);
        } else if (lBean.mRequestType == 18) {
            lBean.mIsMusic = 7;
            manager.save("melnodex_story_favorite_table", lBean);
            mMyGroup.add(lBean);
        } else if (lBean.mRequestType == 29) {
            lBean.mIsMusic = 8;
            manager.save("melnodex_story_favorite_table", lBean);
            mMyGroup.add(lBean);
        } else {
            // Other beans are sorted by their existing mIsMusic. The matching group gets a "just
            // downloaded" label plus the name, and the new list size as its count. Other mIsMusic
            // values join no list.
            if (lBean.mIsMusic == 1) {
                CommonBean group = getBean(10);
                mListFavSong.add(lBean);
                group.mSummary = AppConfig.getString(R.string.just_download_song) + lBean.mName;
                group.mChildNum = mListFavSong.size();
            } else if (lBean.mIsMusic == 4) {
                CommonBean group = getBean(17);
                mListFavVideo.add(lBean);
                group.mSummary = AppConfig.getString(R.string.just_download_ani) + lBean.mName;
                group.mChildNum = mListFavVideo.size();
            } else if (lBean.mIsMusic == 5) {
                CommonBean group = getBean(20);
                mListFavPicture.add(lBean);
                group.mSummary = AppConfig.getString(R.string.just_download_picture) + lBean.mName;
                group.mChildNum = mListFavPicture.size();
            } else if (lBean.mIsMusic == 0) {
                CommonBean group = getBean(11);
                mListFavStory.add(lBean);
                group.mSummary = AppConfig.getString(R.string.just_download_story) + lBean.mName;
                group.mChildNum = mListFavStory.size();
            }
        }
        // The favorite mark is set before the save, so it stays set even when the save fails.
        mapIsFav.put(lBean.mRid, 1);
        lBean.mParentId = "";
        // FavAdded is posted only when the final save succeeds.
        boolean res = manager.save("melnodex_story_favorite_table", lBean);
        if (res) {
            EventBus.getDefault().post(new BeanWrappers.FavAdded(lBean));
        }
        return res;
    }

    public boolean deleteFavorite(CommonBean lBean) {
        // Removes the bean from the group list without touching files, then from its typed list
        // with the downloaded file deleted, and resets that group's summary to the bare count.
        delete(mMyGroup, lBean, false);
        if (lBean.mIsMusic == 1) {
            CommonBean bean = getBean(10);
            delete(mListFavSong, lBean);
            bean.mChildNum = mListFavSong.size();
            bean.mSummary = "" + bean.mChildNum + "";
        } else if (lBean.mIsMusic == 0) {
            CommonBean bean = getBean(11);
            delete(mListFavStory, lBean);
            bean.mChildNum = mListFavStory.size();
            bean.mSummary = "" + bean.mChildNum + "";
        } else if (lBean.mIsMusic == 4) {
            CommonBean bean = getBean(17);
            delete(mListFavVideo, lBean);
            bean.mChildNum = mListFavVideo.size();
            bean.mSummary = "" + bean.mChildNum + "";
        } else if (lBean.mIsMusic == 5) {
            CommonBean bean = getBean(20);
            delete(mListFavPicture, lBean);
            bean.mChildNum = mListFavPicture.size();
            bean.mSummary = "" + bean.mChildNum + "";
        }
        // The event is posted before the table delete and whatever that delete returns.
        mapIsFav.remove(lBean.mRid);
        EventBus.getDefault().post(new BeanWrappers.FavRemoved(lBean));
        return manager.deleteById("melnodex_story_favorite_table", lBean.mRid);
    }

    public boolean isDown(CommonBean lb) {
        // Overwrites mDownload from the map each time, so a stale flag on the bean is corrected.
        if (mapIsDown.containsKey(lb.mRid)) {
            lb.mDownload = 1;
        } else {
            lb.mDownload = 0;
        }
        return (lb.mDownload == 1);
    }

    public CommonBean getDownloading(int rid) {
        if (mapDownloading.containsKey(rid)) {
            return mapDownloading.get(rid);
        } else {
            return null;
        }
    }

    public List<CommonBean> getMineGroup() {
        if (mMyGroup != null) {
            return mMyGroup;
        }
        // The order of these five entries is what getBean's index mapping relies on.
        mMyGroup = new DuoList<CommonBean>();
        CommonBean lb = new CommonBean();
        lb.mName = AppConfig.getString(R.string.recent);
        lb.mRequestType = 9;
        mMyGroup.add(lb);
        lb = new CommonBean();
        lb.mName = AppConfig.getString(R.string.download_song);
        lb.mRequestType = 10;
        mMyGroup.add(lb);
        lb = new CommonBean();
        lb.mName = AppConfig.getString(R.string.download_story);
        lb.mRequestType = 11;
        mMyGroup.add(lb);
        lb = new CommonBean();
        lb.mName = AppConfig.getString(R.string.download_ani);
        lb.mRequestType = 17;
        mMyGroup.add(lb);
        lb = new CommonBean();
        lb.mName = AppConfig.getString(R.string.download_picture);
        lb.mRequestType = 20;
        mMyGroup.add(lb);

        // Group-type favorites come after the five fixed entries and are marked as favorites, so
        // isFav works for them at once.
        List<CommonBean> mList = manager.queryList("melnodex_story_favorite_table",
                "is_music=3 or is_music=6 or is_music=7 or is_music=8");
        if (null != mList) {
            mMyGroup.addAll(mList);
            for (int i = 0; i < mList.size(); i++) {
                CommonBean bean = mList.get(i);
                bean.mIsFavorite = true;
                mapIsFav.put(bean.mRid, 1);
            }
        }
        return mMyGroup;
    }

    public DuoList<CommonBean> queryFavoriteStory() {
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        // Returns a new list holding the cached beans, so callers can add or remove entries
        // without changing the cache. The beans themselves are shared.
        list.addAll(innerQueryFavoriteStory());
        return list;

    }

    public List<CommonBean> innerQueryFavoriteStory() {
        if (mListFavStory != null) {
            return mListFavStory;
        }
        // Loads only on the first call. A null result becomes an empty list, so callers and the
        // worker never see null.
        mListFavStory = manager.queryList("melnodex_story_favorite_table", "is_music=0");
        if (mListFavStory == null) {
            mListFavStory = new DuoList<CommonBean>();
        }
        for (int i = 0; i < mListFavStory.size(); i++) {
            CommonBean bean = mListFavStory.get(i);
            bean.mIsFavorite = true;
            mapIsFav.put(bean.mRid, 1);
            // Rows saved with mDownload 1 are marked downloaded, so isDown is correct before the
            // worker runs.
            if (bean.mDownload == 1) {
                mapIsDown.put(bean.mRid, 1);
            }
        }
        // The story group shows the bare count, e.g. "3" for three rows.
        CommonBean group = getBean(11);
        group.mSummary = "" + mListFavStory.size() + "";
        group.mChildNum = mListFavStory.size();

        return mListFavStory;

    }

    public DuoList<CommonBean> queryFavoritePicture() {
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        // Same copy-on-return pattern as the other query methods, over the picture cache (mIsMusic
        // 5).
        list.addAll(innerQueryFavoritePicture());
        return list;
    }

    private DuoList<CommonBean> innerQueryFavoritePicture() {
        if (mListFavPicture != null) {
            return mListFavPicture;
        }
        mListFavPicture = manager.queryList("melnodex_story_favorite_table", "is_music=5");
        if (mListFavPicture == null) {
            mListFavPicture = new DuoList<CommonBean>();
        }
        for (int i = 0; i < mListFavPicture.size(); i++) {
            CommonBean bean = mListFavPicture.get(i);
            bean.mIsFavorite = true;
            mapIsFav.put(bean.mRid, 1);
            if (bean.mDownload == 1) {
                mapIsDown.put(bean.mRid, 1);
            }
        }
        CommonBean group = getBean(20);
        group.mSummary = "" + mListFavPicture.size() + "";
        group.mChildNum = mListFavPicture.size();
        return mListFavPicture;
    }

    public DuoList<CommonBean> queryFavoriteMusic() {
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        list.addAll(innerQueryFavoriteMusic());
        return list;
    }

    public List<CommonBean> innerQueryFavoriteMusic() {
        if (mListFavSong != null) {
            return mListFavSong;
        }
        mListFavSong = manager.queryList("melnodex_story_favorite_table", "is_music=1");
        if (mListFavSong == null) {
            mListFavSong = new DuoList<CommonBean>();
        }
        for (int i = 0; i < mListFavSong.size(); i++) {
            CommonBean bean = mListFavSong.get(i);
            bean.mIsFavorite = true;
            mapIsFav.put(bean.mRid, 1);
            if (bean.mDownload == 1) {
                mapIsDown.put(bean.mRid, 1);
            }
        }
        CommonBean group = getBean(10);
        group.mSummary = "" + mListFavSong.size() + "";
        group.mChildNum = mListFavSong.size();
        return mListFavSong;
    }

    public DuoList<CommonBean> queryFavoriteVideo() {
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        list.addAll(innerQueryFavoriteVideo());
        return list;
    }

    private List<CommonBean> innerQueryFavoriteVideo() {
        if (mListFavVideo != null) {
            return mListFavVideo;
        }
        mListFavVideo = manager.queryList("melnodex_story_favorite_table", "is_music=4");

        if (mListFavVideo == null) {
            mListFavVideo = new DuoList<CommonBean>();
        }
        for (int i = 0; i < mListFavVideo.size(); i++) {
            CommonBean bean = mListFavVideo.get(i);
            bean.mIsFavorite = true;
            mapIsFav.put(bean.mRid, 1);
            if (bean.mDownload == 1) {
                mapIsDown.put(bean.mRid, 1);
            }
        }
        CommonBean group = getBean(17);
        group.mSummary = "" + mListFavVideo.size() + "";
        group.mChildNum = mListFavVideo.size();
        return mListFavVideo;
    }

    /**
     * Shortcut that also deletes the downloaded file.
     */
    private void delete(List<CommonBean> list, CommonBean lBean) {
        delete(list, lBean, true);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void delete(List<CommonBean> list, CommonBean lBean, boolean bDelFile) {
        try {
            // Only the first entry whose mRid matches is removed; a bean that isn't in the list is
            // ignored.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).mRid == lBean.mRid) {
                    list.remove(i);
                    break;
                }
            }
            // The downloaded mark is cleared even when no list entry matched. Any exception here
            // is swallowed, so file deletion still runs.
            mapIsDown.remove(lBean.mRid);
        } catch (Exception e) {
        }

        if (bDelFile == false) {
            return;
        }

        // The path uses the same rid-size name the worker saves to; for example, mRid 42 and
        // mFileSize 1000 give "42-1000".
        String sDir = getBeanType(lBean);
        String path = FilePaths.getDownloadFile(new StringBuilder().append(lBean.mRid)
                .append("-").append(lBean.mFileSize).toString(), sDir);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

    }

    public void updateDownloadListener(CommonBean lBean, DownloadProgressListener listener) {
        // Only beans still tracked as queued get the listener; for others the call does nothing.
        if (mapDownloading.get(lBean.mRid) == null) {
            return;
        }
        CommonBean dbDownLoadingBean = mapDownloading.get(lBean.mRid);
        // Updates the queued instance, which is the object the worker hands to PlayDownloader,
        // rather than the caller's copy.
        dbDownLoadingBean.mPosition = lBean.mPosition;
        dbDownLoadingBean.listener = listener;
    }

    public void removeDownloadListener() {
        // Detaches the listener from every tracked bean, so none of them keeps a reference to it.
        Set<Map.Entry<Integer, CommonBean>> set = mapDownloading.entrySet();
        for (Map.Entry<Integer, CommonBean> entry : set) {
            CommonBean bean = entry.getValue();
            if (null != bean) {
                bean.listener = null;
            }
        }
    }

    // Background worker that downloads queued favorites one at a time.
    public void downFav() {
        new Thread() {
            // Queues each undownloaded song, story and video favorite; pictures are not queued
            // here. Nothing is queued when offline, and the return value is always null.
            private CommonBean initDownStack() {
                if (!NetworkStateUtil.checkConnected()) {
                    return null;
                }
                int i = 0;
                // Because the stack is LIFO, videos pushed last are popped first, and the songs
                // first in the list go last.
                for (; i < mListFavSong.size(); i++) {
                    CommonBean mbBean = mListFavSong.get(i);
                    if (mbBean.mDownload == 0) {
                        mDownStack.push(mbBean);
                        mapDownloading.put(mbBean.mRid, mbBean);
                    }
                }
                for (i = 0; i < mListFavStory.size(); i++) {
                    CommonBean mbBean = mListFavStory.get(i);
                    if (mbBean.mDownload == 0) {
                        mDownStack.push(mbBean);
                        mapDownloading.put(mbBean.mRid, mbBean);
                    }
                }
                for (i = 0; i < mListFavVideo.size(); i++) {
                    CommonBean mbBean = mListFavVideo.get(i);
                    if (mbBean.mDownload == 0) {
                        mDownStack.push(mbBean);
                        mapDownloading.put(mbBean.mRid, mbBean);
                    }
                }
                return null;
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            private void rename(String mp3Temp, String mp3Path) {
                try {
                    File file = new File(mp3Temp);
                    file.renameTo(new File(mp3Path));
                } catch (Exception e) {
                }
            }

            @Override
            public void run() {
                CommonBean lBean;
                try {
                    // Waits ten seconds before scanning, so startup finishes first; an interrupt
                    // just ends the wait early.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
                initDownStack();
                while (true) {
                    try {
                        // Polls every 300 ms while the queue is empty. The extra sleep after it
                        // spaces out consecutive downloads.
                        while (mDownStack.empty()) {
                            Thread.sleep(300);
                        }
                        Thread.sleep(300);
                        lBean = mDownStack.pop();

                        String sDir = getBeanType(lBean);
                        boolean bRes;
                        lBean.mDloadError = false;

                        // Temp and final files share the rid-size name. The mp4 variant has no
                        // dash, so mRid 42 and size 1000 give "421000".
                        String tmpFilePath = FilePaths.getTempFile(lBean.mRid + "-"
                                + lBean.mFileSize, sDir);
                        String filePath = FilePaths.getDownloadFile(lBean.mRid + "-"
                                + lBean.mFileSize, sDir);
                        String fileMp4Path = FilePaths.getFileInDirectory(lBean.mRid + ""
                                + lBean.mFileSize, sDir);

                        // A file already at the final path counts as downloaded: the bean is
                        // marked and saved, and completion is reported without a download.
                        if (new File(filePath).exists()) {
                            mapIsDown.put(lBean.mRid, 1);
                            lBean.mDownload = 1;
                            manager.save("melnodex_story_favorite_table", lBean);
                            mDownloadHandler
                                    .sendMessage(mDownloadHandler.obtainMessage(
                                            134217737, 0, lBean.mRid));
                            continue;
                        } else if (new File(fileMp4Path).exists()
                                && lBean.mIsMusic == 4) {
                            // Only video beans (mIsMusic 4) have an existing no-dash file renamed
                            // to the final path instead of downloading.
                            rename(fileMp4Path, filePath);
                            mapIsDown.put(lBean.mRid, 1);
                            lBean.mDownload = 1;
                            manager.save("melnodex_story_favorite_table", lBean);
                            mDownloadHandler
                                    .sendMessage(mDownloadHandler.obtainMessage(
                                            134217737, 0, lBean.mRid));
                            continue;
                        }
                        // Downloads to the temp path, so a partial file never appears at the final
                        // path.
                        PlayDownloader downloader = new PlayDownloader(tmpFilePath,
                                mDownloadHandler, lBean, true);
                        bRes = downloader.doDownload();
                        // On failure while still connected, the URL is refreshed and one retry is
                        // made; there is no retry without a refresh.
                        if (bRes == false && NetworkStateUtil.isConnected()) {
                            if (downloader.refreshUrl()) {
                                bRes = downloader.doDownload();
                            }
                        }

                        if (bRes == true) {
                            mapIsDown.put(lBean.mRid, 1);
                            // Marks and saves the bean before renaming the temp file, then sends
                            // the completion message with mRid.
                            manager.save("melnodex_story_favorite_table", lBean);
                            rename(tmpFilePath, filePath);
                            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(
                                    134217737, 0, lBean.mRid));
                        } else {
                            // The failed bean is flagged and reported, but it is not pushed back
                            // onto the stack.
                            lBean.mDloadError = true;
                            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(
                                    134217731, 0, lBean.mRid));
                        }
                    } catch (Exception e) {
                        // Any exception, such as a missing Handler, is logged and the loop goes on
                        // to the next bean; the popped bean is dropped.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The result is the directory name passed to FilePaths by both the worker and delete, so both
     * resolve the same location for a bean.
     */
    public String getBeanType(CommonBean lBean) {
        String type = "";
        if (lBean.mIsMusic == 4) {
            type = "";
        } else
            type = "";
        String url = lBean.getPlayUrl();
        if (!StringUtils.isEmpty(url)) {
            if (url.indexOf("") != -1) {
                type = "";
            }
        }
        return type;
    }

}
