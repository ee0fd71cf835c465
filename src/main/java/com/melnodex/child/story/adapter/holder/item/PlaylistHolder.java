/*
 * Holds a playlist row's index, title, playing icon, download button and download progress text.
 * createView inflates them from the playlist layout, and createHolder returns a fresh instance for
 * each new row.
 */
package com.melnodex.child.story.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.BaseHolder;

public class PlaylistHolder implements BaseHolder {
    public TextView index;
    public TextView title;
    public ImageView playingIcon;
    /**
     * This layout's download button is a plain ImageView, while AudioHolder uses a DuoImageView
     * for the same id.
     */
    public ImageView downloadButton;
    public TextView downloadProgress;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent is passed only for layout parameters; with false, the list attaches the row.
        View convertView = inflater.inflate(R.layout.item_list_playlist, parent, false);
        index = convertView.findViewById(R.id.item_index);
        title = convertView.findViewById(R.id.item_title);
        playingIcon = convertView.findViewById(R.id.icon_playing);
        downloadButton = convertView.findViewById(R.id.download_btn);
        downloadProgress = convertView.findViewById(R.id.item_dl_progress);
        return convertView;
    }

    @Override
    public BaseHolder createHolder() {
        return new PlaylistHolder();
    }
}
