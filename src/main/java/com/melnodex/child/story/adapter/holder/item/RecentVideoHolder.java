/*
 * Holds a recent-video row's cover, title and two marker images. RecentVideoAdapter makes exactly
 * one marker visible and loads the cover through ImageLoader.
 */
package com.melnodex.child.story.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.BaseHolder;
import com.melnodex.ui.widget.DuoImageView;

public class RecentVideoHolder implements BaseHolder {
    public ImageView recentMark;
    public ImageView recMark;
    /**
     * A DuoImageView is used so ImageLoader.display can load the remote cover into it.
     */
    public DuoImageView cover;
    public TextView title;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.item_list_video_recent, parent, false);
        cover = convertView.findViewById(R.id.item_cover);
        title = convertView.findViewById(R.id.item_title);
        recentMark = convertView.findViewById(R.id.item_recent_mark);
        recMark = convertView.findViewById(R.id.item_rec_mark);
        return convertView;
    }

    @Override
    public BaseHolder createHolder() {
        return new RecentVideoHolder();
    }
}
