/*
 * A LinearSnapHelper that aligns the chosen item with the RecyclerView's start padding instead of
 * centring it. findSnapView passes a horizontal or vertical OrientationHelper to findStartView,
 * depending on the scroll direction. calculateDistanceToFinalSnap then returns, for each axis, the
 * distance from that view's decorated start to the start padding. Once the last item is completely
 * visible, no snap view is returned, so the end of the list is never pulled back.
 */
package com.melnodex.child.story.ui.widgets;

import androidx.annotation.NonNull;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import base.common.app.log.Logger;

public class StartSnapHelper extends LinearSnapHelper {

    /**
     * Each helper is created on first use and then reused for every later call.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // Positive when the view begins after the padding, negative when it has scrolled past it.
        // For example, a decorated start of 30 with a padding of 10 gives 20 more pixels to
        // scroll.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View findStartView(RecyclerView.LayoutManager layoutManager,
                               OrientationHelper helper) {
        // Only LinearLayoutManager offers the visible-position queries used below, and an empty
        // adapter has nothing to snap.
        if (!(layoutManager instanceof LinearLayoutManager)
                || layoutManager.getItemCount() <= 0)
            return null;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        //对最后一个不做限制
        boolean isLast = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager
                .getItemCount() - 1;
        if (isLast) {
            return null;
        }
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleChild = layoutManager
                .findViewByPosition(firstVisiblePosition);
        Logger.d("hn413", "SnapHelper " + firstVisiblePosition);
        // Keeps the first visible item while at least half of it is still on screen. For a 200 px
        // item, an end at 120 px keeps it, while an end at 80 px moves on to the next position.
        if (helper.getDecoratedEnd(firstVisibleChild) > 0
                && helper.getDecoratedEnd(firstVisibleChild) >= helper
                .getDecoratedMeasurement(firstVisibleChild) / 2) {
            return firstVisibleChild;
        }
        // findViewByPosition returns null when that position is not laid out, which means there is
        // no snap.
        return layoutManager
                .findViewByPosition(firstVisiblePosition + 1);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                      @NonNull View targetView) {
        int[] out = new int[2];
        // An axis that cannot scroll gets 0, so the snap only moves along the list's own
        // direction.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(
                    targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView,
                    getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager
                    .canScrollHorizontally()) {
                return findStartView(layoutManager,
                        getHorizontalHelper(layoutManager));
            } else {
                return findStartView(layoutManager,
                        getVerticalHelper(layoutManager));
            }
        }
        return null;
    }
}
