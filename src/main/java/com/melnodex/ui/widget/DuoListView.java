/*
 * At construction, installs an internal scroll listener in the list's own slot and stores the
 * caller's listener separately. Each scroll first updates the estimated scrollY, then notifies the
 * scroll-changed listener, then the caller's listener, then the onListScroll hook. refreshItem
 * rebinds one visible row in place.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its content scroll offset and redraws a single row in place.
 */
public class DuoListView extends ListView {
    public interface OnScrollChangedListener {
        void onScrollChanged(DuoListView listView, int l, int t, int oldl, int oldt);
    }

    /**
     * Content offset of the list (scrollY is 0 at the top, rows taken as equally high), updated on
     * every scroll.
     */
    protected int scrollX = 0;
    protected int scrollY = 0;
    private OnScrollChangedListener scrollChangedListener;
    /**
     * The caller's listener, kept apart because the list's own slot holds the internal listener.
     */
    private OnScrollListener outerScrollListener;

    public DuoListView(Context context) {
        super(context);
        init();
    }

    public DuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DuoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super directly, since the overridden setOnScrollListener would only store the
        // listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = getChildAt(0);
                int oldY = scrollY;
                // Estimate from the first visible row's height: with 100 px rows, firstVisibleItem
                // 3, a top of -20 and padding 10, scrollY is 300 + 20 + 10 = 330.
                scrollY = first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop() + getPaddingTop();
                // Reported only when y actually changed; scrollX is passed as both the old and the
                // new x.
                if (scrollChangedListener != null && oldY != scrollY) {
                    scrollChangedListener.onScrollChanged(DuoListView.this, scrollX, scrollY, scrollX, oldY);
                }
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Leaves the internal listener in place; passing null only stops the forwarding.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /**
     * Redraws the row of the given adapter position (headers not counted) if it is on screen.
     */
    public void refreshItem(int position) {
        // Adds the header count to turn an adapter position into a list row: with 2 headers,
        // position 0 is row 2.
        int row = position + getHeaderViewsCount();
        int first = getFirstVisiblePosition();
        if (getAdapter() == null || row < first || row > getLastVisiblePosition()) {
            return;
        }
        View child = getChildAt(row - first);
        if (child != null) {
            // With headers, getAdapter returns the header-wrapping adapter, which takes row
            // indexes; passing the on-screen child as convertView lets that view be rebound in
            // place.
            getAdapter().getView(row, child, this);
        }
    }
}
