/*
 * Builds and drives the video player's overlay: it inflates one layout, wires its buttons, seek
 * bars, gesture detector and playlist, and turns PlayState callbacks from the player into an
 * internal UI state through setUiState, which switches the splash, buffering tip, end page and
 * auto-next countdown. The player view has two layout modes. toggleScaleMode switches between
 * them, using margins and a scale factor that computeScaleLayout works out once; applyScale then
 * moves the view by a fraction between 0 and 1. A 250 ms tick timer folds the controls back after
 * 25 ticks. The constructor registers an observer with DelayTaskScheduler, and onInit unregisters
 * it and cancels both timers, so onInit must run before the controller is dropped.
 */
package com.melnodex.child.story.ui.view.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import base.common.app.log.Logger;
import app.util.ToastUtils;
import frame.core.common.func.Callback;
import app.util.CountDownTimer;
import com.melnodex.child.story.popup.ClickThrottle;
import lib.core.ui.view.ViewFinder;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.drawer.PlayModeMenu;
import com.melnodex.child.story.drawer.SleepTimer;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.manager.CacheFactory;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.PlayState;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.player.EmptyStateListener;
import com.melnodex.child.story.ui.view.VideoSplashAdView;
import com.melnodex.child.story.ui.widgets.VerticalSeekBar;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.image.ImageLoader;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.Locale;

/**
 * 播放视图的所有控件的统一控制类。<br>
 * 包括播放列表、播放器的各种播放控制视图、播放器回调、末尾状态，以及画面大小比例缩放显示控制功能。
 */
public class PlayerViewController implements StoryPlayerView, View.OnClickListener {
    /**
     * Created in initViews; it only sees events that touchListener forwards from controlLayout, so
     * taps and drags outside that layout never reach GestureHandler.
     */
    private GestureDetector gestureDetector;

    // view
    private RelativeLayout rootLayout = null;
    private RelativeLayout controlLayout = null;
    private View endPageLayout = null;
    private View titleLayout;
    private TextView titleText = null;
    private ImageView lockButton;
    private DuoImageView playButton;
    private DuoImageView nextButton;
    private TextView timeText;
    private PullAndLoadListView playlistView;
    private View infoLayout = null;

    // state
    private boolean locked;
    private static PlayerViewController instance;
    /**
     * Set from the result of playerView.seekTo after a seek-bar drag. While true,
     * onPlayIndexChanged leaves the bar and time text alone; setPlayState for ADSHOW/PLAYING,
     * setUiState(STATE_PLAYING) and clear() release it.
     */
    private boolean progressLocked = false;
    private LinearLayout recLayout = null;
    private LinearLayout touchHintLayout;

    /**
     * Drag modes for GestureHandler: IDLE until the first scroll picks an axis, then SEEK for
     * horizontal drags or VOLUME for vertical ones. onDown resets the mode to IDLE.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_IDLE = GESTURE_NONE + 1;
    private static final int GESTURE_SEEK = GESTURE_IDLE + 1;
    private static final int GESTURE_VOLUME = GESTURE_SEEK + 1;
    private static final int TOUCH_TIP_STATE_A = 1;
    private static final int TOUCH_TIP_STATE_B = 2;
    private static final int SHORT_TIP_SECONDS = 5;

    private static final int HIDE_CONTROLS_DELAY = 7;

    private int volumeTouchStep = 0;
    private int progressTouchStep = 0;

    private ImageView touchIcon;
    private TextView touchText;
    private ProgressBar touchVolume;
    /**
     * Drag anchors: X is fixed when a seek drag starts; Y moves forward each time a volume step is
     * applied.
     */
    private float touchStartX;
    private float touchStartY;
    private int gestureMode = GESTURE_IDLE;

    private static final String AD_DURATION_SHORT_KEY = "ad_duration_short_v2";
    private static final String AD_DURATION_LONG_KEY = "ad_duration_long_v2";

    /**
     * setUiState also receives the raw values 5, which shows the buffering tip, and 6, which shows
     * the end page and may start the auto-next countdown.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;

    // 播放器的状态
    private int playerState = STATE_INIT;

    private VerticalSeekBar volumeSeekBar;
    private SeekBar progressSeekBar;
    private TextView bufferingTips = null;
    private TextView playNextTips = null;
    /**
     * Counts seconds on the end page; each tick lowers autoNextCountdown and redraws playNextTips,
     * and it is cancelled by any change to a state other than 6, by onPagePause, by retry and by
     * onInit.
     */
    private CountDownTimer autoNextTimer = null;
    private int autoNextCountdown = 0;
    private static final int AUTO_NEXT_COUNTDOWN_SECONDS = 10;
    /**
     * Volume as a percentage from 0 to the volume bar's maximum. It is read back from the system
     * volume when a vertical drag starts and then lowered or raised by adjustVolumeBy.
     */
    private int volumeLevel = 0;

    // 本地广告
    private VideoSplashAdView loadingView = null;
    /**
     * Horizontal drag converted at 10 px per second; applySeekOffset adds it to the player
     * position when the finger lifts.
     */
    private int seekOffsetSeconds = 0;
    /**
     * Last playback position in milliseconds passed to onPlayIndexChanged; formatSeekTime starts
     * from it.
     */
    private int currentPosition = 0;

    /**
     * Target scale and translation for the player view at the FULL layout mode, computed in
     * computeScaleLayout and interpolated by applyScale.
     */
    private float scaleFactor;
    private float translateX;
    private float translateY;

    private Activity activity;
    private EmptyStateListener stateObserver;
    private PlayControl playerCallback;
    private PlayerView playerView;
    /**
     * Ratio from the player's reference size, screen width by AppConfig.WIDTH, down to the
     * layout_for_cal_size box.
     */
    private double scale = 1;

