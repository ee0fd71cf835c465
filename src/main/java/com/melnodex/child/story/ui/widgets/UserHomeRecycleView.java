/*
 * A RecyclerView that keeps its own scrollY by summing scroll deltas. A downward drag at the top
 * pushes that value negative, down to -scrollOverHeight, and on release it is animated back to 0.
 * Each change notifies the listener from setListener with zero deltas, so that listener has to
 * read getViewScrollY. Unlike the list variant, no padding is changed. The same scroll callback
 * drives load-more: when hasMore is set, no load is pending and the end of the data is visible, it
 * sets loadingMore and calls onLoadMore. It then stays quiet until finishLoadMore or setHasMore
 * clears the flag.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.ui.widget.PullAndLoadListView;

public class UserHomeRecycleView extends RecyclerView {
    /**
     * Values passed to onLoadStateChanged by setHasMore; LIST_STATE_LOADING is never sent from
     * this class.
     */
    public static int LIST_STATE_MORE = 1;
    public static int LIST_STATE_LOADING = 2;
    public static int LIST_STATE_NO_MORE = 3;
    /**
     * Receives onScrolled for real scrolls, and also receives it with dx and dy of 0 for each
     * change from dragging or the release animation.
     */
    private OnScrollListener scrollListener;
    private PullAndLoadListView.OnLoadMoreListener loadMoreListener;
    /**
     * Stops onLoadMore from being called again while a load is pending.
     */
    private boolean loadingMore = false;
    /**
     * Load-more checks run only while this is true. It starts false, so setHasMore(true) must be
     * called first.
     */
    private boolean hasMore = false;

    /**
     * A running total of dy from onScrolled, not the View's own scroll offset. Negative values are
     * the pull offset.
     */
    private int scrollY = 0;
    private int scrollOverHeight = 0;
    private boolean animating = false;
    private static final int DRAG_FACTOR = 4;
    private ValueAnimator animator = null;
    private boolean pulling = false;
    private int touchStartY = 0;
    private int minMoveY = 0;
    private View footerView;

    public UserHomeRecycleView(Context context) {
        super(context);
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Deltas that arrive during the release animation are ignored, so they cannot
                // disturb the animated scrollY.
                if (animating) {
                } else {
                    scrollY += dy;
                    // With the default scrollOverHeight of 0, scrollY never drops below 0. For
                    // example, a dy of -30 at scrollY 10 gives 0 rather than -20.
                    if (scrollY <= -scrollOverHeight) {
                        scrollY = -scrollOverHeight;
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }
                // The load-more check runs on every scroll callback, whether or not an animation
                // is running.
                if (hasMore && loadMoreListener != null && !loadingMore) {
                    LayoutManager lm = getLayoutManager();
                    if (lm == null) {
                        return;
                    }
                    Adapter adapter = getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    if (lm instanceof LinearLayoutManager) {
                        int position = ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
                        // Loads only once the last item is completely visible, so a list with 10
                        // items triggers at position 9. Lists of 0 or 1 item never trigger.
                        if (adapter.getItemCount() > 1 && position >= adapter.getItemCount() - 1) {
                            loadingMore = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                    if (lm instanceof StaggeredGridLayoutManager) {
                        // findLastVisibleItemPositions writes one last position per span into this
                        // two-entry array.
                        int[] lastPositions = new int[2];
                        ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(lastPositions);
                        int pos = 0;
                        // Uses the second span's last position plus one, or the first span's when
                        // the second is 0. With 20 items and last positions {18, 19}, pos is 20,
                        // which reaches the count and loads.
                        if (lastPositions[1] != 0) {
                            lastPositions[1]++;
                            pos = lastPositions[1];
                        } else {
                            lastPositions[0]++;
                            pos = lastPositions[0];
                        }
                        if (pos >= adapter.getItemCount()) {
                            loadingMore = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.end();
            animator = null;
            animating = false;
        }
    }

    /**
     * A hook for subclasses, called from setHasMore; it is empty here.
     */
    protected void onLoadStateChanged(int newState) {
    }

    /**
     * footerView is shown only when it has been set.
     */
    public void finishLoadMore() {
        // Clearing loadingMore lets the next scroll to the end call onLoadMore again.
        loadingMore = false;
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void triggerLoadMore() {
        // Calls the listener directly, ignoring hasMore and loadingMore and leaving loadingMore
        // unset.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setHasMore(boolean hasMore) {
        // Also clears loadingMore, so one call both ends the pending load and records whether more
        // pages exist.
        loadingMore = false;
        this.hasMore = hasMore;
        onLoadStateChanged(hasMore ? LIST_STATE_MORE : LIST_STATE_NO_MORE);
    }

    public int getViewScrollY() {
        // Returns the summed offset kept by this class, which is negative while pulled.
        return scrollY;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows all touches during the release animation, so a new pull cannot start over it.
        if (animating) {
            return true;
        }
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A pull can only begin while the tracked scrollY is at or above the top.
                if (getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int newTop = (int) event.getY();
                // Starting on MOVE lets a drag that began mid-list become a pull once the top is
                // reached, and touchStartY is reset at that point.
                if (getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                // Moving above the start point, or any positive scrollY, ends the pull.
                if ((newTop < touchStartY || getViewScrollY() > 0) && pulling) {
                    pulling = false;
                    setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
                if (pulling && !animating && newTop > minMoveY) {
                    int offsetY = newTop - touchStartY;
                    offsetY = offsetY / DRAG_FACTOR;
                    // A quarter of the drag, capped at scrollOverHeight, then negated. A 240 px
                    // drag with scrollOverHeight 50 gives -min(50, 60) = -50.
                    offsetY = -Math.min(scrollOverHeight, offsetY);
                    scrollY = offsetY;
                    if (scrollListener != null) {
                        // Reported with zero deltas, so the listener must read getViewScrollY for
                        // the new value.
                        scrollListener.onScrolled(this, 0, 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (pulling) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Animates the positive offset -scrollY back to 0 over 400 ms, storing its
                        // negation into scrollY on each frame.
                        animator = ValueAnimator.ofInt(-scrollY, 0);
                        animator.setTarget(this);
                        animator.setDuration(400).start();
                        animating = true;
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int offsetY = (int) valueAnimator.getAnimatedValue();
                                scrollY = -offsetY;
                                if (scrollListener != null) {
                                    scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                                }
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing animating and pulling lets the next touch start a new
                                // pull, and scrollY settles at exactly 0.
                                animating = false;
                                setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                                scrollY = 0;
                                if (scrollListener != null) {
                                    scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                                }
                                pulling = false;
                                animator = null;
                            }
                        });
                    } else {
                        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                        // Without an animator, scrollY jumps straight to 0.
                        scrollY = 0;
                        if (scrollListener != null) {
                            scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                        }
                        pulling = false;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // The event still reaches RecyclerView, so normal scrolling continues during a pull.
        return super.onTouchEvent(event);
    }

    public void setListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnLoadMoreListener(PullAndLoadListView.OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setScrollOverHeight(int height) {
        // 0 turns off the pull handling in onTouchEvent and also keeps the summed scrollY from
        // going below 0.
        scrollOverHeight = height;
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }
}
