/*
 * Extends DuoListView with a hidden footer that asks for the next page. setHasMore,
 * onLoadMoreComplete and setLoadMoreEnabled decide whether the footer shows. onListScroll calls
 * the listener when the last list position scrolls into view. The loadingMore flag is set when the
 * listener fires and cleared only by setHasMore, so the listener fires once per page instead of on
 * every scroll event. Item clicks are rewrapped so callers receive adapter positions.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * DuoListView with a load-more footer: when the footer comes into view while more pages exist,
 * the load-more listener is called once until setHasMore/onLoadMoreComplete reports the result.
 * Item clicks are handed out as adapter positions (headers not counted).
 */
public class PullAndLoadListView extends DuoListView {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Null until set; while null, onListScroll never fires.
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * Starts false, so nothing loads until a caller reports more pages through setHasMore.
     */
    private boolean hasMore = false;
    private boolean loadMoreEnabled = true;
    /**
     * Only setHasMore clears this, so if a caller never reports back after onLoadMore, no further
     * loads are asked for.
     */
    private boolean loadingMore = false;
    private TextView footerView;

    public PullAndLoadListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated; for example, 12 at density 2.0 gives 24 px above and below
        // the text.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("正在加载...");
        footerView.setVisibility(View.GONE);
        // Added as not selectable, so it counts in getFooterViewsCount but never acts as an item;
        // GONE keeps it from taking space until updateFooter shows it.
        addFooterView(footerView, null, false);
    }

    /**
     * Pull-to-refresh is not offered by this list (every caller turns it off).
     */
    public void setRefreshable(boolean refreshable) {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Clearing the flag here is what re-arms onListScroll for the next page.
        loadingMore = false;
        updateFooter();
    }

    public void onLoadMoreComplete(boolean hasMore) {
        setHasMore(hasMore);
    }

    private void updateFooter() {
        // The footer stays in the list either way and is only hidden, so getFooterViewsCount does
        // not change with these flags.
        footerView.setVisibility(hasMore && loadMoreEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last list position; it is in view when the last visible row is it.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // The dataCount check keeps a load from firing on an empty list, where the footer alone
        // fills the view; for example, 0 headers, 1 footer and totalItemCount 1 give dataCount 0.
        if (loadMoreListener == null || !hasMore || !loadMoreEnabled || loadingMore || dataCount <= 0) {
            return;
        }
        // For example, firstVisibleItem 5 plus visibleItemCount 6 is 11, which is at least
        // totalItemCount 11, so the last position (the footer) is on screen.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call, so a setHasMore made synchronously inside onLoadMore still
            // leaves it cleared.
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Null clears the listener instead of wrapping null.
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count headers first; with 1 header, position 1 becomes
                // adapter position 0.
                int adapterPosition = position - getHeaderViewsCount();
                int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
                // Header and footer clicks are dropped; for example, with 1 header, 10 rows and 1
                // footer, getCount is 12 and count is 10, so position 11 maps to 10 and is
                // skipped.
                if (adapterPosition < 0 || adapterPosition >= count) {
                    return;
                }
                listener.onItemClick(parent, view, adapterPosition, id);
            }
        });
    }
}