    /**
     * Listener handed to the splash view; every callback is left empty, so ad start, skip and
     * countdown end cause no change here.
     */
    private VideoSplashAdView.AdListener splashListener = new VideoSplashAdView.AdListener() {
        @Override
        public void onAdStart(String msg) {
        }

        @Override
        public void onAdSkip() {
        }

        @Override
        public void onCountdownEnd() {
        }
    };

    // 推荐列表的选中标记
    private int selectedRecId = 0;
    /**
     * Kept index-aligned by setList: recStarViews.get(i) is the star image for recList.get(i),
     * which selectRecItem relies on.
     */
    private DuoList<CommonBean> recList = new DuoList<>();
    private DuoList<ImageView> recStarViews = new DuoList<>();

    /**
     * Views are built only when both the activity and the callback are given; the observer is
     * registered in every case and stays registered until onInit.
     */
    public PlayerViewController(Activity ac, PlayControl callback) {
        activity = ac;
        playerCallback = callback;
        // When the scheduler reports that loading has started, the play-mode icon is redrawn so it
        // reflects the sleep timer and play mode at that moment.
        stateObserver = new EmptyStateListener() {
            @Override
            public void onLoadingChanged(boolean load) {
                if (load) {
                    updatePlayModeIcon();
                }
            }
        };
        instance = this;
        if (activity != null && callback != null) {
            initViews();
        }
        DelayTaskScheduler.getInstance().register(ObserverType.OBSERVER_PLAY, stateObserver);
        if (activity != null && callback != null) {
            setUiState(STATE_PREPARING);
        }
    }

    @Override
    public void onInit() {
        // Undoes the constructor's registration and stops both timers. Dropping playerCallback
        // makes the later click, countdown and playlist handlers that check it do nothing.
        DelayTaskScheduler.getInstance().unregister(ObserverType.OBSERVER_PLAY, stateObserver);
        if (autoNextTimer != null) {
            autoNextTimer.cancel();
        }
        if (controlHideTimer != null) {
            controlHideTimer.cancel();
        }
        playerCallback = null;
    }

    private void initViews() {
        gestureDetector = new GestureDetector(activity, new GestureHandler(), null);
        // The inflated root is both the view handed out by getView2 and the parent searched by
        // ViewFinder for every child below.
        rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        rootLayout.setOnClickListener(this);
        ViewFinder finder = new ViewFinder(rootLayout);
        controlLayout = (RelativeLayout) finder.find(R.id.mv_control_layout);
        // touchListener consumes every touch on the control layout and passes it to the gesture
        // detector first.
        controlLayout.setOnTouchListener(touchListener);
        loadingView = (VideoSplashAdView) finder.find(R.id.layout_loading);

        endPageLayout = finder.find(R.id.layout_endpage);
        View retryPlayButton = finder.find(R.id.btn_retryplay);
        retryPlayButton.setOnClickListener(this);

        titleText = (TextView) finder.find(R.id.mv_title);
        View backButton = finder.find(R.id.mv_btnreturn);
        backButton.setOnClickListener(this);
        titleLayout = finder.find(R.id.mv_title_layout);

        lockButton = (ImageView) finder.find(R.id.video_lock_op);
        lockButton.setOnClickListener(this);

        playButton = (DuoImageView) finder.find(R.id.mv_btnplay);
        playButton.setOnClickListener(this);

        nextButton = (DuoImageView) finder.find(R.id.mv_btnnext);
        nextButton.setOnClickListener(this);

        timeText = (TextView) finder.find(R.id.mv_time);
        progressSeekBar = (SeekBar) finder.find(R.id.mv_progress);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

        playModeButton = (DuoImageView) finder.find(R.id.mv_btn_playmode);
        playModeButton.setOnClickListener(this);
        adCountText = (TextView) finder.find(R.id.tv_ad_count);
        touchHintLayout = (LinearLayout) finder.find(R.id.mv_touch_hintlayout);
        touchIcon = (ImageView) finder.find(R.id.mv_touch_icon);
        touchText = (TextView) finder.find(R.id.mv_touch_text);
        touchVolume = (ProgressBar) finder.find(R.id.mv_touch_vol);
        volumeSeekBar = (VerticalSeekBar) finder.find(R.id.mv_volumnslide);

        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

        bufferingTips = (TextView) finder.find(R.id.tv_bufferring_tips);

        volumeTouchStep = 3;
        progressTouchStep = 5;

        playNextTips = (TextView) finder.find(R.id.play_next_tips);
        // INVISIBLE rather than GONE keeps the tip's space in the layout while no countdown runs.
        playNextTips.setVisibility(View.INVISIBLE);
        initPlaylistView(finder);
        loadingView.setListener(splashListener);
        infoLayout = finder.find(R.id.mv_info_layout);
        recLayout = (LinearLayout) finder.find(R.id.rec_layout);

        // Reads SleepTimer and the play mode straight away, so the button matches them before the
        // first state change.
        updatePlayModeIcon();

        setUiState(STATE_PREPARING);
    }

    /**
     * Cached length in milliseconds; 0 means not known yet. resetPlaybackState clears it for every
     * new item, and setProgress or getCachedDuration fills it.
     */
    private int duration = 0;

    /**
     * Asks the player only while the cache is 0 or negative, then keeps the answer; with no bound
     * player it returns 0, which the seek and progress code treat as "skip".
     */
    private int getCachedDuration() {
        if (duration <= 0 && playerView != null) {
            duration = playerView.getDuration();
        }

        return duration;
    }

    /**
     * Runs when a new item starts preparing. It clears the texts and bars and re-arms the one-time
     * play log (hasReportedStart) and the auto-next countdown (autoPlayNext) for this item.
     */
    private void resetPlaybackState() {
        duration = 0;
        titleText.setText("");
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        timeText.setText("00:00/" + "00:00");
        hasReportedStart = false;
        autoPlayNext = true;
        playing = false;
        playbackStarted = false;
        stopControlHideTimer();
    }

