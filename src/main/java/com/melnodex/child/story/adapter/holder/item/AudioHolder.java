/*
 * Holds the eight widgets of an audio row: index, title, subtitle, download button, download
 * progress, playing icon, play count and VIP mark. createView inflates the audio layout and looks
 * each one up by id. createHolder returns a new instance so each row keeps its own references.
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

public class AudioHolder implements BaseHolder {
    public TextView index;
    public TextView title;
    public TextView subtitle;
    public DuoImageView downloadButton;
    public TextView downloadProgress;
    public ImageView playingIcon;
    public TextView playCount;
    public ImageView vipMark;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent only supplies layout parameters here; the list attaches the row itself.
        View convertView = inflater.inflate(R.layout.item_list_audio, parent, false);
        index = convertView.findViewById(R.id.item_index);
        title = convertView.findViewById(R.id.item_title);
        downloadButton = convertView.findViewById(R.id.download_btn);
        downloadProgress = convertView.findViewById(R.id.item_dl_progress);
        subtitle = convertView.findViewById(R.id.item_subtitle);
        playingIcon = convertView.findViewById(R.id.icon_playing);
        // The play count id here differs from the one VideoHolder looks up, so the two layouts are
        // not interchangeable.
        playCount = convertView.findViewById(R.id.tv_item_playcnt);
        vipMark = convertView.findViewById(R.id.item_vip_mark);
        return convertView;
    }

    @Override
    public BaseHolder createHolder() {
        return new AudioHolder();
    }
}
