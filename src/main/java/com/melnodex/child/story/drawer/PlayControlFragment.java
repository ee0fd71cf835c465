/*
 * Drives a player control bar. bindViews must run first: it finds the title, time text, seek bar,
 * buttons and lyric view, and registers this object as click and seek-bar listener. Playback
 * callbacks then update the title, time text, play/pause icon and both seek-bar progresses. The
 * bar runs from 0 to maxProgress and is scaled against duration. While the user drags, the seeking
 * flag stops position updates from moving the thumb, and releasing it sends a seek broadcast.
 * Button clicks go to MainPlayController, PlayModeWindow, the playlist dialog or the lyric view.
 */
package com.melnodex.child.story.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.ToastUtils;
import base.common.app.log.Logger;
import lib.core.ui.view.ViewFinder;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.popup.ClickThrottle;
import com.melnodex.child.story.popup.PlayModeWindow;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.PlayerEvents.PlaybackListener;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.ui.widget.DuoImageView;

import java.util.List;

public class PlayControlFragment implements PlaybackListener,
                                                     View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "FrgPlayCtrl";
    private Activity activity;
    private PlaylistDialog playlistDialog;
    private TextView titleView;
    private TextView timeView;
    private DuoImageView playPauseButton;
    private SeekBar seekBar;
    /**
     * Latest duration and position from the player, used both for the time text and to scale the
     * seek bar.
     */
    private long duration;
    private long position;
    /**
     * True from onStartTrackingTouch until the end of onStopTrackingTouch. While set,
     * updateProgress leaves the thumb where the user holds it.
     */
    private boolean seeking;
    /**
     * Seek bar range applied in bindViews. A position at half the duration maps to 100.
     */
    private final int maxProgress = 200;
    private DuoImageView playModeButton;
    private CommonBean currentBean;
    private DrawLyricView lyricView;
    private boolean buffering = false;
    /**
     * updateBufferProgress stores its first argument here and its second in secondaryPosition, and
     * onBufferDuration also writes this field. onStopTrackingTouch compares the two fields.
     */
    private long bufferedPosition = 0;
    private long secondaryPosition = 0;

    public PlayControlFragment(Activity act) {
        this.activity = act;
    }

    /**
     * Falls back to the static MainActivity.Instance when built with a null activity.
     * sendSeekBroadcast sends through this context.
     */
    private Context getContext() {
        if (this.activity != null) {
            return this.activity;
        }
        return MainActivity.Instance;
    }

    private String formatCurrentTime() {
        return FormatUtils.makeTimeString(this.position) + " | " +
                FormatUtils.makeTimeString(this.duration);
    }

    private String formatTime(long time) {
        return FormatUtils.makeTimeString(time) + " | " +
                FormatUtils.makeTimeString(this.duration);
    }

    private DuoImageView findDuoImageView(View view, int resId) {
        DuoImageView v = view.findViewById(resId);
        if (v != null)
            v.setOnClickListener(this);
        return v;
    }

    /**
     * With no current bean, the title shows a fixed label and the time shows zeros. The play-mode
     * icon is refreshed in both cases.
     */
    private void refreshInfo() {
        if (currentBean == null) {
            ViewFinder.setText(titleView, "小树苗");
            ViewFinder.setText(timeView, "00:00 | 00:00");
        } else {
            ViewFinder.setText(titleView, currentBean.mName);
            ViewFinder.setText(timeView, formatCurrentTime());
        }
        updatePlayModeIcon();
    }

    /**
     * A remaining sleep-timer value of 2, 5 or 10 picks a matching icon. Any other value shows the
     * play mode: the circle icon for mode 0 and the single icon otherwise. playModeButton has no
     * null check, so bindViews must have run.
     */
    public void updatePlayModeIcon() {
        int remainTime = SleepTimer.getInstance().getRemainingTime();
        switch (remainTime) {
            case 2:
                playModeButton.setImageResource(R.drawable.icon_playmode_2_normal);
                break;
            case 5:
                playModeButton.setImageResource(R.drawable.icon_playmode_5_normal);
                break;
            case 10:
                playModeButton.setImageResource(R.drawable.icon_playmode_10_normal);
                break;
            default:
                if (PlayState.mPlayMode == 0)
                    playModeButton.setImageResource(R.drawable.icon_playmode_circle_normal);
                else
                    playModeButton.setImageResource(R.drawable.icon_playmode_single_normal);
        }
    }

    @Override
    public void onDurationChanged(boolean isLocal, long duration) {
        this.duration = duration;
    }

    @Override
    public void onPlayInfo(CommonBean currentBean, long duration, long position, long bufferedPosition,
                              long secondaryPosition, boolean playWhenReady, boolean buffering) {
        this.currentBean = currentBean;
        this.duration = duration;
        this.position = position;
        updatePlayIcon(playWhenReady);
        refreshInfo();
    }

    @Override
    public void onPlayStateChanged(boolean paused) {
        // The event carries the paused flag, while onPlayInfo passes the playing flag.
        updatePlayIcon(!paused);
    }

    @Override
    public void onPlayingChanged(boolean nowPlaying) {
    }

    @Override
    public void onPlayModeChanged(boolean nowPlaying, int i, int i1, int i2) {
    }

    @Override
    public void onStopped() {
        resetProgress();
    }

    @Override
    public void onSeekDone(boolean isLocal, long duration) {
        updateBufferProgress(bufferedPosition, duration);
    }

    @Override
    public void onBookProgress(boolean isLocalOnc, CommonBean bean, long duration) {
        DelayTaskScheduler.getInstance().schedule(new DelayTaskScheduler.DelayedTask() {
            @Override
            public void run() {
                resetProgress();
            }
        });
    }

    @Override
    public void onBeanChanged(boolean isLocalOnc, CommonBean bean) {
        titleView.setText(bean.mName);
        timeView.setText("00:00 | 00:00");
    }

    @Override
    public void onBufferDuration(boolean isLocalOnc, long position) {
        this.bufferedPosition = position;
    }

    @Override
    public void onPositionChanged(boolean isLocalOnc, long position) {
        updateProgress(duration, position);
    }

    private void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        ViewFinder.setText(timeView, "00:00 | 00:00");
    }

    /**
     * Duration is cached before the early returns, so updates ignored during a drag or before
     * bindViews still keep it current. Example: position 30000 of duration 120000 gives 30000 *
     * 200 / 120000 = 50 on the bar.
     */
    public void updateProgress(long duration, long position) {
        this.duration = duration;
        if (duration <= 0)
            return;

        if (seeking)
            return;

        if (seekBar == null)
            return;

        this.position = position;
        // A duration of zero or less already returned above, so only a negative position reaches
        // this reset.
        if (duration <= 0 || position < 0) {
            seekBar.setProgress(0);

        } else {
            String current = FormatUtils.makeTimeString(this.position);
            current = current + " | " + FormatUtils.makeTimeString(this.duration);
            ViewFinder.setText(timeView, current);

            int progress = (int) (this.position * maxProgress / this.duration);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Scales bufferPosition against duration on the 0 to 200 range and snaps to 200 when they are
     * equal; for example, 60000 of 120000 gives 100. Both arguments are cached first, and
     * onStopTrackingTouch later treats equal cached values as fully buffered. seekBar is used
     * without a null check.
     */
    public void updateBufferProgress(long duration, long bufferPosition) {

        this.bufferedPosition = duration;
        this.secondaryPosition = bufferPosition;

        if (duration <= 0 || bufferPosition < 0) {
            seekBar.setSecondaryProgress(0);

        } else {
            int progress ;

            if (duration == bufferPosition){
                progress = maxProgress;
            } else {
                progress = (int) (bufferPosition * maxProgress / duration);
            }
            seekBar.setSecondaryProgress(progress);
        }

    }

    /**
     * Sends the target on a fixed action as the "pos" extra, with "local" false. Callers pass a
     * value already converted from bar units to duration units.
     */
    private void sendSeekBroadcast(int progress) {
        Intent intent;
        intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", progress);
        getContext().sendBroadcast(intent);
    }

    /**
     * Before bindViews there is no button, and the call does nothing.
     */
    private void updatePlayIcon(boolean isPlaying) {
        if (playPauseButton == null) {
            return;
        }

        if (isPlaying) {
            // 暂停按钮
            playPauseButton.setStatusImage("playctr_pause");
        } else {
            // 播放按钮
            playPauseButton.setStatusImage("playctr_play");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_list:
                List<CommonBean> beans = PlayState.mChapterList;
                if (beans == null || beans.size() == 0) {
                    ToastUtils.showShortToast("暂无播放内容");
                } else {
                    getPlaylistDialog().show();
                }
                break;
            case R.id.play_pause_btn:
                MainPlayController.getInstance(activity).playOrPause();
                break;
            case R.id.play_next_btn:
                MainPlayController.getInstance(activity).next();
                break;
            case R.id.lyric_playmode:
                PlayModeWindow.getInstance(activity).show(v);
                break;
            case R.id.btn_show_lyric:
                showLyric();
                break;
            case R.id.btn_close_lyric:
                setLyricVisible(false);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (duration <= 0 || !fromUser) {
            return;
        }

        if (seeking) {
            long time = progress * duration / maxProgress;
            timeView.setText(formatTime(time));

        } else if (position > 0) {
            timeView.setText(formatTime(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When ClickThrottle rejects this key for the 1000 interval, no seek is sent, but seeking
        // is still cleared below.
        if (ClickThrottle.checkClickWithInterval("onStopTrackingTouch", 1000)){
            int progress = seekBar.getProgress();
            int secondaryProgess = seekBar.getSecondaryProgress();


            // A target inside the buffered part is sought by its bar value, converted back to
            // duration units. For example, progress 50 with duration 120000 gives seekPos 30000.
            // The inner branches all send that same seekPos and differ only in the debug tag
            // logged.
            if (progress < secondaryProgess){
                // 正常范围
                int seekPos = (int) (progress * duration / maxProgress);
                // Equal cached values mean updateBufferProgress last received matching arguments,
                // which it draws as a full secondary bar.
                if (secondaryPosition == bufferedPosition) {
                    sendSeekBroadcast(seekPos);
                    Logger.debug(TAG,"sendSeekEvent 5");

                } else if (! buffering && (secondaryProgess - progress) * bufferedPosition /maxProgress <= com.melnodex.child.story.util.AppConfig.BUFFER_PAUSE_LEN){
                    sendSeekBroadcast(seekPos);
                    Logger.debug(TAG,"sendSeekEvent 1");

                } else if (buffering &&
                        (secondaryProgess - progress) * bufferedPosition /maxProgress >= com.melnodex.child.story.util.AppConfig.BUFFER_RESUME_LEN){
                    sendSeekBroadcast(seekPos);
                    Logger.debug(TAG,"sendSeekEvent 2");
                } else {
                    sendSeekBroadcast(seekPos);
                    Logger.debug(TAG,"sendSeekEvent 3");
                }

            } else {
                // At or past the buffered mark, only a drag to the very end seeks, sending the
                // duration itself; other releases send nothing.
                if (progress == maxProgress) {
                    // 拖动到头了
                    int seekPos = (int) duration;
                    sendSeekBroadcast(seekPos);
                    Logger.debug(TAG,"sendSeekEvent 4");
                }
            }
        }

        seeking = false;
    }

    /**
     * Built once on first use and reused afterwards. The window sits at the bottom, with width
     * AppConfig.WIDTH and height two-thirds of AppConfig.HEIGHT, so a height of 1920 gives 1280.
     */
    protected PlaylistDialog getPlaylistDialog() {
        if (playlistDialog == null) {
            playlistDialog = new PlaylistDialog(activity, R.style.PlaylistDialog);
            Window window = playlistDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = AppConfig.WIDTH;
            attr.height = AppConfig.HEIGHT * 2 / 3;
            window.setAttributes(attr);
        }

        return playlistDialog;
    }

    /**
     * Must run before any playback callback that touches the views. It sets the seek bar range to
     * maxProgress and registers this object as listener. The next, lyric and playlist buttons get
     * the click listener without being stored.
     */
    public void bindViews(View rootView) {
        titleView = ViewFinder.findTextView(rootView, R.id.item_title);
        timeView = ViewFinder.findTextView(rootView, R.id.item_subtitle);

        seekBar = (SeekBar) rootView.findViewById(R.id.player_seekbar);
        this.seekBar.setMax(maxProgress);
        this.seekBar.setOnSeekBarChangeListener(this);

        playPauseButton = findDuoImageView(rootView, R.id.play_pause_btn);
        findDuoImageView(rootView, R.id.play_next_btn);

        findDuoImageView(rootView, R.id.btn_show_lyric);
        findDuoImageView(rootView, R.id.btn_close_lyric);

        findDuoImageView(rootView, R.id.play_list);

        playModeButton = findDuoImageView(rootView, R.id.lyric_playmode);

        lyricView = (DrawLyricView) rootView.findViewById(R.id.lyric_view);
    }

    /**
     * Passes the flag straight to the lyric view's setPlaying; the close button calls this with
     * false.
     */
    public void setLyricVisible(boolean visible) {
        if (this.lyricView == null) {
            return;
        }

        this.lyricView.setPlaying(visible);
    }

    /**
     * Toggles instead of forcing on, so a second tap on the show button flips the lyric view back.
     */
    public void showLyric() {
        if (this.lyricView == null) {
            return;
        }

        this.lyricView.togglePlaying();
    }
}