    /**
     * Every call hides the ad counter. The splash shows only for STATE_PREPARING, the buffering
     * tip only for 5, the end page only for 6. Leaving state 6 cancels any countdown. The new
     * state is stored last, so the checks against playerState inside compare with the previous
     * state.
     */
    private void setUiState(int state) {
        adCountText.setVisibility(View.GONE);

        updateSplash(state == STATE_PREPARING, false);

        endPageLayout.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
        if (state != 6) {
            // 状态切换，如果有倒计时，则需要关闭倒计时
            if (autoNextTimer != null) {
                autoNextTimer.cancel();
            }
        }

        bufferingTips.setVisibility(state == 5 ? View.VISIBLE : View.GONE);

        if (state == STATE_PLAYING) {
            progressLocked = false;
        } else if (state == 6) {
            // The check against the previous state keeps a repeated 6 from starting a second
            // timer; autoPlayNext is false after the retry button, so no countdown shows then.
            if (autoPlayNext && playerState != 6) {
                autoNextCountdown = AUTO_NEXT_COUNTDOWN_SECONDS;
                playNextTips.setVisibility(View.VISIBLE);
                playNextTips.setText(autoNextCountdown + "秒后自动播放下一首");
                // Tick trace: the tip starts at 10, ticks show 9 down to 0, and the eleventh tick,
                // seeing 0, calls pausePlay (the same callback the next button uses) and stops the
                // timer.
                autoNextTimer = new CountDownTimer(new CountDownTimer.TickListener() {
                    @Override
                    public void onTick(CountDownTimer timer) {
                        if (autoNextCountdown <= 0) {
                            if (playerCallback != null) {
                                playerCallback.pausePlay();
                            }
                            timer.cancel();
                        } else {
                            playNextTips.setText(--autoNextCountdown + "秒后自动播放下一首");
                        }
                    }
                });
                // Following the tick convention of controlHideTimer below, the argument is the
                // tick interval in milliseconds, so the text changes once per second.
                autoNextTimer.start(1000);
            } else {
                playNextTips.setVisibility(View.INVISIBLE);
            }
        }

        playerState = state;
    }

    private void updateSplash(boolean isLoading, boolean isAd) {
        if (isLoading) {
            CommonBean item = PlayerFactory.getPlayer().getCurrentItem();
            if (item != null) {
                String copyright = this.getCopyrightText(item.mResType);
                loadingView.showSplash(item.mName, item.mRid, 0, isAd, copyright, item);
            } else {
                loadingView.showSplash("", 0, 0, true, null, item);
            }
        } else {
            loadingView.hide();
        }
    }

    /**
     * Gives the notice line shown on the splash for two named video sources; any other source gets
     * null, so no notice is passed.
     */
    private String getCopyrightText(SourceType source) {
        switch (source) {
            case Youku:
                return "该视频内容来源于优酷，如果涉及版权问题，请与我们联系";
            case Iqiyi:
                return "该视频内容来源于爱奇艺，如果涉及版权问题，请与我们联系";
            default:
                return null;
        }
    }

    /**
     * Stores rid so a second tap on the same cover is ignored, then stars the entry whose mRid
     * matches and clears every other star with resource 0. If nothing matches, all stars are
     * cleared.
     */
    private void selectRecItem(int rid) {
        this.selectedRecId = rid;
        for (int i = 0; i < recList.size(); i++) {
            if (recList.get(i).mRid == rid) {
                recStarViews.get(i).setImageResource(R.drawable.bg_star_selected);
            } else {
                recStarViews.get(i).setImageResource(0);
            }
        }
    }

    /**
     * Shows or hides the title bar, control layout and playlist together. It always closes the
     * play-mode menu, which restarts the hide timer if the menu exists. The lock button stays
     * visible while locked or while controls show, and the splash title bar takes the opposite
     * visibility to the controls.
     */
    private void setControlsVisible(boolean visible) {
        View[] views = {titleLayout, controlLayout, playlistView};

        for (int i = 0, size = views.length; i < size; i++) {
            View view = views[i];
            if (visible) {
                fadeInView(view);
            } else {
                hideView(view);
            }
        }
        setPlayModeVisible(false);

        if (!locked && !visible) {
            lockButton.setVisibility(View.GONE);
        } else {
            lockButton.setVisibility(View.VISIBLE);
        }

        if (visible) {
            loadingView.hideTitleBar();
        } else {
            loadingView.showTitleBar();
        }
    }

    // play mode control
    private DuoImageView playModeButton;
    private TextView adCountText = null;
    private PlayModeMenu playModeWindow = null;

    private void togglePlayMode() {
        // Opens the menu when it has never been created or is hidden, otherwise closes it.
        setPlayModeVisible(playModeWindow == null || !playModeWindow.isVisible());
    }

    /**
     * Closing before the menu exists returns early, so the ViewStub is not inflated just to be
     * hidden. The null check also keeps the stub from being inflated twice. An open menu stops the
     * hide timer so the controls stay up under it.
     */
    private void setPlayModeVisible(boolean visible) {
        if (!visible && playModeWindow == null) {
            return;
        }

        if (visible) {
            stopControlHideTimer();
        } else {
            startControlHideTimer();
        }

        if (playModeWindow == null) {
            ((ViewStub) rootLayout.findViewById(R.id.playmode_wind)).inflate();
            RelativeLayout layout = (RelativeLayout) rootLayout.findViewById(R.id.playmode_layout);
            playModeWindow = new PlayModeMenu(layout);
        }

        playModeWindow.setVisible(visible);
    }

