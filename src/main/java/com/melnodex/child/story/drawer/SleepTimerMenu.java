/*
 * Manages a sleep-timer menu of preset minute buttons plus a custom minutes field. The working
 * choice starts from AppConfig.SLEEP_MODE and changes with button clicks, which also show or hide
 * the custom field and the soft keyboard. Each text edit in the field re-parses customMins.
 * applySleepMode writes the choice back to AppConfig and cancels or restarts the sleep timer, and
 * it does so only when the mode or custom minutes really changed.
 */
package com.melnodex.child.story.drawer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.util.AppConfig;

import app.util.ToastUtils;

public class SleepTimerMenu {

    /**
     * The pending choice: -1 for none, a minute count for presets, or 134217872 for custom. It is
     * compared with AppConfig.SLEEP_MODE when applying.
     */
    private int mode;
    /**
     * Defaults to 10 and keeps its last good value when a parse fails.
     */
    private int customMins;
    private FragmentActivity activity;
    public View view;
    private EditText customInput;

    public SleepTimerMenu(View view, FragmentActivity act) {
        this.customMins = 10;
        this.activity = act;
        this.view = view;
        mode = AppConfig.SLEEP_MODE;
        setupViews();
    }

    /**
     * Accepts only plain digits with no leading zero. A first char of '0' clears the field with a
     * toast, and any non-digit clears it silently; both return false. "45" sets customMins to 45.
     * "1500" is at least 24*60 = 1440, so the field is cleared and customMins falls back to 10,
     * yet the call still returns true. Clearing fires the watcher again on "", where parseInt
     * throws, so that pass returns false and leaves customMins unchanged. Numbers too large for an
     * int also throw and return false.
     */
    private boolean parseCustomInput() {
        try {
            String input = customInput.getText().toString();
            int i = 0;
            while (i < input.length()) {
                //如果有0,并且是第一个数字，则不允许，可以提示
                if (i == 0 && "0".indexOf("" + input.substring(i, i + 1)) == 0) {
                    //清空报错
                    customInput.setText("");
                    ToastUtils.showShortToast(AppConfig.TIP_CUSTOM_TIME_ILLEGAL_0);
                    return false;
                }
                if ("0123456789".indexOf("" + input.substring(i, i + 1)) == -1) {
                    //清空报错
                    customInput.setText("");
                    return false;
                }
                i++;
            }
            customMins = Integer.parseInt(input);
            // The limit is a full day in minutes.
            if (customMins >= 24*60) {
                //清空报错
                customInput.setText("");
                ToastUtils.showShortToast(AppConfig.TIP_CUSTOM_TIME_ILLEGAL_24);
                customMins = 10;
            }
            if (customMins == 0) {
                //清空报错
                customInput.setText("");
                ToastUtils.showShortToast(AppConfig.TIP_CUSTOM_TIME_ILLEGAL_0);
                customMins = 10;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Treats "", the literal text "null" or any thrown exception as empty.
     */
    private boolean isCustomInputEmpty() {
        try {
            String input = customInput.getText().toString();
            if (input == null || input.equals("") || input.equals("null")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            return true;
        }
    }

    public void setupViews() {
        // The custom field is hidden first and shown again only when the saved mode is custom.
        view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
        //设置默认值
        switch (mode) {
            case 10:
                ((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setChecked(true);
                break;
            case 20:
                ((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setChecked(true);
                break;
            case 30:
                ((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setChecked(true);
                break;
            case 60:
                ((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setChecked(true);
                break;
            case 90:
                ((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setChecked(true);
                break;
            // In custom mode the field is filled from the saved minutes, or with "10" when none
            // are saved (-1). Any other mode, including -1, leaves every button unchecked here.
            case 134217872:
                ((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setChecked(true);
                //展开自定义
                view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
                // This text is set before the watcher is attached further down, so it does not
                // trigger parseCustomInput. That is why customMins is assigned directly from the
                // saved value.
                if (AppConfig.SLEEP_CUSTOM_MINS != -1) {
                    customMins = AppConfig.SLEEP_CUSTOM_MINS;
                    ((EditText) view.findViewById(R.id.menu_sleep_custom_input)).setText(AppConfig.SLEEP_CUSTOM_MINS+"");
                } else {
                    ((EditText) view.findViewById(R.id.menu_sleep_custom_input)).setText("10");
                }
                break;
            default:
                break;
        }
        //分别设置每个事件监听
        ((RadioButton) view.findViewById(R.id.menu_sleep_none)).setOnClickListener(clickListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setOnClickListener(clickListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setOnClickListener(clickListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setOnClickListener(clickListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setOnClickListener(clickListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setOnClickListener(clickListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setOnClickListener(clickListener);
        //初始化 自定义输入框
        customInput = view.findViewById(R.id.menu_sleep_custom_input);
        // 失去焦点事件监听 失去焦点的时候收起软键盘
        customInput.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            // Hides the keyboard when focus leaves the field. The preset buttons' clearFocus calls
            // lead here.
            public void onFocusChange(View vw, boolean hasFocus) {
                // 失去焦点的时候收起软键盘
                if(!hasFocus) {
                    FormatUtils.hideSoftInputFromWindow(activity, vw);
                }
            }
        });
        // 文字变化的监听
        customInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // 当 输入框中文字发生变化。。。。
                parseCustomInput();
            }
            public void beforeTextChanged(CharSequence s,
                                          int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });
    }

    /**
     * Each preset drops focus from the field, stores its minutes in mode and hides the custom
     * layout. Nothing is applied until applySleepMode runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menu_sleep_none:
                    customInput.clearFocus();
                    mode = -1;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.GONE);
                    break;
                case R.id.menu_sleep_10min:
                    customInput.clearFocus();
                    mode = 10;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.GONE);
                    break;
                case R.id.menu_sleep_20min:
                    customInput.clearFocus();
                    mode = 20;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.GONE);
                    break;
                case R.id.menu_sleep_30min:
                    customInput.clearFocus();
                    mode = 30;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.GONE);
                    break;
                case R.id.menu_sleep_60min:
                    customInput.clearFocus();
                    mode = 60;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.GONE);
                    break;
                case R.id.menu_sleep_90min:
                    customInput.clearFocus();
                    mode = 90;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.GONE);
                    break;
                // Custom focuses the field and opens the keyboard so the user can type at once.
                case R.id.menu_sleep_custom:
                    customInput.requestFocus();
                    FormatUtils.showSoftInputFromWindow(activity, customInput);
                    mode = 134217872;
                    (SleepTimerMenu.this.view.findViewById(R.id.menu_sleep_custom_layout)).setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * An empty field is first set to "10", which runs the watcher and resets customMins to 10. A
     * changed mode is saved, and then -1 cancels the pending sleep, custom saves and restarts with
     * customMins, and a preset clears the custom minutes to -1 and restarts with its own minutes.
     * For example, a saved custom 25 with 40 typed keeps the same mode but differs in minutes, so
     * the timer restarts with 40.
     */
    public void applySleepMode() {
        if (isCustomInputEmpty()) {
            customInput.setText("10");
        }
        if (AppConfig.SLEEP_MODE != mode) {
            AppConfig.SLEEP_MODE = mode;
            if (mode == -1) {
                SleepTimer.getInstance().cancelPendingSleep();
            } else if (mode == 134217872) {
                //更新自定义时间
                AppConfig.SLEEP_CUSTOM_MINS = customMins;
                SleepTimer.getInstance().restartSleepTimer(AppConfig.SLEEP_CUSTOM_MINS);
            } else {
                //自定义时间置为-1
                AppConfig.SLEEP_CUSTOM_MINS = -1;
                SleepTimer.getInstance().restartSleepTimer(AppConfig.SLEEP_MODE);
            }
        } else if (AppConfig.SLEEP_MODE == 134217872) {
            if (AppConfig.SLEEP_CUSTOM_MINS != customMins) {
                //更新自定义时间
                AppConfig.SLEEP_CUSTOM_MINS = customMins;
                SleepTimer.getInstance().restartSleepTimer(AppConfig.SLEEP_CUSTOM_MINS);
            }
        }
    }
}
