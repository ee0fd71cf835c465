/*
 * Provides a single shared popup of five radio buttons for choosing loop, single-repeat, or stop
 * after 2, 5 or 10. Choosing a button sends a stop count and a 0/1 mode code to
 * MainPlayController.applySleepOrMode, restyles the buttons and dismisses the popup. On show, the
 * sleep timer's remaining count picks which button is checked, falling back to PlayState.mPlayMode
 * when the count is not 2, 5 or 10. The instance is built on the application context, while the
 * activity passed to the latest getInstance call is kept statically for the controller and for dip
 * conversions.
 */
package com.melnodex.child.story.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.drawer.SleepTimer;
import com.melnodex.child.story.util.DensityUtil;

public class PlayModeWindow extends BasePopup implements View.OnClickListener {
    /**
     * Replaced on every getInstance call. setPlayMode and showCentered read it.
     */
    private static Activity activity;
    private static PlayModeWindow instance;
    /**
     * Text colours for an unselected button and a selected button. updateButtons applies them.
     */
    private int normalColor = Color.parseColor("#3b424c");
    private int selectedColor = Color.parseColor("#00d3de");

    private RadioButton circleButton;

    private RadioButton singleButton;

    private RadioButton stop2Button;

    private RadioButton stop5Button;

    private RadioButton stop10Button;

    protected RadioGroup modeGroup;

    /**
     * Each of the five radio buttons uses this listener, which forwards the button's id to
     * onModeChosen.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onModeChosen(v.getId());
        }
    };

    @SuppressLint("InflateParams")
    protected PlayModeWindow(Context context) {
        // The popup is 150 dp wide and 180 dp tall, converted to pixels for this context's
        // density.
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_playmode, null), DensityUtil.dip2px(context, 150.0F), DensityUtil.dip2px(context, 180.0F));
        super.init();
    }

    /**
     * Builds the instance lazily, once. The activity argument still overwrites the static field on
     * every call, not only the first.
     */
    public static PlayModeWindow getInstance(Activity act) {
        if (instance == null) {
            instance = new PlayModeWindow(App.getInstance());
        }
        activity = act;
        return instance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            default:
                break;
        }
    }

    protected final void onReady() {

    }

    @Override
    protected void onShow() {
        int selectId = R.id.play_mode_circle_btn;
        // The name says play mode, but the value returned is the sleep timer's remaining count.
        int count = getPlayMode();
        // For example, a count of 5 checks stop_5_btn. A count of 0 or 3 falls to the default
        // branch, which checks circle_btn when mPlayMode is 0 and single_btn for any other value.
        switch (count) {
            case 2:
                selectId = R.id.play_mode_stop_2_btn;
                break;
            case 5:
                selectId = R.id.play_mode_stop_5_btn;
                break;
            case 10:
                selectId = R.id.play_mode_stop_10_btn;
                break;

            default:
                // 0: 循环播放, 1: 单曲
                if (PlayState.mPlayMode == 0) {
                    selectId = R.id.play_mode_circle_btn;
                } else {
                    selectId = R.id.play_mode_single_btn;
                }
                break;
        }
        // Only the radio check state changes here. Colours and icons change only when
        // updateButtons runs.
        modeGroup.check(selectId);

    }

    @Override
    protected void initContent(View v) {
        circleButton = (RadioButton) v.findViewById(R.id.play_mode_circle_btn);
        singleButton = (RadioButton) v.findViewById(R.id.play_mode_single_btn);
        stop2Button = (RadioButton) v.findViewById(R.id.play_mode_stop_2_btn);
        stop5Button = (RadioButton) v.findViewById(R.id.play_mode_stop_5_btn);
        stop10Button = (RadioButton) v.findViewById(R.id.play_mode_stop_10_btn);
        circleButton.setOnClickListener(clickListener);
        singleButton.setOnClickListener(clickListener);
        stop2Button.setOnClickListener(clickListener);
        stop5Button.setOnClickListener(clickListener);
        stop10Button.setOnClickListener(clickListener);
        modeGroup = (RadioGroup) v.findViewById(R.id.content_group);
        // 默认选中
        SleepTimer st = SleepTimer.getInstance();
        int c = st.getRemainingTime();
        // The initial colours and icons come from the sleep timer's count when the content is
        // built, before any show.
        updateButtons(c);

    }

    @Override
    protected void showCentered(View anchor) {
        // Drops the popup 48 dp to the left of the anchor with no vertical offset. It uses the
        // activity stored by the latest getInstance call for the density.
        showAsDropDown(anchor, DensityUtil.dip2px(activity, -48.0F),  DensityUtil.dip2px(activity, 0.0F));
    }

    protected void setPlayMode(int playStop, PlayMode mode) {
        // CIRCLE maps to 0 and any other mode to 1, the same codes that onShow and updateButtons
        // read from PlayState.mPlayMode. For example, the stop-after-5 button ends up calling
        // applySleepOrMode(5, 0).
        MainPlayController.getInstance(activity).applySleepOrMode(playStop, (mode == PlayMode.CIRCLE)? 0 : 1);
        updateButtons(playStop);
    }

    protected int getPlayMode() {
        SleepTimer st = SleepTimer.getInstance();
        return st.getRemainingTime();
    }


    /**
     * Each stop button pairs its count with CIRCLE, while loop and single pass a count of 0. An
     * unmatched id changes nothing, but the popup is still dismissed.
     */
    protected void onModeChosen(int id) {
        switch (id) {
            case R.id.play_mode_circle_btn:
                setPlayMode(0, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_single_btn:
                setPlayMode(0, PlayMode.SINGLE);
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
        dismiss();
    }

    /**
     * A stop button is highlighted only when playStop equals its count. Loop and single are
     * highlighted only when playStop is 0 and mPlayMode is 0 or 1 respectively. For example,
     * playStop 2 highlights only stop2Button, and playStop 3 highlights nothing.
     */
    public void updateButtons(int playStop) {
        Resources resources = App.getInstance().getResources();
        Drawable image;

        stop2Button.setTextColor(playStop == 2 ? selectedColor : normalColor);
        image = resources.getDrawable(playStop == 2 ?
                R.drawable.icon_playmode_2_pressed : R.drawable.icon_playmode_2_normal);
        stop2Button.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        stop5Button.setTextColor(playStop == 5 ? selectedColor : normalColor);
        image = resources.getDrawable(playStop == 5 ?
                R.drawable.icon_playmode_5_pressed : R.drawable.icon_playmode_5_normal);
        stop5Button.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        stop10Button.setTextColor(playStop == 10 ? selectedColor : normalColor);
        image = resources.getDrawable(playStop == 10 ?
                R.drawable.icon_playmode_10_pressed : R.drawable.icon_playmode_10_normal);
        stop10Button.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        // mPlayMode is read at the moment this runs, so the loop and single highlight follows
        // whatever value PlayState holds by then.
        boolean c_selected = (playStop == 0 && PlayState.mPlayMode == 0) ;
        circleButton.setTextColor( c_selected  ? selectedColor : normalColor);
        image = resources.getDrawable(c_selected ?
                R.drawable.icon_playmode_circle_pressed : R.drawable.icon_playmode_circle_normal);
        circleButton.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        c_selected = (playStop == 0 && PlayState.mPlayMode == 1) ;
        singleButton.setTextColor( c_selected  ? selectedColor : normalColor);
        image = resources.getDrawable(c_selected ?
                R.drawable.icon_playmode_single_pressed : R.drawable.icon_playmode_single_normal);
        singleButton.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
    }
}
