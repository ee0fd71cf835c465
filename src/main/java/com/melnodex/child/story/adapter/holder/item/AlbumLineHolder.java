/*
 * Holds the widgets of one album row. createView inflates the album-line layout and caches the
 * avatar, title, subtitle, VIP mark and favourite button by id. createHolder gives each new row
 * its own instance, so rows never share widget references.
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

public class AlbumLineHolder implements BaseHolder {
    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
    public ImageView vipMark;
    public DuoImageView favButton;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // Passing false leaves attaching to the list while still using the parent for layout
        // parameters.
        View convertView = inflater.inflate(R.layout.item_list_album_line, parent, false);
        avatar = convertView.findViewById(R.id.item_avater);
        title = convertView.findViewById(R.id.item_title);
        favButton = convertView.findViewById(R.id.fav_btn);
        vipMark = convertView.findViewById(R.id.item_vip_mark);
        subtitle = convertView.findViewById(R.id.item_subtitle);
        return convertView;
    }

    @Override
    public BaseHolder createHolder() {
        return new AlbumLineHolder();
    }
}