    /**
     * On API 11 and later the view fades from transparent to opaque over 500 ms; older versions
     * just show it.
     */
    private void fadeInView(View view) {
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator animatior = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(500);
            animatior.start();

        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * True from ADSHOW or PLAYING until COMPLETED or the next PREPAREING; single taps toggle the
     * layout mode only while it holds.
     */
    private boolean playbackStarted = false;

    @Override
    public void onClick(View view) {
        // 锁屏时只响应解锁按钮
        if (locked && view.getId() != R.id.video_lock_op) {
            return;
        }

        switch (view.getId()) {
        case R.id.btn_retryplay:
            // A retry hides the countdown tip and turns off auto-next, so setUiState(6) will not
            // start a new countdown until resetPlaybackState re-arms it for the next item.
            playNextTips.setVisibility(View.INVISIBLE);
            autoPlayNext = false;
            if (autoNextTimer != null) {
                autoNextTimer.cancel();
            }
            stopControlHideTimer();
            if (playerView != null) {
                playerView.retryPlay();
            }
            break;
        case R.id.main_layout:
            if (playbackStarted) {
                toggleScaleMode();
            }

            break;
        case R.id.mv_btn_playmode:
            togglePlayMode();
            break;
        case R.id.mv_btnnext:
            if (playerCallback != null) {
                playerCallback.pausePlay();
            }
            break;
        case R.id.mv_btnplay:
            // The icon is chosen from the state before start() is called; setPlayState PAUSED or
            // PLAYING sets it again once the player reports back.
            if (playerView != null) {
                if (playerView.isPlaying()) {
                    playButton.setStatusImage("mv_play");
                    stopControlHideTimer();
                } else {
                    playButton.setStatusImage("mv_pause");
                }
                playerView.start();
            }
            break;
        case R.id.mv_btnreturn:
            if (playerCallback != null) {
                playerCallback.reset();
            }

            break;
        case R.id.video_lock_op:
            toggleLock();
            break;

        default:
            break;
        }
    }

    @Override
    public void onPagePause() {
        // The splash countdown pauses only while preparing. The auto-next timer is cancelled and
        // onPageResume does not restart it.
        if (playerState == STATE_PREPARING) {
            if (loadingView != null) {
                loadingView.pauseCountdown();
            }
        }
        if (autoNextTimer != null) {
            autoNextTimer.cancel();
        }
    }

    @Override
    public void onPageResume() {
        if (playerState == STATE_PREPARING) {
            if (loadingView != null) {
                loadingView.resumeCountdown();
            }
        }
    }

    /**
     * Does nothing when the player has no current item. Otherwise it sets the title, creates the
     * adapter on first use (as playItem and setDataList also do), highlights the player's current
     * index and scrolls to it.
     */
    public void refreshPlaylist() {
        CommonBean item = PlayerFactory.getPlayer().getCurrentItem();
        if (item == null)
            return;
        titleText.setText(item.mName);
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }
        playlistAdapter.updateSelection(playlistView, PlayerManager.getInstance().getCurrentIndex());
        playlistView.setSelection(PlayerManager.getInstance().getCurrentIndex());
    }

    @Override
    public void showLoading() {
        // rightOffset is still 0 until computeScaleLayout has run, so there is nothing to reapply
        // yet. During the STATE_SCROLL animation neither branch matches and the view is left to
        // the animator.
        if (rightOffset == 0) {
            return;
        }
        if (uiState == STATE_NORMAL) {
            applyScale(NORMAL_MODE_SCALE);
        } else if (uiState == STATE_FULL) {
            applyScale(FULL_MODE_SCALE);
        }
    }

    /**
     * Set once the first ADSHOW or PLAYING arrives; until then a horizontal drag does not enter
     * seek mode.
     */
    private boolean seekEnabled = false;
    private boolean playing = false;
    private boolean autoPlayNext = true;

    /**
     * Previous PlayState, read by the BUFFERING check and by the hide timer, which folds the
     * controls only while this is PLAYING.
     */
    private PlayState playState;
    private boolean hasReportedStart = false;

    @Override
    public void setPlayState(PlayState state) {
        Logger.d("playerdebug", "PlayState::" + state.toString());
        switch (state) {
            case PREPAREING:
                resetPlaybackState();
                refreshPlaylist();
                setUiState(STATE_PREPARING);
                break;
            case ADSHOW:
            case PLAYING:
                // ADSHOW shares the visual changes, but only real playback sets playing, starts
                // the hide timer and records the index in history.
                if (state == PlayState.PLAYING) {
                    playing = true;
                    startControlHideTimer();
                    HistoryDataMgr.Ins.updateIndex(PlayerFactory.getPlayer().getCurrentIndex());
                }
                playbackStarted = true;
                setUiState(STATE_PLAYING);
                playButton.setStatusImage("mv_pause");
                progressLocked = false;
                seekEnabled = true;
                break;
            case PAUSED:
                playButton.setStatusImage("mv_play");
                break;
            case COMPLETED:
                // When the sleep timer takes this completion, the mode checks in the menu are
                // cleared and the player is reset instead of moving to the next item.
                if (SleepTimer.getAltInstance().consumeSleepTick()) {
                    if (playModeWindow != null) {
                        playModeWindow.resetModeChecks();
                    }
                    if (playerCallback != null) {
                        playerCallback.reset();
                    }

                } else {
                    // 播放结束
                    setUiState(STATE_COMPLETED);
                    if (playerCallback != null) {
                        playerCallback.next();
                    }
                }
                playing = false;
                playbackStarted = false;
                break;
            case BUFFERING:
                // Buffering right after PREPAREING or PREPARED is left to the splash; the tip
                // appears only for stalls during playback.
                if (playing && playState != PlayState.PREPAREING && playState != PlayState.PREPARED) {
                    setUiState(5);
                }
                break;
            case ERROR:
                setUiState(6);
                break;
            default:
                break;
        }
        playState = state;
    }

    private int playingPos = 0;

