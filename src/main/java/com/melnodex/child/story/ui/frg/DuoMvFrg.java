/*
 * Plays the current playlist item's video in a fragment, drawing it on a SurfaceView that is
 * rebuilt for each new source. loadMvUrl checks for a cached file or write path and the network
 * state, then resetAndRequestUrl drops the player and asks the MV cache to create the source. The
 * cache answers through mvCacheObserver, which is registered with DelayTaskScheduler from onAttach
 * until onDestroy; each answer builds a new surface. Once that surface exists, SurfaceCallback
 * binds it to the lazily created MvPlayer, seeks to resumePosition and hands the start call to the
 * view controller. A CountDownTimer drives progress updates and, while nothing plays, re-requests
 * the cache or reports an error, while playerListener turns player errors and state changes into
 * retries and PlayState updates.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import base.common.app.log.Logger;
import app.util.CountDownTimer;
import com.melnodex.child.story.util.NetworkStateUtil;
import app.util.ToastUtils;
import frame.core.common.func.Callback;
import base.core.lib.util.StringUtils;
import base.core.lib.thread.ThreadPool;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.manager.CacheFactory;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.GlobalData;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.player.PlayerListener;
import com.melnodex.child.story.media.MvPlayer;
import com.melnodex.child.story.media.VideoPlayer;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.media.playlist.PlayState;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.ui.view.player.PlayControl;
import com.melnodex.child.story.ui.view.player.PlayerView;
import com.melnodex.child.story.ui.view.player.StoryPlayerView;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import java.io.File;

/**
 * Serves as the PlayerView that the hosting PlayControl attaches, and as the callback of its own
 * timer. The host activity must implement PlayControl, because onAttach and onCreateView cast it.
 */
