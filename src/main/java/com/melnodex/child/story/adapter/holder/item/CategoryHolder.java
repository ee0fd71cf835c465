/*
 * Holds the index, title and favourite button of a simple category row. createView inflates these
 * from the category layout, and createHolder returns a new instance per row.
 */
package com.melnodex.child.story.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.BaseHolder;

public class CategoryHolder implements BaseHolder {
    public TextView index;
    public TextView title;
    /**
     * Here the favourite button is a plain ImageView, unlike the DuoImageView in AlbumLineHolder.
     */
    public ImageView favButton;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.item_simple_category, parent, false);
        index = convertView.findViewById(R.id.item_index);
        title = convertView.findViewById(R.id.item_title);
        favButton = convertView.findViewById(R.id.fav_btn);
        return convertView;
    }

    @Override
    public BaseHolder createHolder() {
        return new CategoryHolder();
    }
}