    /**
     * The bar runs in per-mille of the duration (onPlayIndexChanged writes position * 1000 /
     * duration). Only the finger lift moves playback; the changes made during the drag do not
     * seek.
     */
    private SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float duration = getCachedDuration();
            if (duration > 0 && fromUser) {
                if (isSeeking) {
                    playingPos = (int) (progress * duration / seekBar.getMax());
                } else {
                    if (playingPos > 0) {
                        playingPos = progress;
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            stopControlHideTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Drops a lift that comes within 500 ms of the last accepted one. Example: max 1000,
            // progress 250, duration 200000 ms gives a seek to 50000 ms and the text "mm:ss/mm:ss"
            // for 50 s of 200 s.
            if (ClickThrottle.checkClickWithInterval("MainPlayUIController-onStopTrackingTouch", 500L)) {
                float duration = getCachedDuration();
                int newposition = (int) (seekBar.getProgress() * duration / seekBar.getMax());

                timeText.setText(String.format("%s/%s", FormatUtils.getTimeStr(newposition), FormatUtils.getTimeStr((int) duration)));
                if (playerView != null) {
                    // If seekTo reports true, position updates are ignored until the player
                    // reports PLAYING again, so the bar does not jump back before the seek lands.
                    progressLocked = playerView.seekTo(newposition);
                }
            }

            // Reset even when the lift was throttled, so progress updates resume either way.
            isSeeking = false;

        }
    };
    private boolean isSeeking = false;

    /**
     * Shares isSeeking with the progress bar, so onPlayIndexChanged also pauses while the volume
     * bar is dragged.
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress is a percentage of the device maximum, with integer division: progress
                // 50 with a maximum of 15 sets volume 7.
                CacheFactory.getActivityCache(activity).setVolume(progress * CacheFactory.getActivityCache(activity).getMaxVolume() / 100);
            }
        }
    };

    /**
     * Any exception while wiring the playlist is swallowed, leaving the listeners that were set
     * before it in place.
     */
    private void initPlaylistView(ViewFinder finder) {
        try {
            playlistView = (PullAndLoadListView) finder.find(R.id.mv_playlist);
            playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    view.setSelected(true);
                    if (playerCallback != null) {
                        // The list position is passed straight to the callback as the play index,
                        // so list order must match the player's playlist.
                        playerCallback.setPlayIndex(position);
                    }
                }
            });

            playlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Scrolling stops the hide timer so the list does not fold away under the
                    // finger; this listener does not restart it.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        stopControlHideTimer();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Pull-to-refresh is turned off; only loading more at the end is active, and it calls
            // the callback's release().
            playlistView.setRefreshable(false);
            playlistView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    playerCallback.release();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isInRange(int start, int end) {
        setUiState(6);
        return true;
    }

    @Override
    public void updateProgress(int what, int extra) {
    }

    @Override
    public void clear() {
        progressLocked = false;
        bufferingTips.setVisibility(View.GONE);
    }

