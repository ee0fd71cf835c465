/*
 * Binds picture-book entries into AlbumLineHolder rows through BaseHolderAdapter's bindItem. Rows
 * are numbered from 1, and the right-hand button switches between favourite state and delete
 * according to an edit flag.
 */
package com.melnodex.child.story.module.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.BaseHolderAdapter;
import com.melnodex.child.story.adapter.holder.item.AlbumLineHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.image.ImageLoader;

/**
 * Picture-book rows: cover, "N. name", description, VIP mark and a favourite button (a delete
 * button in edit mode) whose tag is the row position.
 */
public class PictureAdapter extends BaseHolderAdapter<AlbumLineHolder, CommonBean> {
    /**
     * Read only while rows are bound, so a change shows as rows are bound again.
     */
    private boolean editMode = false;

    public PictureAdapter(Context context) {
        super(context, new AlbumLineHolder());
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bindItem(AlbumLineHolder holder, CommonBean item, int position) {
        // Stores the row position in the bean itself, so the bean records the index where it was
        // last bound.
        item.mPosition = position;
        ImageLoader.getInstance().displayWithOptions(holder.avatar, item.mImgUrl,
                ImageLoader.optionsWithPlaceholder(R.drawable.default_story_cartoon));
        // Position 0 shows as "1. name".
        holder.title.setText((position + 1) + ". " + item.mName);
        holder.subtitle.setText(item.mDesc);
        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        // Edit mode wins; outside it, the favourite flag picks the checked or normal icon.
        holder.favButton.setImageResource(editMode ? R.drawable.icon_delete
                : item.mIsFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // The tag lets the single clickListener shared by all rows tell which row was tapped.
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(clickListener);
    }
}
