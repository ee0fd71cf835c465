/*
 * Keeps a short, most-recent-first list of played items for each content kind and persists it as
 * JSON in the playlists directory. Each constant loads its file and trims it when the enum is
 * initialised. saveRecent moves an item to the front, drops duplicate rids and overflow, notifies
 * the listener and rewrites the file synchronously.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.util.FileUtils;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DuoListParserV2;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public enum RecentPlayMgr {
    /**
     * Cartoon keeps 2 entries in cartoon_recent, and Video keeps 3 in video_recent.
     */
    Cartoon(2, "cartoon_recent"), Video(3, "video_recent");
    private OnRecentChanged mListener;

    public void setOnChangedListener(OnRecentChanged listener) {
        this.mListener = listener;
    }

    private int mSaveCount = 2;
    private DuoList<CommonBean> mQueue = new DuoList<CommonBean>();
    private String mSaveFileName;

    private RecentPlayMgr(int count, String fileNameSave) {
        mSaveCount = count;
        mSaveFileName = fileNameSave;
        // Runs once per constant during enum initialisation, on whichever thread first touches the
        // enum.
        String json = FileUtils.readText(FileUtils.joinPath(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), mSaveFileName));
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            DuoListParserV2<CommonBean> parser = new DuoListParserV2<CommonBean>();
            DuoList<CommonBean> tmpList = parser.parse(root, "list", CommonBeanParser.getIns(), null, null);
            if (tmpList != null && tmpList.size() > 0) {
                mQueue.appendList(tmpList);
                if (mQueue.size() > count) {
                    // Removes from the end until exactly count entries remain.
                    while (count < mQueue.size()) {
                        mQueue.remove(count);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public DuoList<CommonBean> getRecent() {
        // Returns the live list, so callers see later changes.
        return mQueue;
    }

    public void saveRecent(CommonBean bean) {
        if (bean == null) {
            return;
        }
        if (mQueue.size() == 0) {
            mQueue.add(bean);
        } else {
            // When the head already has this rid, nothing changes: no notification and no write.
            if (mQueue.get(0).mRid == bean.mRid) {
                return;
            }
            mQueue.add(0, bean);
            HashSet<Integer> set = new HashSet<Integer>();
            set.add(bean.mRid);
            int index = 1;
            // Example with mSaveCount 3 and [A,B,C], saving B: [B,A,B,C] keeps A, removes the
            // second B and keeps C, giving [B,A,C]; any entry at index mSaveCount or beyond is
            // removed.
            while (index < mQueue.size()) {
                CommonBean itemBean = mQueue.get(index);
                // 保留前面的，去除后面相同id的及超出数量的
                if (index <= mSaveCount - 1 && !set.contains(itemBean.mRid)) {
                    set.add(itemBean.mRid);
                    index++;
                } else {
                    mQueue.remove(index);
                }
            }
        }

        // The listener fires before the file write, on the caller's thread.
        if (mListener != null) {
            mListener.onRecetChanged();
        }

        final DuoListParserV2<CommonBean> parser = new DuoListParserV2<CommonBean>();
        JSONObject root = parser.serialize(mQueue, CommonBeanParser.getIns());
        if (root != null) {
            try {
                // Write errors are swallowed, so memory and file can differ until the next
                // successful save.
                FileUtils.writeText(FileUtils.joinPath(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), mSaveFileName), root.toString());
            } catch (Exception e) {
            }
        }
    }

    public interface OnRecentChanged {
        void onRecetChanged();
    }
}
