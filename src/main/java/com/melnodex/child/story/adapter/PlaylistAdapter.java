/*
 * Binds the beans of the playing list to PlaylistHolder rows. Each bind stores the row position in
 * the bean and sets the download button's tag for the shared clickListener. Here the button is
 * always visible.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.item.PlaylistHolder;
import com.melnodex.child.story.data.CommonBean;

/**
 * Rows of the playing list: index, title, playing mark and download state; the download button's
 * tag is the row position.
 */
public class PlaylistAdapter extends BaseHolderAdapter<PlaylistHolder, CommonBean> {
    public PlaylistAdapter(Context context) {
        super(context, new PlaylistHolder());
    }

    @Override
    public void bindItem(PlaylistHolder holder, CommonBean item, int position) {
        // Keeps the bean's mPosition equal to its latest row.
        item.mPosition = position;
        // Counts from one: row 0 shows "1".
        holder.index.setText(String.valueOf(position + 1));
        holder.title.setText(item.mName);
        holder.title.setSelected(item.mIsPlaying);
        holder.playingIcon.setVisibility(item.mIsPlaying ? View.VISIBLE : View.GONE);
        holder.downloadButton.setTag(position);
        holder.downloadButton.setOnClickListener(clickListener);
        // mDownload of 1 means downloaded; any other value shows the plain download icon.
        holder.downloadButton.setImageResource(item.mDownload == 1 ? R.drawable.icon_downloaded : R.drawable.icon_download);
        boolean downloading = item.isDownloading();
        holder.downloadProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so it is current once shown.
        holder.downloadProgress.setText(item.mDlProgress + "%");
    }
}
