/*
 * On every dispatched touch event, walks up the parent chain to the nearest ViewPager ancestor and
 * calls requestDisallowInterceptTouchEvent(true) on it, then dispatches as usual. Without such an
 * ancestor, it behaves as a plain RecyclerView.
 */
package com.melnodex.child.story.ui.widgets;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * 用于解决在ViewPager中嵌套RecyclerView时的滑动冲突
 */
public class VpRecyclerView extends RecyclerView {
    public VpRecyclerView(Context context) {
        super(context);
    }

    public VpRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VpRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 向上查找ViewPager
        ViewParent parent = this;
        do {
            parent = parent.getParent();
        } while (parent != null && !(parent instanceof ViewPager));
        // 禁止ViewPager拦截触摸事件
        if (parent != null && parent instanceof ViewPager) {
            // Repeated on every event, because a ViewGroup clears the disallow flag when a new
            // gesture starts with ACTION_DOWN.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
