/*
 * Holds the widgets of a video row. createView inflates whatever layout getLayoutId returns and
 * looks up seven widgets by id, so subclasses can swap the layout and keep the lookups. Any id the
 * chosen layout lacks leaves its field null, as findViewById returns null.
 */
package com.melnodex.child.story.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.BaseHolder;

public class VideoHolder implements BaseHolder {
    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
    public TextView playCount;
    /**
     * Typed as plain View, so a layout may use any widget for the download control.
     */
    public View downloadButton;
    public TextView downloadProgress;
    public ImageView vipMark;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The layout comes from the overridable getLayoutId instead of a constant, which is what
        // lets ErgeVideoHolder change the row.
        View convertView = inflater.inflate(getLayoutId(), parent, false);

        avatar = convertView.findViewById(R.id.item_avater);
        title = convertView.findViewById(R.id.item_title);
        subtitle = convertView.findViewById(R.id.item_subtitle);
        downloadButton = convertView.findViewById(R.id.download_btn);
        downloadProgress = convertView.findViewById(R.id.item_dl_progress);
        playCount = convertView.findViewById(R.id.item_playcnt);
        vipMark = convertView.findViewById(R.id.item_vip_mark);
        return convertView;
    }

    @Override
    public BaseHolder createHolder() {
        return new VideoHolder();
    }

    /**
     * Override point for subclasses. The layout returned must hold the ids createView looks up.
     */
    protected int getLayoutId() {
        return R.layout.item_list_video;
    }
}
