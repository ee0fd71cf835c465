/*
 * Drives a radio-button menu that sets playback looping and an optional stop-after timer. The
 * constructor styles each button with its icon and a shared text-color list. It then checks one
 * button: a matching remaining timer value picks a timer button, and otherwise the player's
 * current mode picks circle or single. A click sets the player's mode and starts or resets the
 * timer, then notifies play observers. Finally it hides the menu and swaps every icon to its
 * selected or normal variant.
 */
package com.melnodex.child.story.drawer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.player.StateListener;

import lib.core.ui.res.DrawableUtils;

public class PlayModeMenu {
    private ViewGroup container = null;
    /**
     * Parallel to modeIconNames: index i pairs a button with its icon base name, so the two arrays
     * must keep the same length and order.
     */
    private static int[] modeButtonIds = {
            R.id.play_mode_circle_btn,
            R.id.play_mode_single_btn,
            R.id.play_mode_stop_2_btn,
            R.id.play_mode_stop_5_btn,
            R.id.play_mode_stop_10_btn};
    private static String[] modeIconNames = {
            "icon_video_play_mode_circle",
            "icon_video_play_mode_single",
            "icon_video_stop_2",
            "icon_video_stop_5",
            "icon_video_stop_10"};
    private ColorStateList textColors;

    /**
     * Builds a drawable name from the base name plus "_selected" for the chosen button and
     * "_normal" for the rest. Choosing the 5-minute button yields "icon_video_stop_5_selected" for
     * that button and "icon_video_play_mode_circle_normal" for the first one. Each name is then
     * looked up by identifier in the app package.
     */
    private void updateIcons(int selectId) {
        for (int i = 0; i < modeButtonIds.length; ++i) {
            RadioButton button = container.findViewById(modeButtonIds[i]);
            String iconName = modeIconNames[i];
            if (selectId == modeButtonIds[i]) {
                iconName += "_selected";
            } else {
                iconName += "_normal";
            }

            Resources resources = App.getInstance().getResources();
            int iconId = resources.getIdentifier(iconName, "drawable", App.getInstance().getPackageName());
            Drawable iconDrawable = resources.getDrawable(iconId);
            button.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        }
    }

    protected RadioGroup modeGroup;

    /**
     * Field initializers run before the constructor body, so this listener is already set when
     * initViews hands it to every button.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int btnId = view.getId();
            onModeSelected(btnId);
        }
    };

    public PlayModeMenu(ViewGroup container) {
        this.container = container;
        initViews(container);
    }

    protected void styleModeButton(View view, int buttonId, String iconName) {
        RadioButton btn = view.findViewById(buttonId);
        Drawable iconDrawable = DrawableUtils.getDrawable(App.getInstance(), iconName);
        btn.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        btn.setBackgroundColor(0);
        btn.setTextColor(textColors);
        btn.setOnClickListener(clickListener);
    }

    /**
     * A positive time starts the alternate sleep timer for that many units, while zero resets it.
     * The play mode is set either way. Each OBSERVER_PLAY observer then gets
     * onLoadingChanged(true) through the scheduler.
     */
    protected void setPlayMode(int time, PlayMode playMode) {
        if (time > 0) {
            SleepTimer.getAltInstance().startSleepTimer(true, time);
        } else {
            SleepTimer.getAltInstance().reset();
        }
        PlayerFactory.getPlayer().setPlayMode(playMode);
        DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_PLAY, new DelayTaskScheduler.EventCallback<StateListener>() {
            @Override
            public void onEvent() {
                target.onLoadingChanged(true);
            }
        });
    }

    /**
     * Returns the remaining time on the alternate sleep timer, not the player's mode. initViews
     * matches it against the timer buttons.
     */
    protected int getPlayMode() {
        int time = SleepTimer.getAltInstance().getRemainingTime();
        return time;
    }

    protected void initViews(View view) {
        int fontColor = Color.parseColor("#ff9f38");
        int[] colors = new int[]{
                fontColor, fontColor,
                fontColor, Color.WHITE
        };
        // Android uses the first state row that matches, so selected, checked or focused buttons
        // get the orange color. The empty last row is the white fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        // textColors must be set before the loop below, because styleModeButton applies it to each
        // button.
        textColors = new ColorStateList(states, colors);

        for (int i = 0; i < modeButtonIds.length; ++i) {
            int id = modeButtonIds[i];
            String iconName = modeIconNames[i];
            styleModeButton(view, id, iconName);
        }

        modeGroup = view.findViewById(R.id.content_group);
        int time = getPlayMode();

        // Only exact values 2, 5 and 10 select a timer button. Any other value, including 0 when
        // no timer runs, falls through and selects circle or single from the player's current
        // mode.
        switch (time) {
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

    public boolean isVisible() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks only the first button, circle, and unchecks the rest. It changes neither the player's
     * mode nor the icons.
     */
    public void resetModeChecks() {
        for (int i = 0; i < modeButtonIds.length; ++i) {
            RadioButton btn = modeGroup.findViewById(modeButtonIds[i]);
            btn.setChecked(i == 0);
        }
    }

    /**
     * Every choice except single sets CIRCLE, and the three timer buttons also pass their minutes.
     * An id that matches no case changes no mode, but the menu is still hidden and all icons are
     * redrawn as normal.
     */
    protected void onModeSelected(int btnId) {
        switch (btnId) {
            case R.id.play_mode_single_btn:
                setPlayMode(0, PlayMode.SINGLE);
                break;
            case R.id.play_mode_circle_btn:
                setPlayMode(0, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_2_btn:
                setPlayMode(2, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_5_btn:
                setPlayMode(5, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_10_btn:
                setPlayMode(10, PlayMode.CIRCLE);
                break;
        }
        container.setVisibility(View.GONE);
        updateIcons(btnId);
    }

    public void setVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
