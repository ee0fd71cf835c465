/*
 * Fills category rows from CommonBean items, with taps on the favourite button going to the
 * inherited clickListener.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.item.CategoryHolder;
import com.melnodex.child.story.data.CommonBean;

/**
 * Plain "N. name" rows with a favourite button whose tag is the row position.
 */
public class SimpleAdapter extends BaseHolderAdapter<CategoryHolder, CommonBean> {
    public SimpleAdapter(Context context) {
        super(context, new CategoryHolder());
    }

    @Override
    public void bindItem(CategoryHolder holder, CommonBean item, int position) {
        // Records the bound position on the item itself, and it is overwritten on every rebind.
        item.mPosition = position;
        // The row number shown is one-based, so position 0 displays "1".
        holder.index.setText(String.valueOf(position + 1));
        holder.title.setText(item.mName);
        holder.favButton.setImageResource(item.mIsFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // Because the tag is reset on each bind, a recycled view always reports its current
        // position to the shared listener.
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(clickListener);
    }
}
