/*
 * Shows a splash ad screen that either plays an ad video that is already cached or shows a loading
 * animation, then runs a short per-second countdown. showSplash picks the countdown length from
 * isVideoCached and starts the timer. Each tick decreases remainingSeconds; once it reaches -1 the
 * timer stops, the listener gets onAdSkip and any pending after-ad callback runs. isAdShowing,
 * doAfterAd and the pause and resume methods all read remainingSeconds to decide whether the ad is
 * still on screen.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.util.FileUtils;
import base.common.app.log.Logger;
import app.util.CountDownTimer;
import frame.core.common.func.Callback;
import lib.core.ui.view.ViewFinder;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.util.DensityUtil;

import java.io.File;

/**
 * 开屏广告视图，管理加载动画的显示、广告视频的缓存判断及倒计时。
 */
public class VideoSplashAdView extends RelativeLayout {
    private View mainLayout = null;
    private View titleLayout = null;
    private Callback<Object> afterAdCallback = null;

    /**
     * Fires once per timer interval; with a start value of 0 the first tick gives -1 and ends the
     * ad, with 1 the second tick does.
     */
    private CountDownTimer.TickListener countdownListener = new CountDownTimer.TickListener() {
        @Override
        public void onTick() {
            --remainingSeconds;
            Logger.d("splashdebug", "展示广告剩余时间:" + remainingSeconds);
            if (remainingSeconds <= -1) {
                countdownTimer.stop();
                if (listener != null) {
                    listener.onAdSkip();
                }
                runAfterAdCallback();
            }
        }
    };
    private long countdownInterval = 1000l;

    /**
     * Instance fields initialize in textual order, so countdownListener above is already set when
     * the timer is built; moving this line above it would hand the timer a null listener.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(countdownListener);
    private AdListener listener = null;
    /**
     * Treated as "showing" while it is 0 or more; -1 marks a finished countdown.
     */
    private int remainingSeconds = 0;

    private TextView titleView = null;

    public interface AdListener {
        void onAdStart(String advId);

        void onAdSkip();

        void onCountdownEnd();
    }

