/*
 * Fills a nav grid with at most maxCount entries copied from a DuoList. Each cell loads the nav
 * picture or, failing that, the image URL. A tap hands the entry, together with the parent name
 * and root id, to CommonBeanActions. bindData must run before taps for the parent name to be set.
 */
package com.melnodex.child.story.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.util.image.ImageLoader;

/**
 * Nav grid in a list's header: up to maxCount nav entries (cover and name); a tap opens the entry.
 * The content type is only Audio here, so it changes nothing in the grid.
 */
public class AudioAdapter extends DuoListAdapter<CommonBean> implements AdapterView.OnItemClickListener {
    /**
     * Has only one value; the constructor takes it but does not keep it.
     */
    public enum AudioType {
        Audio
    }

    private final int maxCount;
    /**
     * Only its mRootId is used, and only when a cell is tapped.
     */
    private final CommonBean parent;
    /**
     * Stays null until bindData is called.
     */
    private String parentName;

    public AudioAdapter(Context context, int maxCount, CommonBean parent) {
        this(context, maxCount, parent, AudioType.Audio);
    }

    public AudioAdapter(Context context, int maxCount, CommonBean parent, AudioType type) {
        super(context);
        this.maxCount = maxCount;
        this.parent = parent;
    }

    /**
     * A null list clears the grid; more than maxCount entries are cut to maxCount.
     */
    public void bindData(DuoList<CommonBean> nav, String parentName) {
        this.parentName = parentName;
        // A fresh list leaves the caller's nav list untouched; a maxCount of zero or less gives an
        // empty grid, and nav holding 10 with maxCount 6 keeps indices 0 to 5.
        DuoList<CommonBean> list = new DuoList<>();
        if (nav != null) {
            for (int i = 0; i < nav.size() && i < maxCount; i++) {
                list.add(nav.get(i));
            }
        }
        setItemList(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        if (convertView == null) {
            // Inflates only when ListView has no recycled cell to reuse.
            convertView = getInflater().inflate(R.layout.item_nav_grid, parentView, false);
        }
        CommonBean item = getItem(position);
        // Uses mNavPic when it is set and mImgUrl otherwise, with options built from
        // default_story_cartoon.
        ImageLoader.getInstance().displayWithOptions((ImageView) convertView.findViewById(R.id.item_cover),
                item.mNavPic != null ? item.mNavPic : item.mImgUrl,
                ImageLoader.optionsWithPlaceholder(R.drawable.default_story_cartoon));
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.mName);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Casts the context to Activity, so the adapter must be built with an Activity context; a
        // null parent sends root id 0.
        CommonBeanActions.handleItemClick((Activity) context, getItem(position), parentName,
                parent == null ? 0 : parent.mRootId);
    }
}
