package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * Cells of the hot-word grid on the search page; each cell shows one keyword (the bean's name).
 */
public class HotWordAdapter extends DuoListAdapter<CommonBean> {

    public HotWordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are cast straight to TextView, so item_hot_word's root must be a
        // TextView.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) getInflater().inflate(R.layout.item_hot_word, parent, false);
        }
        // The keyword shown is the bean's mName.
        cell.setText(getItem(position).mName);
        return cell;
    }
}
