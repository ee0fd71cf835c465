/*
 * Binds song and story beans to AudioHolder rows. Two switches change the button: optionEnabled
 * shows or hides the button and progress, and editMode swaps the download icon for a delete icon.
 * Each bind writes the row position into the bean, and the shared clickListener reads the position
 * from the button's tag.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.item.AudioHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.translater.FormatUtils;

/**
 * Song and story rows: index, title, artist, play count, playing mark and a download button
 * (a delete button in edit mode) whose tag is the row position.
 */
public class GridAdapter extends BaseHolderAdapter<AudioHolder, CommonBean> {
    /**
     * When false, both the button and the progress text are hidden.
     */
    private boolean optionEnabled = true;
    private boolean editMode = false;

    public GridAdapter(Context context) {
        super(context, new AudioHolder());
    }

    /**
     * Takes effect only when rows are bound again.
     */
    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bindItem(AudioHolder holder, CommonBean item, int position) {
        // Keeps the bean's mPosition equal to the row it was last bound to.
        item.mPosition = position;
        // Counts from one: row 0 shows "1".
        holder.index.setText(String.valueOf(position + 1));
        holder.title.setText(item.mName);
        holder.title.setSelected(item.mIsPlaying);
        holder.subtitle.setText(item.mArtist);
        holder.playCount.setText(FormatUtils.getLisCount(item.mPlayCount));
        holder.playingIcon.setVisibility(item.mIsPlaying ? View.VISIBLE : View.GONE);
        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);

        holder.downloadButton.setVisibility(optionEnabled ? View.VISIBLE : View.GONE);
        // The shared clickListener uses this tag to find the row that was tapped.
        holder.downloadButton.setTag(position);
        holder.downloadButton.setOnClickListener(clickListener);
        // Progress is hidden in edit mode even while a download runs.
        boolean downloading = !editMode && item.isDownloading();
        if (editMode) {
            holder.downloadButton.setImageResource(R.drawable.icon_delete);
        } else {
            holder.downloadButton.setImageResource(item.mDownload == 1 ? R.drawable.icon_downloaded : R.drawable.icon_download);
        }
        // Shown only when both hold; with a download running but optionEnabled false, it stays
        // hidden.
        holder.downloadProgress.setVisibility(downloading && optionEnabled ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so it is current whenever it next shows.
        holder.downloadProgress.setText(item.mDlProgress + "%");
    }
}
