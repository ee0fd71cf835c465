package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.drawer.DownloadProgressListener;

/**
 * Episodes of an album, two per row, with each cell's download state; the download icon's tag is
 * the item index, and download progress of a cell's item reports to the given listener.
 */
public class AlbumListAdapter extends DoubleAlbumAdapter {
    private final DownloadProgressListener downloadListener;

    public AlbumListAdapter(Context context, DownloadProgressListener downloadListener) {
        super(context);
        this.downloadListener = downloadListener;
    }

    @Override
    protected void bindHolder(ItemViewHolder holder, int position) {
        super.bindHolder(holder, position);
        CommonBean item = getItem(position);
        // A null item leaves the download views as the superclass bound them.
        if (item == null) {
            return;
        }
        // Set on every bind, so progress goes to the listener of the adapter that bound the item
        // last.
        item.listener = downloadListener;
        boolean done = item.mDownload == 1;
        boolean downloading = item.isDownloading();
        holder.downloadIcon.setImageResource(done ? R.drawable.icon_downloaded : R.drawable.icon_download);
        // The click listener reads this tag to find the item.
        holder.downloadIcon.setTag(position);
        holder.downloadIcon.setOnClickListener(clickListener);
        // Downloaded wins over downloading: such an item shows the downloaded text even while
        // isDownloading is true.
        holder.downloadText.setText(done ? "已下载" : downloading ? item.mDlProgress + "%" : "下载");
        holder.downloadView.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }
}
