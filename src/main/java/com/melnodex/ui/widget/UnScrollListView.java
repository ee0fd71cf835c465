package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Only the type of SearchResultFragment's unScrollListView field, which nothing assigns.
 */
public class UnScrollListView extends ListView {
    /**
     * A plain ListView; it adds no behaviour of its own.
     */
    public UnScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
