/*
 * A PullAndLoadListView that turns a downward drag at the top into top padding and animates that
 * padding back on release. setScrollOverHeight sets the limit and gives the list a negative top
 * padding of that height. onTouchEvent then tracks pulling and touchStartY, and on ACTION_UP a
 * ValueAnimator moves the padding to 0 while reporting positions to the listener set through
 * setOnScrollChangedListener. The inherited scroll callback is wrapped so that scrollY is clamped
 * at -scrollOverHeight before being forwarded, and the wrapper stays silent while animating. With
 * scrollOverHeight at 0, touches go straight to the superclass.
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

import base.common.app.log.Logger;

import com.melnodex.ui.widget.DuoListView;
import com.melnodex.ui.widget.PullAndLoadListView;

public class UserHomeListView extends PullAndLoadListView {
    /**
     * Holds the outer listener. The superclass keeps the wrapper from initScrollListener, because
     * setOnScrollChangedListener is overridden.
     */
    private DuoListView.OnScrollChangedListener scrollChangedListener;

    /**
     * True from the start of the release animation until it ends. While it is set, touches are
     * swallowed and scroll callbacks are dropped.
     */
    private boolean animating = false;
    private int scrollOverHeight = 0;
    /**
     * Finger travel is divided by this, so a 200 px drag adds 50 px of padding.
     */
    private static final int DRAG_FACTOR = 4;
    private ValueAnimator animator = null;

    private boolean pulling = false;
    private int touchStartY = 0;
    /**
     * newTop must exceed this before any padding is applied; at 0, any point below the top edge
     * counts.
     */
    private int minMoveY = 0;

    public UserHomeListView(Context context) {
        super(context);
        initScrollListener();
    }

    private void initScrollListener() {
        // Calls super directly, because this class's override only stores the outer listener.
        super.setOnScrollChangedListener(new DuoListView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(DuoListView listView, int l, int t, int oldl, int oldt) {
                if (animating) {
                    return;
                }
                Logger.d("lxpmoon", "onScrollChanged:" + scrollY);
                // Writes the clamp back into the inherited field. With scrollOverHeight 120, a
                // scrollY of -150 becomes -120 before it is forwarded.
                if (scrollY <= -scrollOverHeight) {
                    scrollY = -scrollOverHeight;
                }
                if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollChanged(listView, scrollX, scrollY, oldl, oldt);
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

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event during the release animation, so a new drag cannot start on top of
        // it.
        if (animating) {
            return true;
        }
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Logger.d("lxpmoon", "ACTION_DOWN:" + scrollY);
                // A pull can only begin while scrollY is at or above the top, and overscroll
                // effects are turned off while the padding moves.
                if (scrollY <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int newTop = (int) event.getY();
                Logger.d("lxpmoon", "ACTION_MOVE:" + scrollY);
                // Also started on MOVE, so a drag that began mid-list turns into a pull once the
                // top is reached. touchStartY is reset to the finger's current position at that
                // point.
                if (scrollY <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                // Moving above the start point, or content scrolling down, ends the pull and
                // restores overscroll effects.
                if ((newTop < touchStartY || scrollY > 0) && pulling) {
                    pulling = false;
                    setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
                // Padding is a quarter of the drag, capped at scrollOverHeight. A start of 100
                // with the finger at 500 gives 400 / 4 = 100, and with scrollOverHeight 80 the
                // padding is 80.
                if (pulling && !animating && newTop > minMoveY) {
                    int offsetY = newTop - touchStartY;
                    offsetY = offsetY / DRAG_FACTOR;
                    offsetY = Math.min(scrollOverHeight, offsetY);
                    setPadding(getPaddingLeft(), offsetY, getPaddingRight(), getPaddingBottom());
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                Logger.d("lxpmoon", "ACTION_UP:" + scrollY);
                if (pulling) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Animates from -scrollY to 0 over 400 ms. Each frame is written as top
                        // padding and mirrored into scrollY for the outer listener.
                        animator = ValueAnimator.ofInt(-scrollY, 0);
                        animator.setTarget(this);
                        animator.setDuration(400).start();
                        animating = true;
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int offsetY = (int) valueAnimator.getAnimatedValue();
                                setPadding(0, offsetY, 0, 0);
                                if (scrollChangedListener != null) {
                                    scrollY = -offsetY;
                                    scrollChangedListener.onScrollChanged(UserHomeListView.this, scrollX, scrollY, 0, 0);
                                }
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing animating and pulling here lets touches and scroll
                                // callbacks through again and lets the next DOWN start a fresh
                                // pull.
                                animating = false;
                                setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                                if (scrollChangedListener != null) {
                                    scrollY = 0;
                                    scrollChangedListener.onScrollChanged(UserHomeListView.this, scrollX, scrollY, 0, 0);
                                }
                                pulling = false;
                                animator = null;
                            }
                        });
                    } else {
                        // Without an animator, the padding jumps straight back to the negative
                        // value set by setScrollOverHeight.
                        setPadding(getPaddingLeft(), scrollOverHeight * -1, getPaddingRight(), getPaddingBottom());
                        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                        if (scrollChangedListener != null) {
                            scrollY = 0;
                            scrollChangedListener.onScrollChanged(UserHomeListView.this, scrollX, scrollY, 0, 0);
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
        // Every event still reaches the list, so normal scrolling carries on alongside the pull.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnScrollChangedListener(DuoListView.OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    public void setScrollOverHeight(View headView, int height) {
        scrollOverHeight = height;
        // Left, right and bottom padding are also set to 0 here.
        setPadding(0, height * -1, 0, 0);
    }

    public UserHomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public UserHomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }
}
