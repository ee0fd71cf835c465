/*
 * Shows a popup of five radio buttons that choose loop or single playback, or a sleep timer of 2,
 * 5 or 10. initContent builds the button text colours and icons and finds the radio group, and
 * onShow checks the button that matches the current sleep timer or player mode. setPlayMode starts
 * or resets the timer, applies the mode to the shared player and notifies play observers. One
 * shared instance is created lazily on the application context.
 */
package com.melnodex.child.story.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.player.StateListener;
import com.melnodex.child.story.drawer.SleepTimer;

import lib.core.ui.res.DrawableUtils;

public class PlayModeSelector extends PlayModeWindow implements OnClickListener {

    @SuppressLint("InflateParams")
    public PlayModeSelector(Context context) {
        super(context);
    }

    /**
     * Creates the single instance on first use, bound to the application context rather than an
     * activity.
     */
    public static PlayModeSelector getInstance() {
        if (instance2 == null) {
            instance2 = new PlayModeSelector(App.getContext());
        }
        return instance2;
    }

    private static PlayModeSelector instance2;

    /**
     * Parallel to playModeIconNames, so index i pairs a button with its icon; index 0 is the loop
     * button that checkDefaultButton selects.
     */
    private static int[] playModeButtonIds = {
            R.id.play_mode_circle_btn, R.id.play_mode_single_btn,
            R.id.play_mode_stop_2_btn,
            R.id.play_mode_stop_5_btn, R.id.play_mode_stop_10_btn
    };

    private static String[] playModeIconNames = {
            "icon_video_play_mode_circle",
            "icon_video_play_mode_single",
            "icon_video_stop_2",
            "icon_video_stop_5",
            "icon_video_stop_10"
    };

    @Override
    protected final void onShow() {

        // A remaining time of exactly 2, 5 or 10 checks the matching timer button. Any other
        // value, such as 4 from a running timer, falls back to the player's mode: CIRCLE checks
        // loop, and every other mode checks single.
        int mode = getPlayMode();
        switch (mode) {
            case 2:
                modeGroup.check(R.id.play_mode_stop_2_btn);
                break;
            case 5:
                modeGroup.check(R.id.play_mode_stop_5_btn);
                break;
            case 10:
                modeGroup.check(R.id.play_mode_stop_10_btn);
                break;
            default:
                if (PlayerFactory.getPlayer().getPlayMode() == PlayMode.CIRCLE) {
                    modeGroup.check(R.id.play_mode_circle_btn);
                } else {
                    modeGroup.check(R.id.play_mode_single_btn);
                }
                break;
        }
    }
    private ColorStateList textColors;

    @Override
    protected void initContent(View contentView) {
        int red = Color.parseColor("#4ac7c3");
        // The first matching state wins, so pressed, checked and focused buttons get the accent
        // colour, and the empty state set gives white to all others.
        int[] colors = new int[] {red, red, red, Color.WHITE};
        int[][] states = new int[4][];
        states[0] = new int[] {android.R.attr.state_pressed};
        states[1] = new int[] {android.R.attr.state_checked};
        states[2] = new int[] {android.R.attr.state_focused};
        states[3] = new int[] {};
        textColors = new ColorStateList(states, colors);

        // textColors must be built before this loop, because each button takes it as its text
        // colour.
        for (int i = 0; i < playModeButtonIds.length; ++i) {
            setupPlayModeButton(contentView, playModeButtonIds[i], playModeIconNames[i]);
        }
        modeGroup = (RadioGroup) contentView.findViewById(R.id.content_group);
        modeGroup.setBackgroundResource(R.drawable.video_play_mode_bg);
    }



    @Override
    protected void setPlayMode(int minute, PlayMode playMode) {
        // A positive minute count starts the alternate sleep timer; zero or less cancels it.
        if (minute > 0) {
            SleepTimer.getAltInstance().startSleepTimer(true, minute);
        } else {
            SleepTimer.getAltInstance().reset();
        }

        PlayerFactory.getPlayer().setPlayMode(playMode);

        // After the mode change, observers of OBSERVER_PLAY get onLoadingChanged(true).
        DelayTaskScheduler.getInstance().dispatch(
                ObserverType.OBSERVER_PLAY,
                new DelayTaskScheduler.EventCallback<StateListener>() {
                    @Override
                    public void onEvent() {
                        target.onLoadingChanged(true);
                    }
                }
        );
    }

    @Override
    protected int getPlayMode() {
        return SleepTimer.getAltInstance().getRemainingTime();
    }

    protected void setupPlayModeButton(View parent, int playModeButtonId, String iconName) {
        RadioButton button = (RadioButton) parent.findViewById(playModeButtonId);
        // 左侧显示模式图标
        Drawable drawableLeft = DrawableUtils.getDrawable(App.getContext(), iconName);

        button.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        button.setBackgroundColor(0);
        button.setTextColor(textColors);
        button.setOnClickListener(clickListener);
    }

    /**
     * Checks only the first (loop) button and unchecks the rest; modeGroup must already be set by
     * initContent.
     */
    public void checkDefaultButton() {
        for (int i = 0; i < playModeButtonIds.length; ++i) {
            RadioButton button = (RadioButton) modeGroup.findViewById(playModeButtonIds[i]);
            button.setChecked(i == 0);
        }
    }
}
