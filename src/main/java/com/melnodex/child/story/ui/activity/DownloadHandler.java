/*
 * Turns download messages into listener calls for the download keyed by arg2. One code records
 * arg1 as that id's total, another reports arg1 bytes as progress or completion, and two forward
 * pause and completion; messages for ids with no bean or listener are dropped.
 */
package com.melnodex.child.story.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;

public class DownloadHandler extends Handler {

	private int totalBytes = 0;
	private int downloadedBytes = 0;
	private final SparseIntArray totals = new SparseIntArray();

	@Override
	public void handleMessage(Message msg) {
		try {
			int rid = msg.arg2;
			CommonBean bean = FavDataMgr.instance().getDownloading(rid);
			if (bean == null || bean.listener == null) {
				return;
			}

			switch (msg.what) {
			case 134217729:
				// 记录总大小
				totalBytes = msg.arg1;
				totals.put(rid, totalBytes);
				break;
			case 134217730:
				// 进度更新，达到总大小即视为完成
				downloadedBytes = msg.arg1;
				totalBytes = totals.get(rid);
				// SparseIntArray.get yields 0 for an id with no stored total, so the key check
				// stops 0 downloaded bytes from counting as complete.
				if (totals.indexOfKey(rid) >= 0 && totalBytes == downloadedBytes) {
					bean.listener.onComplete(bean);
				} else {
					bean.listener.onProgress(downloadedBytes, totalBytes, bean);
				}
				break;
			case 134217731:
				bean.listener.onPaused(bean);
				break;
			case 134217737:
				bean.listener.onComplete(bean);
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}
}
