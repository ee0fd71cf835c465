package com.melnodex.child.story.adapter;

import android.content.Context;

/**
 * Grid of the videos and picture books found by a search (the list header of the result page),
 * in VideoListAdapter's cells. It first shows one row; expand() shows all of them.
 */
public class UserResultAdapter extends VideoListAdapter {
    /**
     * Cells shown before expand(). With 5 items getCount gives 3 until expanded.
     */
    private static final int COLLAPSED_COUNT = 3;
    private boolean expanded = false;

    public UserResultAdapter(Context context) {
        super(context, false);
    }

    /**
     * Clears the items and folds the grid back to one row.
     */
    public void reset() {
        expanded = false;
        clearItems();
    }

    public boolean canExpand() {
        // True only while the limit hides items: 5 items show 3, so true. With 3 or fewer, false.
        return getCount() < getItems().size();
    }

    public void expand() {
        expanded = true;
        notifyItemsChanged();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return expanded ? count : Math.min(count, COLLAPSED_COUNT);
    }
}
