/*
 * Builds each row of the list of CommonBean entries from the item_mine_tab layout, showing a cover
 * image, name and summary. Rows are recycled through convertView, and child views are looked up by
 * id on every bind.
 */
package com.melnodex.child.story.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.image.ImageLoader;

/**
 * Rows of the "我的" tab: the fixed groups (recent, downloads) and the favourited albums, each with
 * its name and its summary line.
 */
public class MineAdapter extends DuoListAdapter<CommonBean> {
    public MineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; with attachToRoot false, the parent
        // only supplies layout params.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_mine_tab, parent, false);
        }
        CommonBean item = getItem(position);
        ImageView cover = convertView.findViewById(R.id.item_avater);
        // With no image address, the placeholder is set directly, which also replaces any image
        // left on a recycled row.
        if (item.mImgUrl != null) {
            ImageLoader.getInstance().displayWithOptions(cover, item.mImgUrl,
                    ImageLoader.optionsWithPlaceholder(R.drawable.default_story_cartoon));
        } else {
            cover.setImageResource(R.drawable.default_story_cartoon);
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.mName);
        ((TextView) convertView.findViewById(R.id.item_subtitle)).setText(item.mSummary);
        return convertView;
    }
}