    public VideoSplashAdView(Context context) {
        this(context, null);
    }

    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls in initViews can find them.
        layoutInflater.inflate(R.layout.gdt_view, this);
        initViews(context, attrs);
        initState();
    }

    private void initState() {
    }

    /**
     * 初始化主要视图
     * 
     * @param context
     * @param attrs
     */
    private void initViews(Context context, AttributeSet attrs) {
        mainLayout = findViewById(R.id.main_layout);
        titleView = (TextView) findViewById(R.id.item_title_tv);
        initTitleBar();
        titleLayout = findViewById(R.id.title_layout);

    }

    /**
     * Loading动画的显示与隐藏
     * 
     * @param isShow
     */
    private void setLoadingVisible(boolean isShow) {
        // Does nothing when the image is absent or its drawable is not an AnimationDrawable, so
        // callers need not check the layout first.
        ImageView loading = (ImageView) findViewById(R.id.no_ad_loading);
        if (loading != null && loading.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable loadingAn = (AnimationDrawable) loading.getDrawable();
            if (isShow) {
                loading.setVisibility(VISIBLE);
                loadingAn.start();
            } else {
                loading.setVisibility(GONE);
                loadingAn.stop();
            }
        }
    }

    /**
     * 显示加载动画
     * 
     * @param advId
     *            广告id
     */
    private void startLoading(String advId) {
        setLoadingVisible(true);
    }

    /**
     * 启动广告时机的倒计时
     * 
     * @param countdown
     *            开始倒计时的时长，有时为0，有时为1
     */
    private void startCountdown(int countdown) {
        // Example: start value 1 gives ticks 1→0 and then 0→-1, so about two intervals of 1000 ms
        // pass before the ad ends.
        remainingSeconds = countdown;
        countdownTimer.start(countdownInterval);
    }

    /**
     * 倒计时结束后执行记录的后续操作
     */
    private void runAfterAdCallback() {
        Logger.d("splashdebug", "workAfterAd");
        // Clearing the field after the call means a stored callback runs only once, even if the
        // countdown end were reached again.
        if (afterAdCallback != null) {
            afterAdCallback.call(null, null);
            afterAdCallback = null;
        }
    }

    /**
     * 记录一次广告后续的操作，
     * <p>
     * 如果当前没有在显示广告，立即回调。
     * 否则记录下来，每次调用都会覆盖之前的后续操作，保证只有最后一次调用时设置的逻辑会被执行。
     * 
     * @param afterAdCallback
     *            回调函数
     */
    public void doAfterAd(Callback<Object> afterAdCallback) {
        Logger.d("splashdebug", "doAfterAd");
        if (afterAdCallback == null) {
            return;
        }
        // The old pending callback is dropped first, so it is discarded even when the new one runs
        // at once.
        this.afterAdCallback = null;
        if (!isAdShowing()) {
            afterAdCallback.call(null, null);
        } else {
            this.afterAdCallback = afterAdCallback;
        }
    }

    /**
     * 判断广告视频是否已缓存到本地
     * 
     * @param ad
     *            广告对应的资源对象
     * @return
     */
    public boolean isVideoCached(CommonBean ad) {
        if (ad == null)
            return false;

        // Looks for a complete "<rid>-0.mp4" in the download or MV cache directory, or a
        // "<rid>-0.cat" cache file in the MV cache directory.
        String cachedPath = DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD) + ad.mRid + "-0.mp4";
        String favoritePath = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + ad.mRid + "-0.mp4";
        String cacheCatPath = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + ad.mRid + "-0.cat";
        File file1 = new File(cachedPath);
        File file2 = new File(favoritePath);
        File file3 = new File(cacheCatPath);
        // A .cat file counts only when its whole-KB size is over 310; e.g. 320000 bytes / 1024 =
        // 312, so it counts, while 317000 bytes / 1024 = 309 does not.
        if (!(file1.exists() || file2.exists())
                && (!file3.exists() || FileUtils.getFileLength(cacheCatPath) / 1024L <= 310L)) {

            // 按文件大小命名的缓存文件
            if (ad.mFileSize > 0) {
                // Falls back to names that carry the expected file size, such as
                // "<rid>-<mFileSize>.mp4", and uses the same 310 KB rule for the .cat file.
                cachedPath = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + ad.mRid + "-" + ad.mFileSize + ".mp4";
                cacheCatPath = DirMgr.getDirectory(DirMgr.DIR_MVCACHE) + ad.mRid + "-" + ad.mFileSize + ".cat";
                file1 = new File(cachedPath);
                file3 = new File(cacheCatPath);
                if (!(file1.exists()) && !(file3.exists() && FileUtils.getFileLength(cacheCatPath) / 1024L > 310L)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示闪屏页面并开始倒计时
     * 
     * @return 始终为false
     */
    public boolean showSplash(String btn, int hotArea, int skipWidth, boolean gravityLeft, String vendorId, CommonBean ad) {
        setVisibility(VISIBLE);
        // 展示标题
        if (titleView != null) {
            titleView.setText(btn);
        }
        int countdownStart = 0;
        // A cached video needs no loading step, so the countdown starts at 0; otherwise it starts
        // at 1, which gives the loading animation one extra tick.
        if (isVideoCached(ad)) {
            // 不用加载视频
            titleLayout.setVisibility(GONE);
            setLoadingVisible(false);
        } else {
            Logger.d("splashdebug", "不展示广告视频");
            // 未缓存时显示加载动画
            startLoading(vendorId);
            countdownStart = 1;
        }
        startCountdown(countdownStart);
        return false;
    }

    /**
     * 判断广告正在展示或是播放的状态
     * 
     * @return
     */
    public boolean isAdShowing() {
        // remainingSeconds starts at 0, so this is also true before showSplash is first called.
        return remainingSeconds >= 0;
    }

    /**
     * 暂停展示广告
     * 
     */
    public void pauseCountdown() {
        if (countdownTimer != null && isAdShowing()) {
            countdownTimer.stop();
        }
    }

    /**
     * 继续展示广告
     */
    public void resumeCountdown() {
        if (countdownTimer != null && isAdShowing()) {
            // Restarts with a fixed 1000 ms period, the same value as countdownInterval;
            // remainingSeconds keeps the value it had at pause.
            countdownTimer.start(1000l);
        }
    }

    /**
     * 隐藏开屏广告
     * 
     */
    public void hide() {
        setVisibility(GONE);
        setLoadingVisible(false);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * 配置主标题
     * 
     * @param text
     */
    public void setTitle(String text) {
        ViewFinder.setText(this, R.id.item_title_tv, text);
    }

    /**
     * 显示标题栏
     */
    public void showTitleBar() {
        titleLayout.setVisibility(VISIBLE);
        initTitleBar();
        // Adds 20 dp on the left, top and right but none at the bottom, so the content sits below
        // and inside the title bar.
        int padding = DensityUtil.dpToPx(App.getContext(), 20.0F);
        mainLayout.setPadding(padding, padding, padding, 0);
        refreshLayout();
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        titleLayout.setVisibility(GONE);
        mainLayout.setPadding(0, 0, 0, 0);
        refreshLayout();
    }

    private void initTitleBar() {
    }

    private void refreshLayout() {

    }
}
