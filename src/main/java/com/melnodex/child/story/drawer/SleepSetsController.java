/*
 * Shows the sleep timer choices as radio buttons, records the user's pick and later applies it to
 * the shared SleepTimer. The constructor starts from the last applied timed value kept in a static
 * field, checks the matching button in bindViews and attaches click listeners. Clicks only update
 * the minutes field; nothing takes effect until applySleepTimer compares it with
 * AppConfig.SLEEP_COUNT and then resets or starts the timer. The back button pops the top back
 * stack entry.
 */
package com.melnodex.child.story.drawer;

import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.util.AppConfig;

public class SleepSetsController implements View.OnClickListener {
    /**
     * Static, so the last timed value survives across instances; it is only written when a timed
     * value is applied, never when the timer is turned off.
     */
    private static int lastSleepMinutes = -1;
    private FragmentActivity activity;
    public View view;
    private int minutes;

    /**
     * Selecting a button only stores its value, with -1 for none; it neither starts nor stops the
     * timer.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menu_sets_none:
                    minutes = -1;
                    break;
                case R.id.menu_sets_1:
                    minutes = 1;
                    break;
                case R.id.menu_sets_2:
                    minutes = 2;
                    break;
                case R.id.menu_sets_3:
                    minutes = 3;
                    break;
                case R.id.menu_sets_5:
                    minutes = 5;
                    break;
                case R.id.menu_sets_10:
                    minutes = 10;
                    break;
                case R.id.menu_sets_15:
                    minutes = 15;
                    break;
            }
        }
    };

    public SleepSetsController(View v, FragmentActivity activity) {
        this.activity = activity;
        this.view = v;
        // Seeds the selection from the last applied timed value, so a new screen shows the
        // previous choice; -1 leaves it unset.
        minutes = lastSleepMinutes;
        bindViews();
    }

    public void bindViews() {
        view.findViewById(R.id.menu_sets_back_btn).setOnClickListener(this);

        // Only 1, 2, 3, 5, 10 and 15 have buttons; for -1 or any other value no button, not even
        // none, is checked here.
        switch (minutes) {
            case 1:
                ((RadioButton) view.findViewById(R.id.menu_sets_1)).setChecked(true);
                break;
            case 2:
                ((RadioButton) view.findViewById(R.id.menu_sets_2)).setChecked(true);
                break;
            case 3:
                ((RadioButton) view.findViewById(R.id.menu_sets_3)).setChecked(true);
                break;
            case 5:
                ((RadioButton) view.findViewById(R.id.menu_sets_5)).setChecked(true);
                break;
            case 10:
                ((RadioButton) view.findViewById(R.id.menu_sets_10)).setChecked(true);
                break;
            case 15:
                ((RadioButton) view.findViewById(R.id.menu_sets_15)).setChecked(true);
                break;
        }
        ((RadioButton) view.findViewById(R.id.menu_sets_none)).setOnClickListener(itemClickListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_1)).setOnClickListener(itemClickListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_2)).setOnClickListener(itemClickListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_3)).setOnClickListener(itemClickListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_5)).setOnClickListener(itemClickListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_10)).setOnClickListener(itemClickListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_15)).setOnClickListener(itemClickListener);
    }

    /**
     * Nothing happens when the value equals AppConfig.SLEEP_COUNT. For example, applying 5 while
     * SLEEP_COUNT is already 5 shows no toast.
     */
    public void applySleepTimer() {
        if (AppConfig.SLEEP_COUNT != minutes) {
            AppConfig.SLEEP_COUNT = minutes;
            // -1 resets the timer and leaves lastSleepMinutes as it was, so after turning the
            // timer off a new screen still pre-selects the earlier timed value, for example 10.
            if (minutes == -1) {
                SleepTimer.getInstance().reset();
            } else {
                lastSleepMinutes = minutes;
                // The timer is started with false and the chosen count, and the toast shows that
                // count followed by text saying the app exits after that many.
                SleepTimer.getInstance().startSleepTimer(false, minutes);
                ToastUtils.showShortToast(minutes + "集后退出");
            }

        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_sets_back_btn:
                FragmentManager manager = activity.getSupportFragmentManager();
                // Popping only when the back stack has an entry avoids calling getBackStackEntryAt
                // on an empty stack.
                if (manager.getBackStackEntryCount() > 0) {
                    // 1: pop inclusive of the top back stack entry
                    manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), 1);
                }
                break;

            default:
                break;
        }
    }
}