public class DuoMvFrg extends com.melnodex.child.story.ui.frg.SoftInputFragment
        implements CountDownTimer.TimerCallback, PlayerView {

    public static final String Tag = "DuoMvFrg";
    /**
     * Quality key passed with every cache lookup and request; loadMvUrl and resetAndRequestUrl
     * always set qualityType to it.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    /**
     * Idle limit for onTimer: 32000 / 1000 = 32 ticks at the default interval, so the ERROR state
     * is set on the 33rd tick without playback.
     */
    private static final int SWITCH_NEXT_MS = 32000;
    /**
     * After more than 12000 / 1000 = 12 idle ticks, onTimer asks the cache to create the source
     * again, once per rid.
     */
    private static final int CACHE_RETRY_MS = 12000;
    /**
     * loadMvUrl skips to the next item on up to five offline calls in a row; the sixth offline
     * call, with an activity present, shows a dialog instead.
     */
    protected static final int MAX_NETWORK_RETRY = 5;
    /**
     * Created lazily by getMediaPlayer; setting it to null makes the next call build a new, fully
     * wired player (resetAndRequestUrl, onPagePause).
     */
    MvPlayer mediaPlayer2;
    private RelativeLayout videoContainer;
    private VideoSurfaceView surfaceView2 = null;
    /**
     * Replaced by prepareSurfaceCallback before every setupVideoView, removed from the holder in
     * closeMv and dropped in onPagePause.
     */
    SurfaceCallback surfaceCallback2 = null;
    /** auto retry timer */
    CountDownTimer timerHelper = new CountDownTimer(this);
    private PlayControl host;
    private boolean playing = false;
    /**
     * Source stored by setupVideoView and read in surfaceCreated; it carries a cache answer over
     * to the player once the surface exists.
     */
    private Uri videoUri = null;
    public String qualityType = null;

    /**
     * Position in ms to seek to when the next source starts. It is saved from the player on page
     * pause or from playPosition on a -1004 error, and cleared by playNext and resetPlayState.
     */
    int resumePosition = 0;
    int durationMs = 0;
    /**
     * Last position read by updateProgress while playing; a value above zero makes waiting states
     * show BUFFERING instead of PREPAREING.
     */
    int playPosition = 0;
    boolean preparing = false;
    /**
     * Idle tick counter for onTimer: 0 starts counting (set on surface creation and on each cache
     * request), while -1 and -2 stop it.
     */
    int timerTicks = -1;
    int timerIntervalMs = 1000;  // 定时器轮询的时间间隔
    /**
     * True when the source came from a cache file or download, so getBufferPercent measures the
     * file instead of asking the player.
     */
    private boolean urlLoaded = false;
    /**
     * Set from onDestroyView until the next onCreateView; the error, state and timer handlers
     * return early while it is set.
     */
    private boolean destroyed = false;
    private StoryPlayerView viewController = null;
    /**
     * Only read while urlLoaded is true; then true means the cache file is still being written.
     */
    boolean partialCache = false;
    boolean unusedFlag = false;
    String pendingUrl = "";
    private int unusedIntA = 0;
    private int unusedIntB = 0;
    /**
     * Receives the cache's results. Each source callback ignores results that arrive while the
     * fragment is not added, since setupVideoView needs the activity and the container.
     */
    private PlayerListener mvCacheObserver = new PlayerListener() {

        // The percent argument is logged here as a cache error: the pending source is dropped, the
        // error is counted against the rid and the controller shows ERROR.
        @Override
        public void onBufferingChanged(int percent) {
            pendingUrl = "";
            partialCache = false;
            Logger.debug("DuoMvFrg", "get mv antistealingurl error:" + percent);
            countErrorForRid();
            viewController.setPlayState(PlayState.ERROR);
        }

        @Override
        public void onBufferProgress(int p) {
        }

        @Override
        public void onDurationChanged(long duration) {
            // A duration report clears the flag set by the delayed retry that onError schedules.
            retryPending = false;
        }

        @Override
        public void onPositionChanged(int position) {
        }

        // Reached when the cache hands over a local file; resumePosition is applied in
        // surfaceCreated, not here.
        @Override
        public void onPlayVideo(Uri uri, boolean isComplete) {
            Logger.debug("mvtrace", "onGetMVPlayerCacheFile");
            if (!isAdded()) {
                // loaded, while frament not attached
                return;
            }
            urlLoaded = true;
            pendingUrl = "";
            if (uri != null) {
                // A partial cache file makes getBufferPercent measure the file size on disk
                // instead of returning 100.
                partialCache = !isComplete;
                prepareSurfaceCallback();
                setupVideoView(uri);
                boolean p = partialCache;
                if (isComplete) {
                    logStartPlay("finish_cache");
                } else {
                    logStartPlay("unfinish_cache");
                }
                Logger.info(Tag, "startplay：" + uri.toString() + " pos:" + resumePosition);
            } else {
                Logger.debug(Tag, "get cache mv antistealingurl error!");
            }
        }

        // Plays a finished download: the file counts as fully buffered, so the controller's index
        // is set to 100 right away.
        @Override
        public void onVideoSourceChanged(Uri uri) {
            if (!isAdded()) {
                // loaded, while frament not attached
                return;
            }
            urlLoaded = true;
            pendingUrl = "";
            if (uri != null) {
                partialCache = false;
                prepareSurfaceCallback();
                setupVideoView(uri);
                Logger.info(Tag, "startplay：" + uri.toString() + " pos:" + resumePosition);
                viewController.setCurrentIndex(100);
                logStartPlay("download");
            } else {
                Logger.debug(Tag, "get download mv antistealingurl error!");
            }
        }

        // Plays a network stream. The seek to resumePosition is issued here on the player, and
        // surfaceCreated issues it again once the surface exists.
        @Override
        public void onVideoUriChanged(Uri uri) {
            if (!isAdded()) {
                // loaded, while frament not attached
                return;
            }
            // Network streams report their buffer level through the player, so getBufferPercent
            // must not treat them as loaded files.
            urlLoaded = false;
            if (uri != null) {
                partialCache = false;
                prepareSurfaceCallback();
                setupVideoView(uri);
                if (resumePosition != 0) {
                    getMediaPlayer().seekTo(resumePosition);
                    Logger.info(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + resumePosition);
                    Logger.info(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + resumePosition);
                }
                logStartPlay("network");
            } else {
                Logger.debug(Tag, "get mv antistealingurl error!");
            }
        }

        // Any report, whatever the state, closes the video through closeMv.
        @Override
        public void onFullscreenChanged(boolean state) {
            closeMv();
        }

        // Replaces whatever is in the container with a new transparent surface that fills it. The
        // uri is stored first because surfaceCreated reads it, and the holder callback is added
        // before the view enters the container, so surfaceCreated fires for this surface.
        private void setupVideoView(Uri uri) {
            videoUri = uri;
            clearVideoContainer();
            surfaceView2 = new VideoSurfaceView(getActivity());
            surfaceView2.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView2.getHolder().addCallback(surfaceCallback2);
            surfaceView2.setFocusable(true);
            surfaceView2.setFocusableInTouchMode(true);
            surfaceView2.requestFocus();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceView2.setLayoutParams(lp);
            surfaceView2.setBackgroundColor(Color.TRANSPARENT);
            addPlayerView(surfaceView2, lp);
            // A media-overlay surface sits above other surfaces in the window but still behind the
            // window itself, so the controller's views stay visible over the video.
            surfaceView2.setZOrderMediaOverlay(true);
            viewController.showLoading();
            showVideoView();
            surfaceView2.requestLayout();
            surfaceView2.invalidate();
            surfaceView2.requestFocus();
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onTitleChanged(String titlename) {
        }
    };
    /**
     * Makes the first onPageResume only restart the timer, without reloading the source.
     */
    private boolean skipFirstResume = true;
    private int networkRetryCount = 0;
    private boolean resumeAutoPlay = true;

    /**
     * Back is consumed and closes the video; any other key is left to the caller.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.info(Tag, "KEYCODE_BACK");
            closeMv();
            return true;
        }
        return false;
    }

    /**
     * Registering here, paired with the unregister in onDestroy, lets cache results arrive before
     * onCreateView; the source callbacks guard against that with isAdded.
     */
    @Override
    public void onAttach(Activity activity) {
        host = (PlayControl) activity;
        DelayTaskScheduler.getInstance().register(ObserverType.OBSERVER_MVCACHE, mvCacheObserver);
        super.onAttach(activity);
    }

    /**
     * destroyed is reset here so a view recreated after onDestroyView handles player events again.
     * The controller is obtained before bindBeanInfo, which needs it for the title and duration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(Tag, "onCreateView");
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_duo_video_player, container, false);
        videoContainer = (RelativeLayout) view.findViewById(R.id.mv_video_view);
        viewController = ((PlayControl) getActivity()).attachView(this, SourceType.Melnodex);
        bindBeanInfo(PlayerFactory.getPlayer().getCurrentItem());
        return view;
    }

    /**
     * Stops polling and marks the fragment so that late player callbacks are ignored.
     */
    @Override
    public void onDestroyView() {
        Logger.info(Tag, "onDestroyView");
        if (timerHelper != null) {
            timerHelper.stop();
        }
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DelayTaskScheduler.getInstance().unregister(ObserverType.OBSERVER_MVCACHE, mvCacheObserver);
        super.onDestroy();
    }

    /**
     * Counts repeated errors for one rid. The first error for a new rid stores it with count 0,
     * and each later one adds 1, so errors on rid 7 give 0, 1, 2, 3, then 4 on the fifth, which
     * passes the >3 check in onError. Nothing changes when there is no current item.
     */
    protected void countErrorForRid() {
        CommonBean b = PlayerFactory.getPlayer().getCurrentItem();
        if (b != null) {
            if (lastErrorRid == b.mRid) {
                sameRidErrorCount++;
            } else {
                lastErrorRid = b.mRid;
                sameRidErrorCount = 0;
            }
        }
    }

    public void addPlayerView(VideoSurfaceView view, RelativeLayout.LayoutParams lp) {
        videoContainer.setClipChildren(true);
        videoContainer.addView(view, lp);
    }

    /**
     * Only makes sure the lazy player exists.
     */
    void initPlayer() {
        getMediaPlayer();
    }

    /**
     * Removes the current surface and hides the container; showVideoView makes it visible again.
     */
    public void clearVideoContainer() {
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    /**
     * Surface view that declines touch and trackball input and sizes itself from the current
     * player's video dimensions.
     */
    class VideoSurfaceView extends SurfaceView {

        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet paramAttributeSet) {
            super(context, paramAttributeSet);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
            return super.onKeyDown(paramInt, paramKeyEvent);
        }

        /**
         * getDefaultSize uses the video size only for an UNSPECIFIED spec and otherwise takes the
         * spec size, so with the MATCH_PARENT params used here the view fills the container minus
         * margins. Calling getMediaPlayer here creates a player if none exists.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            MvPlayer mp2 = getMediaPlayer();
            if (mp2 != null) {
                int videoWidth = mp2.getVideoWidth();
                int videoHeight = mp2.getVideoHeight();
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Connects each new surface to the player; only creation does any work.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {
            Logger.info(Tag, "surfaceChanged");
        }

        /**
         * Binds the holder and source only once the surface exists, and does nothing if no source
         * was stored. The seek is issued before the start callback is handed to the controller,
         * and timerTicks = 0 starts the idle watchdog in onTimer.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(Tag, "surfaceCreated");
            MvPlayer sPlayer = getMediaPlayer();
            if (sPlayer != null && videoUri != null) {
                sPlayer.setDisplay(holder);
                sPlayer.setVideoUri(videoUri);
                if (resumePosition != 0) {
                    sPlayer.seekTo(resumePosition);
                }
                startPlayerWhenReady(sPlayer);
                if (viewController != null) {
                    viewController.showLoading();
                }
                timerTicks = 0;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Stops and discards the current player so the next getMediaPlayer call builds a new one with
     * the listeners attached, then asks the cache for the source. preparing stays true until
     * onPrepared.
     */
    private void resetAndRequestUrl() {
        qualityType = QUALITYTYPE_HIGH;
        preparing = true;
        needsReset = false;
        getMediaPlayer().stop();
        mediaPlayer2 = null;
        requestMvUrl();
    }

    public void showVideoView() {
        videoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Prepares for a new surface: a new holder callback, a duration cleared until onPrepared, and
     * a player created if the previous one was dropped.
     */
    void prepareSurfaceCallback() { // 创建响应mv解析回调
        surfaceCallback2 = new SurfaceCallback();
        durationMs = 0;
        getMediaPlayer();
    }

    /**
     * Does not start playback itself. It gives the controller a callback that calls start() on the
     * given player, so playback begins when the controller invokes it.
     */
    private void startPlayerWhenReady(final MvPlayer player) {
        viewController.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object data, Object context) {
                player.start();
                return null;
            }
        });
    }

    /**
     * A loaded file reports 100 when complete. A partial file reports bytes on disk over the
     * item's mFileSize, so 30 MB written of 120 MB gives 25. Streams use the player's own
     * percentage, and a missing file gives 0.
     */
    @Override
    public int getBufferPercent() {
        if (urlLoaded) {
            if (partialCache) {
                int percent = 0;
                String writePath = CacheFactory.getMvCache()
                        .getCachePath(PlayerFactory.getPlayer().getCurrentItem(), qualityType);
                CommonBean item = PlayerFactory.getPlayer().getCurrentItem();
                if (TextUtils.isEmpty(writePath) && item != null) {
                    // the partial cache file while it is still being written
                    writePath = com.melnodex.child.story.data.mgr.DirMgr.getDirectory(com.melnodex.child.story.data.mgr.DirMgr.DIR_MVCACHE) + item.mRid + "-"
                            + item.mFileSize + com.melnodex.child.story.cache.file.CacheFileStore.EXT_UNFINISH;
                }
                if (!TextUtils.isEmpty(writePath)) {
                    File targetFile = new File(writePath);
                    if (targetFile.exists()) {
                        // With mFileSize 0, the float division yields infinity for a non-empty
                        // file, which the int cast turns into Integer.MAX_VALUE; an empty file
                        // yields NaN, which casts to 0.
                        percent = (int) (1.0f * targetFile.length()
                                / PlayerFactory.getPlayer()
                                .getCurrentItem().mFileSize * 1.0f * 100);
                    }
                }
                return percent;
            } else {
                return 100;
            }
        }
        MvPlayer sPlayer = getMediaPlayer();
        if (sPlayer != null) {
            return sPlayer.getBufferPercentage();
        }
        return 0;
    }

    /**
     * Limits the toast in seekTo to a single showing; it is never cleared in this class.
     */
    boolean seekWarningShown = false;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener  =
                                    new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            viewController.clear();
        }
    };
    /**
     * Set on each player that getMediaPlayer creates; it turns player events into controller state
     * and retries.
     */
    private VideoPlayer.VideoPlayerListener playerListener = new VideoPlayer.VideoPlayerListener() {
        @Override
        public void onBufferingUpdate(VideoPlayer player, int percent) {
            viewController.setCurrentIndex(percent);
        }

        @Override
        public void onVideoSizeChanged(VideoPlayer player, int width, int height) {
            // Passes AppConfig.HEIGHT, then AppConfig.WIDTH, matching adjustVideoSize's
            // screenHeight, screenWidth parameter order.
            adjustVideoSize(width, height, AppConfig.HEIGHT,
                    AppConfig.WIDTH);
        }

        // Handles an error in order. Code -1007 with what 1 or 260 saves the cache first. The
        // error is then counted, and after more than three for one rid the controller receives the
        // codes and retrying stops. Otherwise the state becomes BUFFERING or PREPAREING and the
        // error is retried: -1004 appends to the cache from the current position, while anything
        // else is logged and reloaded through loadMvUrl.
        @Override
        public boolean onError(VideoPlayer player, final int what, final int extra) {
            if (destroyed) {
                Logger.info(Tag, "onError, "
                        + what + "--->" + extra);
                Logger.info(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.info(Tag, "onError, " + what + "--->" + extra);
            if ((what == 1 || what == 260)
                    && extra == -1007) {
                CacheFactory.getMvCache().saveCache(
                        PlayerFactory.getPlayer().getCurrentItem(), qualityType);
            }
            countErrorForRid();
            if (sameRidErrorCount > 3) {
                viewController.isInRange(what, extra);
                return true;
            }
            if (playPosition > 0) {
                viewController.setPlayState(PlayState.BUFFERING);
            } else {
                viewController
                        .setPlayState(PlayState.PREPAREING);
            }
            if ((what == 1 || what == 260 || what == 261)
                    && extra == -1004) {
                // The -1004 path keeps the place: playPosition becomes resumePosition. A scheduled
                // task then marks retryPending and asks the cache to append from playPosition; if
                // the cache refuses, the controller gets the codes.
                resumePosition = playPosition;
                Logger.info(Tag, "onError  position:"
                        + resumePosition + "--->");
                DelayTaskScheduler.getInstance().schedule(
                        new DelayTaskScheduler.DelayedTask() {

                            @Override
                            public void run() {
                                retryPending = true;
                                if (CacheFactory
                                        .getMvCache().appendCache(
                                                PlayerFactory
                                                        .getPlayer()
                                                        .getCurrentItem(),
                                                qualityType,
                                                playPosition) == false) {
                                    viewController
                                            .isInRange(
                                                    what,
                                                    extra);
                                }
                            }
                        });
                Logger.info("MVCache", resumePosition
                        + "###2###--------------OnErrorListener----"
                        + what + "-" + extra + "-----######"
                        + player.getState());
            } else {
                // Logged with lastRid, the rid last seen by the timer's re-request check, before
                // the cache is saved and the whole load runs again.
                LogHelper.sendKeyValueLog("player_error",
                        what + "--->" + extra, "&rid="
                                + lastRid);
                App.getInstance().setParam("play_from",
                        "player_error");
                CacheFactory
                        .getMvCache()
                        .saveCache(PlayerFactory.getPlayer()
                                .getCurrentItem(), qualityType);
                loadMvUrl();
            }
            return true;
        }

        // If the player was asked to play before it was ready, the start callback is handed to the
        // controller again; the duration is then cached and preparing ends.
        @Override
        public void onPrepared(VideoPlayer player) {
            Logger.info(Tag, "onPrepared");
            MvPlayer sPlayer = getMediaPlayer();
            if (sPlayer.getTargetState() == VideoPlayer.STATE_PLAYING) {
                startPlayerWhenReady(sPlayer);
            }
            durationMs = sPlayer.getDuration();
            preparing = false;
        }

        // Called for each player state change, not only at the end. Playing clears the idle
        // counter and the error count, preparing shows BUFFERING or PREPAREING depending on
        // position, and a finished player shows COMPLETED.
        @Override
        public void onCompletion(final VideoPlayer player) {
            // VideoPlayer reports state changes on a pool thread; the controller's views are
            // changed on the main thread.
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                ThreadPool.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        onCompletion(player);
                    }
                });
                return;
            }
            if (destroyed) {
                Logger.info(Tag,
                        "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            updateProgress();
            VideoPlayer amp = getMediaPlayer();
            if (amp.getState() == VideoPlayer.STATE_PLAYING) {
                playing = true;
                // -2 stops onTimer from counting idle ticks until a new surface or cache request
                // resets it to 0.
                timerTicks = -2;
                // Successful playback resets the count for this rid, so the >3 limit in onError
                // counts only errors since the last play.
                sameRidErrorCount = 0;
                viewController
                        .setPlayState(PlayState.PLAYING);
            } else if (amp.getState() == VideoPlayer.STATE_PREPARING) {
                if (playPosition > 0) {
                    viewController
                            .setPlayState(PlayState.BUFFERING);
                } else {
                    viewController
                            .setPlayState(PlayState.PREPAREING);
                }
            }
            if (amp.isCompleted()) {
                Logger.debug(Tag, "mv complete");
                viewController
                        .setPlayState(PlayState.COMPLETED);
                playing = false;
            }
        }

        @Override
        public void onInfo(VideoPlayer player,
                           int what, int extra) {
        }

        @Override
        public void onSeekComplete(VideoPlayer player) {
        }
    };
    /**
     * Video size last applied by adjustVideoSize; while both values are zero, the next size report
     * recomputes the margins.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Margins from the last layout, returned through getCurrentPosition2 and getCurrentIndex and
     * cleared with the size.
     */
    private int horizontalMargin = 0;
    private int verticalMargin = 0;

    // 调整Videoview的宽高在中心区域
    public void adjustVideoSize(int videoWidth,
                                int videoHeight, int screenHeight, int screenWidth) {
        // Margins are computed only when the video has a width and no size has been stored since
        // the last reset, so later reports in the same session keep the first layout.
        if (videoWidth != 0 && (this.videoWidth == 0 && this.videoHeight == 0)) {
            double winRatio = screenWidth * 1.0 / screenHeight;
            double videoRatio = videoHeight * 1.0 / videoWidth;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With a screen 1920 wide and 1080 high and a 1280x720 video, winRatio is 1.78 and
            // videoRatio 0.56, so this branch runs and gives (1920 - 1080*720/1280)/2 = (1920 -
            // 607)/2 = 656 px top and bottom, using integer division.
            if (winRatio > videoRatio) {
                int verticalMargin2 = (screenWidth - screenHeight
                        * videoHeight / videoWidth) / 2;
                layoutParams.setMargins(0, verticalMargin2, 0,
                        verticalMargin2);
                verticalMargin = verticalMargin2;
            } else {
                int horizontalMargin2 = (screenHeight - screenWidth
                        * videoWidth / videoHeight) / 2;
                layoutParams.setMargins(horizontalMargin2, 0,
                        horizontalMargin2, 0);
                horizontalMargin = horizontalMargin2;
            }
            surfaceView2.setLayoutParams(layoutParams);
            this.videoHeight = videoHeight;
            this.videoWidth = videoWidth;
            if (viewController != null) {
                ThreadPool.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        viewController.showLoading();
                    }
                });
            }
        }
        // setFixedSize runs on every report where both sides are non-zero, so the surface buffer
        // follows the video's pixel size even when the margins are kept.
        if (surfaceView2 != null && videoWidth != 0 && videoHeight != 0) {
            surfaceView2.getHolder().setFixedSize(videoWidth,
                    videoHeight);
        }
    }

    /**
     * 只负责创建播放器
     * @return
     */
    synchronized MvPlayer getMediaPlayer() {
        if (mediaPlayer2 == null) {
            Logger.info(Tag, "create new media player");
            mediaPlayer2 = MvPlayer.create();
            mediaPlayer2.setListener(playerListener);
            mediaPlayer2.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer2.setContext(getActivity());
        }
        return mediaPlayer2;
    }

    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return (getMediaPlayer().getState() == VideoPlayer.STATE_PLAYING);
    }

    private boolean needsReset = false;
    boolean unusedFlagV = false;

    /**
     * Entry point for each load or reload. It restarts polling and writes the normalized playlist
     * index into history, then chooses a path. With no cached file and no write path, the network
     * is needed, with a confirmation on mobile data. With no network, it skips ahead or finally
     * offers to close. An existing cache goes straight to resetAndRequestUrl.
     */
    public void loadMvUrl() {
        Logger.warn(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        urlLoaded = false;
        qualityType = QUALITYTYPE_HIGH;
        timerHelper.start(timerIntervalMs);
        Playlist playlist = PlayerFactory.getPlayer().getPlaylist();
        if (playlist == null)
            return;
        HistoryDataMgr.Ins.updateIndex(playlist.normalizeIndex());
        CommonBean beanInfo = playlist.getCurrentItem();
        if (beanInfo == null
                || StringUtils.isEmpty(beanInfo.getPlayUrl())) {
            ToastUtils.showLongToast("该视频无法播放");
        } else {
            Uri uri = CacheFactory.getDelegate().getFileUri(beanInfo,
                    qualityType);
            String writePath = CacheFactory.getMvCache()
                    .getCachePath(beanInfo, qualityType);
            if (uri == null && TextUtils.isEmpty(writePath)) {
                if (NetworkStateUtil.isConnected()) {
                    networkRetryCount = 0;
                    // PLAY_MOBILE_CONFIRM is a static flag, so one confirmation covers every later
                    // load while the process lives.
                    if (!GlobalData.PLAY_MOBILE_CONFIRM
                            && NetworkStateUtil.isMobileNetwork()) {
                        if (getActivity() != null) {
                            DialogBuilder.create(getActivity(),
                                    R.id.common_dialog).show("提示",
                                    "当前正在使用手机流量，会由运营商收取流量费用，确定要继续播放么？",
                                    new DialogButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            closeMv();
                                        }
                                    }),
                                    new DialogButton("继续播放", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            GlobalData.PLAY_MOBILE_CONFIRM = true;
                                            resetAndRequestUrl();
                                        }
                                    }));
                        } else {
                            ToastUtils.showLongToast("当前正在试用移动网络，请注意流量");
                            resetAndRequestUrl();
                        }
                        // Returning here skips the request below; when a dialog is shown, the
                        // request waits for the user's choice.
                        return;
                    }
                    resetAndRequestUrl();
                } else {
                    // Counts consecutive offline loads; any load that finds a network or a cache
                    // resets the count to 0.
                    networkRetryCount++;
                    if (networkRetryCount > MAX_NETWORK_RETRY
                            && getActivity() != null) {
                        AlertDialog alert = new AlertDialog.Builder(
                                getActivity())
                                .setMessage("当前网络不可用，建议您播放已下载资源。")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                closeMv();
                                            }
                                        }).show();
                    } else {
                        Logger.info(Tag, "no network, try next one, times:"
                                + networkRetryCount);
                        skipToNext();
                    }
                }
            } else {
                networkRetryCount = 0;
                resetAndRequestUrl();
            }
        }
    }


    /**
     * Toggles playback: a playing player pauses, and any other state resumes.
     */
    @Override
    public void start() {
        MvPlayer amp = getMediaPlayer();
        if (amp.getState() == VideoPlayer.STATE_PLAYING) {
            amp.pause();
        } else {
            amp.resume();
        }
    }

    @Override
    public void pause() {
        CommonBean beanInfo = PlayerFactory.getPlayer().getCurrentItem();
        playNext(beanInfo);
    }

    @Override
    public int getCurrentPosition2() {
        return horizontalMargin;
    }

    protected boolean shouldAutoStart() {
        return true;
    }

    protected boolean autoStartNext = false;
    protected boolean autoPlayed = false;

    /**
     * Restarts the given item from zero: its title and duration are shown, positions are cleared,
     * the player is stopped and the load path runs again. autoPlayed and autoStartNext are set on
     * the first call made on mobile data and are not reset here.
     */
    public void playNext(CommonBean beanInfo) {
        if (beanInfo == null)
            return;
        bindBeanInfo(beanInfo);
        resumePosition = 0;
        playPosition = 0;
        if (NetworkStateUtil.isMobileNetwork()
                && !autoPlayed) {
            autoPlayed = true;
            autoStartNext = true;
        }
        getMediaPlayer().stop();
        Logger.info(Tag, "playNext");
        App.getInstance().setParam("play_from", "play_next");
        loadMvUrl();
    }

    /**
     * stop clears the surface and the position state before the host moves to the next item.
     */
    public void skipToNext() {
        stop();
        host.next();
    }

    /**
     * timerTicks = 0 starts the idle watchdog, so a cache that never answers leads to one
     * re-request and then the ERROR state in onTimer.
     */
    private void requestMvUrl() {
        CommonBean beanInfo = PlayerFactory.getPlayer().getCurrentItem();
        if (beanInfo == null)
            return;
        Logger.info(Tag, "requestMvUrl");
        timerTicks = 0;
        CacheFactory.getMvCache().createCache(beanInfo, qualityType);
    }

    @Override
    public void stopPlaying() {
        DelayTaskScheduler.getInstance().register(ObserverType.OBSERVER_MVCACHE, mvCacheObserver);
    }

    @Override
    public void prepare() {
        DelayTaskScheduler.getInstance().unregister(ObserverType.OBSERVER_MVCACHE, mvCacheObserver);
    }

    /**
     * Returns whether the caller should treat the seek as pending. A target at or past the end is
     * ignored, and a target inside the buffered share seeks and starts at once. For example, a
     * duration of 200000 ms and a position of 50000 give 25, which seeks if at least 25% is
     * buffered. Beyond the buffer, it seeks only after the cache reports finished, stopping the
     * cache and showing BUFFERING; otherwise a single toast refuses the seek.
     */
    @Override
    public boolean seekTo(int position) {
        MvPlayer mp = getMediaPlayer();
        if (mp != null) {
            int duration = mp.getDuration();
            int bufPercent = getBufferPercent();
            // With duration 0, any positive position gives infinity, which the cast turns into
            // Integer.MAX_VALUE, so the seek is dropped; position 0 gives NaN, which casts to 0.
            int playerPercent = (int) (position * 1.0f / duration * 100);
            Logger.info(Tag, "changeProgress, bufPercent:"
                    + bufPercent + ", playPercent:" + playerPercent);
            boolean needSeek = true;
            if (playerPercent >= 100) {
                needSeek = false;
            } else if (playerPercent <= bufPercent) {
                // Negative positions are clamped to 0.
                int target = position < 0 ? 0 : position;
                Logger.debug("SeekTo", "track seeTo::" + position);
                mp.seekTo(target);
                mp.start();
                needSeek = false;
            } else { // 视频未缓冲区域
                if (position > duration) {
                    position = duration;
                }
                if (CacheFactory.getMvCache().isFinished()) {
                    CacheFactory.getMvCache().stop();
                    needSeek = true;
                    playPosition = position;
                    mp.seekTo(position);
                    mp.start();
                    Logger.info("SeekTo", "at buffer outter:"
                            + playerPercent + ">" + bufPercent + ","
                            + "but <" + duration);
                    viewController
                            .setPlayState(PlayState.BUFFERING);
                } else { // disable seek, while buffering
                    if (!seekWarningShown) {
                        seekWarningShown = true;
                        ToastUtils.showLongToast("无法调整进度，请下载完成后重试");
                    }
                    needSeek = false;
                }
            }
            return needSeek;
        }
        return false;
    }

    /**
     * The player object stays in place, only stopped, while the surface and all position and size
     * state are cleared.
     */
    @Override
    public void stop() {
        Logger.info(Tag, "Stop play mv");
        getMediaPlayer().stop();
        clearVideoContainer();
        resetPlayState();
    }

    @Override
    public int getCurrentPosition() {
        return getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getCurrentIndex() {
        return verticalMargin;
    }

    /**
     * Does nothing before onCreateView has obtained the controller.
     */
    public void bindBeanInfo(CommonBean beanInfo) {
        if (beanInfo == null) {
            return;
        }
        if (viewController != null) {
            viewController.setTitle(beanInfo.mName);
            viewController.setProgress(beanInfo.mDuration);
        }
    }

    /**
     * Same reload as a generic player error: the cache is saved first, then loadMvUrl runs.
     */
    @Override
    public void retryPlay() {
        Logger.info(Tag, "retryPlay");
        App.getInstance().setParam("play_from", "user_retry");
        CacheFactory
                .getMvCache()
                .saveCache(PlayerFactory.getPlayer().getCurrentItem(), qualityType);
        loadMvUrl();
    }

    /**
     * Detaches the holder callback so that a surface event during teardown no longer binds a
     * source, then resumes the cache and lets the host reset.
     */
    public void closeMv() {
        if (surfaceView2 != null)
            surfaceView2.getHolder()
                    .removeCallback(surfaceCallback2);
        CacheFactory.getMvCache().resume();
        host.reset();
    }

    /**
     * Changes only the fullscreen bit and keeps every other window flag.
     */
    private void setFullScreenFlag(boolean flag) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (flag) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(lp);
    }

    /**
     * Saves where to resume, then drops the player: the stop runs on a pool thread while
     * mediaPlayer2 is nulled at once, so the next load builds a new player. The page also returns
     * to portrait and leaves fullscreen, and the surface and stored video size are cleared so
     * adjustVideoSize lays out anew.
     */
    @Override
    public void onPagePause() {
        Logger.info(Tag, "fragment pasue");
        timerHelper.stop();
        initPlayer();
        final MvPlayer player = getMediaPlayer();
        // The position is not read while only prepared, so the value saved earlier is kept.
        if (player.getState() != VideoPlayer.STATE_PREPARED) {
            resumePosition = player.getCurrentPosition();
        }
        resumeAutoPlay = player.isPlaying();
        ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY, new Runnable() {

            @Override
            public void run() {
                player.stop();
            }
        });
        mediaPlayer2 = null;
        if (surfaceCallback2 != null) {
            surfaceCallback2 = null;
        }
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFullScreenFlag(false);
        clearVideoContainer();
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Restarts polling. Every resume after the first reloads the source, which seeks to the
     * position saved on pause once the new surface is created.
     */
    @Override
    public void onPageResume() {
        Logger.info(Tag, "fragment resume");
        timerHelper.start(timerIntervalMs);
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        App.getInstance().setParam("play_from", "page_resume");
        loadMvUrl();
    }

    /**
     * Runs every timerIntervalMs. It updates progress first; the idle watchdog then stays quiet
     * while the controller reports empty, while playing, or after destruction.
     */
    @Override
    public void onTimer() {
        updateProgress();
        if (viewController.isEmpty())
            return;
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying())
            return;
        if (destroyed) {
            Logger.info(Tag, "onTimer, Frg has destroyed, return");
            timerHelper.stop();
            return;
        }
        // Counting from 0, tick 13 re-requests the cache if this rid was not already re-requested.
        // Later ticks skip that branch, and tick 33 sets ERROR and stops counting with -1.
        if (timerTicks >= 0) {
            timerTicks++;
            CommonBean beanInfo = PlayerFactory.getPlayer().getCurrentItem();
            if (timerTicks > (CACHE_RETRY_MS / timerIntervalMs)
                    && beanInfo != null && !shouldRequestForRid(beanInfo.mRid)) { // 缓存加载失败重试
                CacheFactory.getMvCache()
                        .createCache(beanInfo, qualityType);
                markRequestedForRid(beanInfo.mRid);
            } else if (timerTicks > (SWITCH_NEXT_MS / timerIntervalMs)) { // 播放无响应
                timerTicks = -1;
                Logger.debug("mvtrace", "playNextMv");
                countErrorForRid();
                if (viewController != null)
                    viewController
                            .setPlayState(PlayState.ERROR);
                // Clearing the flag lets the next watchdog round re-request the cache for the same
                // rid.
                requestedForRid = false;
            }
        }
    }

    /**
     * Set by the delayed -1004 retry and cleared when the cache reports a duration.
     */
    boolean retryPending = false;

    protected boolean unusedFlagX = false;
    /**
     * Reads the position only while playing, so playPosition keeps the last played point through
     * stalls. The controller update is deferred through DelayTaskScheduler and reads playPosition
     * when it runs.
     */
    void updateProgress() {
        if (!isAdded()) {
            // loaded, while fragment not attached
            return;
        }
        final MvPlayer player = getMediaPlayer();
        if (!player.isPlaying()) {
            return;
        }
        playPosition = player.getCurrentPosition();
        if (viewController != null) {
            DelayTaskScheduler.getInstance().schedule(
                    new DelayTaskScheduler.DelayedTask() {

                        @Override
                        public void run() {
                            viewController.onPlayIndexChanged(playPosition);
                            viewController.setProgress(player
                                    .getDuration());
                        }
                    });
        }
    }

    /**
     * The rid and repeat count kept by countErrorForRid.
     */
    protected long lastErrorRid = 0;
    protected int sameRidErrorCount = 0;

    /**
     * Marks that the watchdog's single cache re-request was made for lastRid; seeing another rid
     * clears it.
     */
    private boolean requestedForRid = false;
    private long lastRid = 0;

    /**
     * Returns true when the cache was already re-requested for this rid; a new rid is recorded
     * first and the flag cleared, so it returns false.
     */
    private boolean shouldRequestForRid(long rid) {
        if (lastRid != rid) {
            lastRid = rid;
            requestedForRid = false;
        }
        return requestedForRid;
    }

    private void markRequestedForRid(long rid) {
        if (lastRid != rid) {
            lastRid = rid;
        }
        requestedForRid = true;
    }

    /**
     * Sends the start-play event tagged with the source kind and the current rid; nothing is sent
     * when there is no current item.
     */
    private void logStartPlay(String key) {
        CommonBean beanInfo = PlayerFactory.getPlayer().getPlaylist().getCurrentItem();
        if (beanInfo != null) {
            LogHelper.sendKeyValueLog(key, "video_start_play",
                    "&rid=" + beanInfo.mRid);
            Logger.debug("startPlay", "logStartPlay:" + key);
        }
    }

    @Override
    public View getPlayerView() {
        return this.surfaceView2;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Clears the positions, duration, loaded flag, stored video size and margins, so the next
     * source starts at 0 and adjustVideoSize recomputes the layout; partialCache and timerTicks
     * keep their values.
     */
    private void resetPlayState() {
        resumePosition = 0;
        playing = false;
        durationMs = 0;
        playPosition = 0;
        urlLoaded = false;
        videoWidth = videoHeight = horizontalMargin = verticalMargin = 0;
    }
}
