/*
 * A SeekBar measured and drawn as if rotated a quarter turn, so its track runs from bottom to top.
 * Width and height are swapped in onMeasure and onSizeChanged, and onDraw rotates the canvas so
 * the inherited drawing runs along the view's height. Touches are handled here rather than by
 * SeekBar: the y coordinate is mapped to progress, and the stored listener is called directly.
 * lastProgress suppresses repeat notifications for an unchanged value.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //-- 函数描述：获取进度最大值
    public synchronized int getMaximum() {
        return getMax();
    }


    //-- Desc: 旋转并绘制进度条
    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After rotating by -90 degrees the track would lie above the origin. Translating by
        // -height brings it back into view, with the start of the bar at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    //-- Desc: 转换宽和高（用于后面重新定义尺寸）
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Swaps the specs and then the result, so the parent's height becomes the SeekBar's track
        // length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    //-- Desc: 宽和高重新定义
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the height as the width, so the superclass lays out its track along the vertical
        // size.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    //-- 接收用户按键，操作进度条和自定义滑块的属性值
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and does not consume the event.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The inherited handling runs first, and any progress it sets is overwritten just
                // below.
                super.onTouchEvent(event);
                // 根据触摸位置计算进度
                int progress;
                // A touch at the bottom gives 0 and one at the top gives max. With max 100, height
                // 400 and y 100, this is 100 - 25 = 75. Touches outside the view are clamped to
                // 0..max next.
                progress = getMax()
                        - (int) (getMax() * event.getY() / getHeight());
                // 修正进度，避免溢出现象
                progress = (progress < 0 ? 0 : progress);
                progress = (progress > getMax() ? getMax() : progress);

                // 设置当前进度
                setProgress(progress);

                // 进度变化时通知监听器
                if (progress != lastProgress) {
                    lastProgress = progress;
                    if (progressListener != null) {
                        progressListener.onProgressChanged(this, progress, true);
                    }
                }
                // Runs the swapped size setup again with the current size after the progress
                // changes, as setProgressAndThumb also does.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Returns true for every event while enabled, so the whole gesture stays with this view.
        return true;
    }

    /**
     * Kept here instead of being passed to SeekBar, so it receives only the calls this class
     * makes.
     */
    private OnSeekBarChangeListener progressListener = null;

    //-- Desc: 设置进度条状态监听器
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        progressListener = l;
    }

    //-- Desc:更新进度条（外部接口设置）
    public synchronized void setProgressAndThumb(int progress) {
        /*** 第一行语句设置进度信息 ***/
        setProgress(progress);
        // Notifies with fromUser false, and only when the value differs from the last one sent by
        // touch or by this method.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progress != lastProgress) {
            lastProgress = progress;
            if (progressListener != null) {
                progressListener.onProgressChanged(this, progress, false);
            }
        }
    }

    //-- Desc: 设置最大值
    public synchronized void setMaximum(int maximum) {
        setMax(maximum);
    }

    /*** 函数描述：最后一次更新的进度 */
    private int lastProgress = 0;
}
