/*
 * RecyclerView with only the two-argument constructor, so it is created from layout XML rather
 * than from code with a Context alone.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used by the recommend page (frg_recommend/recycler).
 */
public class DuoRecycleView extends RecyclerView {
    public DuoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
