/*
 * Fills recent-video rows. Each bean records its own row index, exactly one of two marker images
 * is shown depending on mIsRec, and the cover image and title are set from the bean.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.adapter.holder.item.RecentVideoHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.image.ImageLoader;

public class RecentVideoAdapter extends BaseHolderAdapter<RecentVideoHolder, CommonBean> {
	public RecentVideoAdapter(Context context) {
		super(context, new RecentVideoHolder());
	}

	@Override
	public void bindItem(RecentVideoHolder holder, CommonBean item, int position) {
		// Writing the row index into the bean lets code that holds only the bean find its row
		// again.
		item.mPosition = position;
        // Both markers are set in each branch because a recycled row keeps the visibility left by
        // the item it showed before.
        if (item.mIsRec) {
            holder.recentMark.setVisibility(View.GONE);
            holder.recMark.setVisibility(View.VISIBLE);
		} else {
            holder.recentMark.setVisibility(View.VISIBLE);
            holder.recMark.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().display(holder.cover, item.mImgUrl);
		holder.title.setText(item.mName);
	}
}
