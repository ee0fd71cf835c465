package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used by the recommend page (frg_recommend/recycler).
 */
public class DuoRecycleView extends RecyclerView {
    public DuoRecycleView(Context context) {
        super(context);
    }

    public DuoRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
