package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.adapter.holder.item.VideoHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.util.image.ImageLoader;

import java.util.List;

/**
 * Grid of the videos and picture books found by a search (the list header of the result page).
 * It first shows one row; expand() shows all of them. The download button's tag is the position.
 */
public class UserResultAdapter extends BaseHolderAdapter<VideoHolder, CommonBean> {
    private static final int COLLAPSED_COUNT = 3;
    private boolean expanded = false;

    public UserResultAdapter(Context context) {
        super(context, new VideoHolder());
    }

    public void setList(DuoList<CommonBean> list) {
        setItemList(list);
    }

    public List<CommonBean> getList() {
        return getItems();
    }

    /**
     * Clears the items and folds the grid back to one row.
     */
    public void reset() {
        expanded = false;
        clearItems();
    }

    public boolean canExpand() {
        return getCount() < getItems().size();
    }

    public void expand() {
        expanded = true;
        notifyItemsChanged();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return expanded ? count : Math.min(count, COLLAPSED_COUNT);
    }

    @Override
    public void bindItem(VideoHolder holder, CommonBean item, int position) {
        item.mPosition = position;
        ImageLoader.getInstance().display(holder.avatar, item.mImgUrl);
        holder.title.setText(item.mName);
        if (holder.subtitle != null) {
            holder.subtitle.setText(item.mArtist);
        }
        if (holder.vipMark != null) {
            holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        }
        if (holder.downloadProgress != null) {
            boolean inProgress = item.mDlProgress > 0 && item.mDlProgress < 100;
            holder.downloadProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
            holder.downloadProgress.setText(item.mDlProgress + "%");
        }
        if (holder.downloadButton != null) {
            holder.downloadButton.setTag(position);
            holder.downloadButton.setOnClickListener(clickListener);
        }
    }
}
