/*
 * Binds CommonBean video items into VideoHolder rows. The holder prototype chosen in the
 * constructor fixes the layout for every row. editMode turns the action button from a
 * download-state indicator into a delete button and hides download progress.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.item.ErgeVideoHolder;
import com.melnodex.child.story.adapter.holder.item.VideoHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.util.image.ImageLoader;

/**
 * Video rows (the nursery-rhyme list uses the ErgeVideoHolder layout): cover, title, play count,
 * VIP mark and a download button (a delete button in edit mode) whose tag is the row position.
 */
public class VideoListAdapter extends BaseHolderAdapter<VideoHolder, CommonBean> {
    /**
     * Read only during bindItem, so a change through setEditMode shows up only on rows bound after
     * it.
     */
    private boolean editMode = false;

    public VideoListAdapter(Context context, boolean erge) {
        // erge true selects the ErgeVideoHolder layout; false selects the plain VideoHolder.
        super(context, erge ? new ErgeVideoHolder() : new VideoHolder());
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bindItem(VideoHolder holder, CommonBean item, int position) {
        item.mPosition = position;
        ImageLoader.getInstance().displayWithOptions(holder.avatar, item.mImgUrl,
                ImageLoader.optionsWithPlaceholder(R.drawable.default_story_cartoon));
        holder.title.setText(item.mName);
        // A selected title marks the item that is currently playing.
        holder.title.setSelected(item.mIsPlaying);
        holder.subtitle.setText(item.mArtist);
        holder.playCount.setText(FormatUtils.getLisCount(item.mPlayCount));
        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        holder.downloadButton.setTag(position);
        // After the listener is set, the icon is chosen: delete in edit mode, otherwise downloaded
        // when mDownload is 1, otherwise download.
        holder.downloadButton.setOnClickListener(clickListener);
        ((ImageView) holder.downloadButton).setImageResource(editMode ? R.drawable.icon_delete
                : item.mDownload == 1 ? R.drawable.icon_downloaded : R.drawable.icon_download);
        // Progress is shown only outside edit mode while the item reports downloading. The text is
        // set even when hidden, e.g. mDlProgress 42 gives "42%".
        boolean downloading = !editMode && item.isDownloading();
        holder.downloadProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.downloadProgress.setText(item.mDlProgress + "%");
    }
}