    @Override
    public void onSeekTo(int time) {
        Logger.d("playerdebug", "onAdCount::" + time);
        if (time < 0)
            return;
        String cs = String.valueOf(time);
        cs.length();
        cs = cs + " 秒";
        adCountText.setText(cs);
        adCountText.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean isShowing() {
        return locked;
    }

    @Override
    public void bindPlayer(PlayerView player) {
        playerView = player;
        if (uiState == STATE_FULL) {
            applyScale(FULL_MODE_SCALE);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgress(int duration) {
        if (getCachedDuration() != duration) {
            this.duration = duration;
        }
    }

    /**
     * 重新计算缩放布局
     */
    @Override
    public void hide() {
        // Measures the target box again and resets the control layout margins and the scale
        // values.
        computeScaleLayout();
        if (isFullscreen()) {
            toggleControlsIfHidden();
        }
    }

    /**
     * 根据手势偏移调整音量，在手势操作中调用
     * 
     * @param step
     */
    protected void adjustVolumeBy(int step) {
        // The step is subtracted, so dragging down (positive Y) lowers the volume. The level is
        // clamped to 0 and the bar maximum. Example: level 50, step 3 gives 47; with a device
        // maximum of 15 that sets volume 7.
        if (volumeSeekBar != null) {
            volumeLevel -= step;
            if (volumeLevel < 0) {
                volumeLevel = 0;
            } else if (volumeLevel > volumeSeekBar.getMax()) {
                volumeLevel = volumeSeekBar.getMax();
            }

            volumeSeekBar.setProgressAndThumb(volumeLevel);

            CacheFactory.getActivityCache(activity).setVolume(volumeLevel * CacheFactory.getActivityCache(activity).getMaxVolume() / 100);

        }
    }

    /**
     * 计算快进或快退的时间
     * 
     * @return 格式化的结果值
     */
    protected String formatSeekTime(int step) {
        // Clamps currentPosition plus step seconds to the range 0 to the duration and formats both
        // as mm:ss. Example: 65000 ms, step 10, duration 300000 gives "01:15 | 05:00".
        int currentTime = currentPosition;
        int duration = getCachedDuration();
        if (currentTime + step * 1000 > duration) {
            currentTime = duration;
        } else if (currentTime + step * 1000 < 0) {
            currentTime = 0;
        } else {
            currentTime += step * 1000;
        }

        return String.format(Locale.getDefault(), "%02d:%02d | %02d:%02d", currentTime / 1000 / 60, currentTime / 1000 % 60, duration / 1000 / 60, duration / 1000 % 60);
    }

    @Override
    public boolean isEmpty() {
        return loadingView != null && loadingView.isAdShowing();
    }

    /**
     * 调整播放位置
     */
    protected void applySeekOffset() {
        // Only a drag that ended in seek mode moves playback; it adds the offset seconds to the
        // player's current position in milliseconds.
        if (playerView != null && gestureMode == GESTURE_SEEK) {
            playerView.seekTo(playerView.getCurrentPosition() + seekOffsetSeconds * 1000);
        }
    }

    /**
     * Pixels of vertical drag per volume percentage point.
     */
    private static final int GESTURE_VOLUME_STEP = 4;

    /**
     * Turns drags on the control layout into seek or volume changes, and single taps into
     * layout-mode toggles.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent ev) {

            // In FULL mode, or before playback, the event is consumed without resetting the mode.
            if (!playing || uiState == STATE_FULL) {// 全屏则不需要拦截手势
                return true;
            }

            gestureMode = GESTURE_IDLE;
            return super.onDown(ev);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!playing || uiState == STATE_FULL) {// 全屏则不需要拦截手势
                return true;
            }

            // While locked, drags are swallowed outside the preparing state and the mode is pinned
            // to idle.
            if (isShowing() && playerState != STATE_PREPARING) {
                gestureMode = GESTURE_IDLE;
                return true;
            }

            if (gestureMode == GESTURE_IDLE) {
                // The first movement fixes the axis for the rest of the drag. If seeking is not
                // yet enabled, a horizontal start stays idle and the next movement decides again.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {// 横向滑动调整进度，纵向滑动调整音量
                    if (seekEnabled) {
                        touchStartX = e2.getX();
                        gestureMode = GESTURE_SEEK;
                    }
                } else {
                    touchStartY = e2.getY();
                    // The percentage is read only when the device maximum is non-zero, which
                    // avoids dividing by zero.
                    if (CacheFactory.getActivityCache(activity).getMaxVolume() != 0) {
                        volumeLevel = CacheFactory.getActivityCache(activity).getVolume() * 100 / CacheFactory.getActivityCache(activity).getMaxVolume();
                    }

                    gestureMode = GESTURE_VOLUME;
                }
            } else if (gestureMode == GESTURE_SEEK) {

                // Measured from the drag start, not summed: a drag 250 px to the right gives +25
                // s, and 80 px to the left gives -8 s.
                seekOffsetSeconds = (int) ((e2.getX() - touchStartX) / 10.0F);

            } else if (gestureMode == GESTURE_VOLUME) {
                // Moves under 4 px keep the anchor, so small movements add up. At 13 px down the
                // step is 3, and the anchor then jumps to the finger, dropping the leftover 1 px.
                if (Math.abs(e2.getY() - touchStartY) < GESTURE_VOLUME_STEP) {
                    return true;
                }
                adjustVolumeBy((int) ((e2.getY() - touchStartY) / GESTURE_VOLUME_STEP));
                touchStartY = e2.getY();
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!playbackStarted) {
                return true;
            }
            toggleScaleMode();
            return true;
        }
    }

    /**
     * Layout modes: STATE_SCROLL is set while the animator runs and blocks toggles. The scale
     * constants are the two ends of applyScale: 0 leaves the view untransformed and 1 applies the
     * full scaleFactor and translation.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_FULL = 1;
    private static final int STATE_SCROLL = 2;
    private static final double FULL_MODE_SCALE = 1;
    private static final double NORMAL_MODE_SCALE = 0;

    // player related

    private int leftOffset = 0;
    private int rightOffset = 0;
    private int topOffset = 0;
    private int bottomOffset = 0;
    private int layoutOffset = 0;

    private int uiState = STATE_NORMAL;

    public boolean isFullscreen() {
        return uiState == STATE_FULL;
    }

    /**
     * Used by the hide timer and by locking to fold the controls back into the normal mode.
     */
    private void toggleControlsIfFullscreen() {
        if (uiState == STATE_FULL) {
            toggleScaleMode();
        }
    }

    private void toggleControlsIfHidden() {
        if (uiState == STATE_NORMAL) {
            toggleScaleMode();
        }
    }

    /**
     * Ignored during an animation or with no player view. It measures the layout on first use.
     * When the player is ready and the API is 11 or later it animates and sets STATE_SCROLL until
     * the animator's end callback sets the final mode; otherwise it jumps straight to the other
     * mode.
     */
    private void toggleScaleMode() {
        if (uiState == STATE_SCROLL) { // 动画期间不接受再次操作
            return;
        }

        if (playerView == null) {
            return;
        }
        View v = playerView.getPlayerView();
        if (v == null) {
            return;
        }
        if (rightOffset == 0) { // 第一次初始化，算一次参数
            computeScaleLayout();
        }

        if (playerView.isReady() && Build.VERSION.SDK_INT >= 11) {
            if (uiState == STATE_FULL) {

                // Leaving FULL hides the controls first and then animates 100 to 1, so applyScale
                // goes from 1.0 down to 0.01.
                setControlsVisible(false);
                animateScale(100, 1, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        uiState = STATE_NORMAL;
                    }
                });
            } else {

                // Entering FULL animates 0.01 up to 1.0. The controls appear, the playlist scrolls
                // to the current item and the hide timer starts only after the animation ends.
                animateScale(1, 100, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setControlsVisible(true);
                        playlistView.setSelection(PlayerFactory.getPlayer().getCurrentIndex());
                        uiState = STATE_FULL;
                        startControlHideTimer();
                    }
                });
            }
            // Set after start() is called, so the mode stays STATE_SCROLL until the end callback
            // replaces it.
            uiState = STATE_SCROLL;
        } else {
            if (uiState == STATE_FULL) {

                setControlsVisible(false);
                applyScale(NORMAL_MODE_SCALE);
                uiState = STATE_NORMAL;

            } else {

                setControlsVisible(true);
                applyScale(FULL_MODE_SCALE);
                uiState = STATE_FULL;
                startControlHideTimer();

            }
        }
    }

    // 整体缩放
    private void computeScaleLayout() {
        View layoutForCalSize = rootLayout.findViewById(R.id.layout_for_cal_size);

        int[] location = new int[2];
        layoutForCalSize.getLocationInWindow(location);

        int layoutWidth = layoutForCalSize.getWidth();
        int layoutHeight = layoutForCalSize.getHeight();

        playerView.getPlayerView();

        int screenWidth = DensityUtil.getScreenWidth(activity);

        int mpHeight = AppConfig.WIDTH;

        // Takes the smaller ratio so the scaled player fits the box on both axes.
        scale = Math.min((1.0 * layoutWidth / screenWidth), (1.0 * layoutHeight / mpHeight));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();

        int ctrlLayoutTop = params.topMargin;
        int ctrlLayoutLeft = params.leftMargin;
        int ctrlLayoutRight = params.rightMargin + ctrlLayoutLeft + layoutWidth;
        int contrlLayoutBottom = params.bottomMargin + ctrlLayoutTop + layoutHeight;

        // Centres the control layout over the scaled player size inside the box, using the same
        // value for left and right and the same for top and bottom margins.
        int baseLeft = (int) ((ctrlLayoutRight - screenWidth * scale) / 2.0);
        int baseTop = (int) ((contrlLayoutBottom - scale * mpHeight) / 2.0);

        params.setMargins(baseLeft, baseTop, baseLeft, baseTop);
        controlLayout.setLayoutParams(params);

        // rightOffset and bottomOffset are the box's window position shifted by the new margins;
        // topOffset and layoutOffset are what is left of the shrunk width and height after them.
        rightOffset = location[0] + (baseLeft - ctrlLayoutLeft);
        bottomOffset = location[1] + baseTop - ctrlLayoutTop;
        topOffset = (int) ((1.0 - scale) * screenWidth) - rightOffset;
        layoutOffset = (int) (mpHeight * (1.0 - scale)) - bottomOffset;
        leftOffset = 0;

        float scaleX = 1.0f - (rightOffset + topOffset) / (float) screenWidth;
        float scaleY = 1.0f - (bottomOffset + layoutOffset) / (float) mpHeight;
        if (playerView != null) {
            // Picks the height-based factor when playerView.getCurrentIndex() returns 0 and the
            // width-based factor otherwise; with no player it uses the height-based one.
            boolean isVertial = playerView.getCurrentIndex() == 0;
            this.scaleFactor = isVertial ? scaleY : scaleX;
        } else {
            scaleFactor = scaleY;
        }
        // Under Android's default centre pivot, scaling leaves an inset of (size - factor * size)
        // / 2 on each side; subtracting it places the view's edge at the offset.
        this.translateX = rightOffset - (screenWidth - scaleFactor * screenWidth) / 2.0F;
        this.translateY = bottomOffset - (mpHeight - scaleFactor * mpHeight) / 2.0F;
    }

    /*
     * @scale: 由0到1
     * 
     * @translate: x,y 方向上都需要一个动画
     */
    private void applyScale(double scale) {

        if (playerView == null) {
            return;
        }
        View scaleView = playerView.getPlayerView();
        if (scaleView == null) {
            return;
        }

        double animScale = scaleFactor - 1.0f;
        float scaleValue = (float) (animScale * scale + 1.0);
        float translateValueX = (float) (translateX * scale);

        float translateValueY = (float) (translateY * scale);

        Logger.d("TAG", "scaleX: " + scaleValue + "  scaleY: " + scaleValue + " translateX: " + translateValueX + " translateY: " + translateValueY);

        scaleView.setTranslationX(translateValueX);
        scaleView.setTranslationY(translateValueY);
        scaleView.setScaleX(scaleValue);
        scaleView.setScaleY(scaleValue);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins((int) (rightOffset * scale), (int) (bottomOffset * scale), (int) (topOffset * scale), (int) (layoutOffset * scale));
        infoLayout.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    private void animateScale(int begin, int end, int duration, AnimatorListenerAdapter callback) {
        ValueAnimator anim = ValueAnimator.ofInt(begin, end);
        anim.setDuration(duration);

        final int maxValue = Math.max(begin, end);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                applyScale(animatedValue * 1.0 / maxValue);
            }
        });
        anim.addListener(callback);
        anim.start();
    }

    /**
     * 控制层自动隐藏的计时器
     */
    private CountDownTimer controlHideTimer = null;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // The detector sees each event first, so a drag's last onScroll has set seekOffsetSeconds
        // before the lift applies it. Returning true keeps the whole touch sequence on this
        // layout.
        @Override
        public boolean onTouch(View v, MotionEvent evt) {
            gestureDetector.onTouchEvent(evt);
            final int action = evt.getAction();
            final int evtAction = action & MotionEvent.ACTION_MASK;
            switch (evtAction) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                applySeekOffset();
            default:
                break;
            }

            return true;
        }
    };

    @Override
    public void setCurrentIndex(int secondaryIndex) {
        progressSeekBar.setSecondaryProgress(secondaryIndex * 10);
    }

    @Override
    public void setTitle(String text) {
        titleText.setText(text);
    }

    @Override
    public void onPlayIndexChanged(int index) {

        if (progressLocked || isSeeking) {
            return;
        }

        if (index == 0) {
            return;
        }
        currentPosition = index;
        final int duration = getCachedDuration();
        if (duration != 0) {
            // Per-mille of the duration: 30000 ms of 120000 ms gives progress 250; values beyond
            // the bar maximum are dropped but the time text still updates.
            final int newProgress = (int) (index * 1000f / duration);
            if (newProgress >= 0 && newProgress <= progressSeekBar.getMax()) {
                progressSeekBar.setProgress(newProgress);
            }
            String _t = String.format("%s/%s", FormatUtils.getTimeStr(index), FormatUtils.getTimeStr(duration));
            timeText.setText(_t);
        }
        int playedPosition = playerView == null ? 0 : playerView.getCurrentPosition();
        // The play log is sent once per item, the first time the player's own position passes 5000
        // ms; missing album data falls back to 0 and "unknown".
        if (!hasReportedStart && playedPosition > 5000) {
            CommonBean mediaItem = PlayerFactory.getPlayer().getCurrentItem();
            CommonBean album = PlayerFactory.getPlayer().getCurrentBean();
            if (mediaItem != null) {
                LogHelper.sendPlayLogWithSource(mediaItem.mRid, album == null ? 0 : album.mRid, album == null ? 0 : album.mRootId, 15, album == null ? "unknown" : album.mFrPath, mediaItem.mResType);

            }
            hasReportedStart = true;
        }

    }

    /**
     * The default icon is used unless SleepTimer.isSleepFinished() is true. In that case 2, 5 or
     * 10 remaining picks a stop icon, and any other value picks the single-mode icon when the play
     * mode is not CIRCLE.
     */
    public void updatePlayModeIcon() {
        String modeStr = "icon_video_play_mode_default";
        if (SleepTimer.getAltInstance().isSleepFinished()) {
            int remaingTime = SleepTimer.getAltInstance().getRemainingTime();
            switch (remaingTime) {
                case 2:
                    modeStr = "icon_video_stop_2_big";
                    break;
                case 5:
                    modeStr = "icon_video_stop_5_big";
                    break;
                case 10:
                    modeStr = "icon_video_stop_10_big";
                    break;
                default:
                    if (PlayerFactory.getPlayer().getPlayMode() != PlayMode.CIRCLE) {
                        modeStr = "icon_video_play_mode_single_big";
                    }
                    break;
            }
        }
        playModeButton.setStatusImage(modeStr);
    }

    /**
     * Each tick cancels the timer once the layout has left FULL or playback is not PLAYING. After
     * 25 ticks of 250 ms (about 6.25 s) it folds the controls. A call while it runs does not
     * restart the count.
     */
    public void startControlHideTimer() {
        if (controlHideTimer == null) {
            controlHideTimer = new CountDownTimer(new CountDownTimer.TickListener() {
                @Override
                public void onTick(CountDownTimer timer) {
                    if (uiState != STATE_FULL || playState != PlayState.PLAYING) {
                        timer.cancel();
                    }
                    if (timer.getTickCount() >= 25) {
                        timer.cancel();
                        toggleControlsIfFullscreen();
                    }
                }
            });
        }

        // 每 250ms 计一次，满 25 次后收起控制层
        if (!controlHideTimer.isRunning()) {
            controlHideTimer.start(250, 25);
        }
    }

    /**
     * Only a running timer is cancelled; the timer object is kept for the next start.
     */
    private void stopControlHideTimer() {
        if (controlHideTimer != null && controlHideTimer.isRunning()) {
            controlHideTimer.cancel();
        }
    }

    @Override
    public void playItem(CommonBean mBean, DuoList<CommonBean> list, int index) {
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }
        PlayerFactory.getPlayer().setPlaylistAndRecord(mBean, list, index);
        playlistAdapter.setItemList(PlayerManager.getInstance().getPlaylist());
        playlistView.onLoadMoreComplete(list.HasMore());
    }

    private PlaylistAdapter playlistAdapter;

    @Override
    public void setDataList(DuoList<CommonBean> list) {
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }
        if (list == null) {
            //处理当前列表没有更多的逻辑
            playlistView.onLoadMoreComplete(false);
        } else {
            playlistAdapter.appendAll(list);
            playlistView.onLoadMoreComplete(list.HasMore());
            PlayerFactory.getPlayer().addToPlaylist(list);
        }
    }

    @Override
    public void setCallback(Callback<Object> callback) {
        if (callback == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.doAfterAd(callback);
        }
    }

    /**
     * Playlist rows with a highlighted background for selectedIndex; -1 means no row is
     * highlighted yet.
     */
    private class PlaylistAdapter extends DuoListAdapter<CommonBean> {
        private int selectedIndex = -1;

        public PlaylistAdapter(Context context) {
            super(context);
        }

        /**
         * Redraws only the previously and newly selected rows instead of the whole list; the same
         * index is a no-op.
         */
        private void updateSelection(ListView view, int index) {
            if (index == selectedIndex) {
                return;
            }
            int old = selectedIndex;
            selectedIndex = index;
            ViewFinder.refreshItem(view, this, old);
            ViewFinder.refreshItem(view, this, index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.video_item_gallery_image, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.video_image_item);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.video_text_item);
                viewHolder.vipView = (ImageView) convertView.findViewById(R.id.item_vip_mark);
                convertView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (selectedIndex == position) {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_item);
            }
            CommonBean item = getItem(position);
            holder.titleView.setText(item.mName);

            ImageLoader.getInstance().display(holder.thumbView, item.mImgUrl);

            holder.vipView.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            public ImageView thumbView;
            public TextView titleView;
            public ImageView vipView;
        }
    }

    @Override
    public View getView2() {
        return rootLayout;
    }

    @Override
    public void setList(DuoList<CommonBean> list, int index) {
        // The related-album strip: one cover per album, the star marks the album playing now.
        recLayout.removeAllViews();
        recList.clear();
        recStarViews.clear();
        for (final CommonBean bean : list) {
            View item = activity.getLayoutInflater().inflate(R.layout.video_rec_item, recLayout, false);
            ImageLoader.getInstance().display((ImageView) item.findViewById(R.id.rec_cover), bean.mImgUrl);
            ((TextView) item.findViewById(R.id.rec_title)).setText(bean.mName);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the album already starred is ignored; otherwise the star moves and
                    // the callback gets the album's rid with true.
                    if (playerCallback != null && bean.mRid != selectedRecId) {
                        selectRecItem(bean.mRid);
                        playerCallback.setPlayState(bean.mRid, true);
                    }
                }
            });
            recList.add(bean);
            recStarViews.add((ImageView) item.findViewById(R.id.rec_star));
            recLayout.addView(item);
        }
        // Marks the entry whose mRid equals the given index value.
        selectRecItem(index);
    }

    /**
     * Locking folds FULL controls away; the lock button stays visible because setControlsVisible
     * keeps it while locked. Unlocking hides the lock button until the controls are shown again.
     */
    public void toggleLock() {
        locked = !locked;
        if (locked) {
            lockButton.setImageResource(R.drawable.video_lock);
            toggleControlsIfFullscreen();
            ToastUtils.showShortToast("屏幕已锁定");
        } else {
            lockButton.setImageResource(R.drawable.video_unlock);
            hideView(lockButton);
            ToastUtils.showShortToast("屏幕已解锁");
        }
    }

}
