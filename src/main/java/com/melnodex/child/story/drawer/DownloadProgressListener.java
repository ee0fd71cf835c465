/*
 * Applies download events to a list's own items. Each callback finds the item by the position
 * stored in the event's bean and drops the event if that slot is empty or now holds another mRid.
 * Otherwise it updates mDlProgress and mDownload on the list's item and asks the list to redraw
 * that row. The ItemCallback given at construction provides both lookup and redraw, and with a
 * null callback every event is ignored.
 */
package com.melnodex.child.story.drawer;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerEvents.DownloadCallback;

public class DownloadProgressListener implements DownloadCallback {
    private ItemCallback callback;

    public DownloadProgressListener(ItemCallback callback) {
        this.callback = callback;
    }

    private void notifyItemChanged(int position) {
        if (callback != null) {
            callback.notifyItemChanged(position);
        }
    }

    @Override
    public void onProgress(int progress, int total, CommonBean bean) {
        if (callback == null)
            return;

        CommonBean data = callback.getItem(bean.mPosition);
        // A stored position can point at another item after the list changes. The mRid check stops
        // that row from getting someone else's progress.
        if (data == null || data.mRid != bean.mRid) {
            return;
        }

        // A running download always shows at least 1. For example, 5 of 1000 gives 0 by integer
        // division and is raised to 1, while 300 of 1000 gives 30.
        if (progress == 0) {
            data.mDlProgress = 1;
        } else {
            data.mDlProgress = Math.max(1, progress * 100 / total);
        }
        // mDownload stays 0 while a download is in progress or paused and becomes 1 only in
        // onComplete.
        data.mDownload = 0;
        notifyItemChanged(bean.mPosition);
    }

    @Override
    public void onPaused(CommonBean bean) {
        if (callback == null)
            return;

        CommonBean data = callback.getItem(bean.mPosition);
        if (data == null || data.mRid != bean.mRid) {
            return;
        }

        data.mDownload = 0;
        notifyItemChanged(bean.mPosition);
    }

    @Override
    public void onComplete(CommonBean bean) {
        if (callback == null)
            return;

        CommonBean data = callback.getItem(bean.mPosition);
        if (data == null || data.mRid != bean.mRid) {
            return;
        }

        data.mDlProgress = 100;
        data.mDownload = 1;
        notifyItemChanged(bean.mPosition);
    }

    /**
     * Lets this listener read and redraw rows without depending on a particular adapter type.
     */
    public interface ItemCallback {
        void notifyItemChanged(int position);
        CommonBean getItem(int pos);
    }
}
