/*
 * Builds the side menu that links its rows and three toggle buttons to app settings and
 * navigation. bindViews makes this fragment the click listener for each row it finds. It sets each
 * toggle from stored state before giving it the shared checked-change listener. Tapping a toggle's
 * row flips that toggle, so a row tap and a direct tap run the same checkedChangeListener code.
 * Other rows hand callbacks to MainActivity.Instance. Between onStart and onStop, EventBus events
 * reach onMsg_DloadPathChanged.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.storage.FilePaths;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.args.EmptyMarkers.EmptyMarkerB;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;

import app.util.PrefsUtils;
import app.util.SystemUtils;
import frame.core.common.func.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 侧边菜单
 */

public class MainRightMenuFrg extends Fragment implements View.OnClickListener {
    private TextView dloadPathText;
    private ToggleButton welcomeSoundToggle, nightModeToggle, wifiOnlyToggle;
    /**
     * One listener serves all three toggles and picks the action by view id. It runs both for a
     * direct tap and for toggle() calls made in onClick.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.night_mode_tbtn:
                    // Night mode is applied right away through the main activity.
                    MainActivity.Instance.applyNightMode(b);
                    break;
                case R.id.welcome_sound_tbtn:
                    // bindViews reads this key back with a default of true.
                    PrefsUtils.putBoolean("key_welcome_sound", b);
                    break;
                case R.id.wifi_only_tbtn:
                    // bindViews reads the stored value back through NetworkStateUtil.isOverride to
                    // set the toggle's starting state.
                    NetworkStateUtil.setOverride(b);
                    break;
            }
        }
    };

    /**
     * Menu actions run through MainActivity.Instance.dispatchCallback, so that static instance
     * must be set before any of these rows is tapped.
     */
    private void runOnMainActivity(Callback<Object> callback) {
        MainActivity.Instance.dispatchCallback(callback);
    }

    /**
     * Each lookup is null-checked, so a layout without one of these rows leaves that row unbound
     * instead of throwing.
     */
    private void bindViews(View fragView) {
        View dloadBtn = fragView.findViewById(R.id.btn_wifi_only);
        if (null != dloadBtn)
            dloadBtn.setOnClickListener(this);

        View settingBtn = fragView.findViewById(R.id.btn_go_setting);
        if (null != settingBtn)
            settingBtn.setOnClickListener(this);

        View exitBtn = fragView.findViewById(R.id.btn_app_exit);
        if (null != exitBtn)
            exitBtn.setOnClickListener(this);

        View feedbackBtn = fragView.findViewById(R.id.btn_feed_back);
        if (null != feedbackBtn)
            feedbackBtn.setOnClickListener(this);

        View praiseBtn = fragView.findViewById(R.id.btn_praise);
        if (null != praiseBtn)
            praiseBtn.setOnClickListener(this);
        View welcomeSoundBtn = fragView.findViewById(R.id.btn_welcome_sound);
        if (null != welcomeSoundBtn) {
            welcomeSoundBtn.setOnClickListener(this);
        }
        View nightModeBtn = fragView.findViewById(R.id.btn_night_mode);
        if (null != nightModeBtn) {
            nightModeBtn.setOnClickListener(this);
        }

        // The stored state is applied before the listener is attached. The first setChecked
        // therefore writes nothing back and does not call applyNightMode.
        wifiOnlyToggle = (ToggleButton) fragView.findViewById(R.id.wifi_only_tbtn);
        if (wifiOnlyToggle != null) {
            wifiOnlyToggle.setChecked(NetworkStateUtil.isOverride());
            wifiOnlyToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
        nightModeToggle = (ToggleButton) fragView.findViewById(R.id.night_mode_tbtn);
        if (nightModeToggle != null) {
            nightModeToggle.setChecked(PrefsUtils.getBoolean("sp_night_model", false));
            nightModeToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
        welcomeSoundToggle = (ToggleButton) fragView.findViewById(R.id.welcome_sound_tbtn);
        if (welcomeSoundToggle != null) {
            // With no stored value, the welcome sound starts on.
            welcomeSoundToggle.setChecked(PrefsUtils.getBoolean("key_welcome_sound", true));
            welcomeSoundToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // The view is inflated with viewGroup only for layout params (attach is false), so the root
        // returned is the inflated layout; the fragment manager adds it to the container.
        View fragView = inflater.inflate(R.layout.frg_main_right_menu, viewGroup, false);
        bindViews(fragView);
        return fragView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so events arrive only between
        // those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggle rows call toggle() rather than writing settings themselves, so every setting change
     * goes through checkedChangeListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wifi_only:
                if (wifiOnlyToggle != null) {
                    wifiOnlyToggle.toggle();
                }
                break;
            case R.id.btn_praise:
                runOnMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object o, Object o2) {
                        SystemUtils.openAppMarket(getActivity());
                        return null;
                    }
                });
                break;
            case R.id.btn_feed_back:
                runOnMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object o, Object o2) {
                        // The feedback fragment is created from its class name with the
                        // application context and shown under the tag "FeedbackFrg".
                        Fragment frg = Fragment.instantiate(App.getAppContext(), FeedbackFragment.class.getName());
                        FragmentNavigator.showMainFragment(frg, "FeedbackFrg");
                        return null;
                    }
                });
                break;
            case R.id.btn_app_exit:
                // Unlike the other actions, logout runs directly here and not through
                // runOnMainActivity.
                DrawerHeaderController.logout();
                break;
            case R.id.btn_go_setting:
                runOnMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object arg0, Object arg1) {
                        FragmentNavigator.replaceMainContent(R.id.app_child_layout, new MenuFragment());
                        return null;
                    }
                });
                break;
            case R.id.btn_welcome_sound:
                if (welcomeSoundToggle != null) {
                    welcomeSoundToggle.toggle();
                }
                break;
            case R.id.btn_night_mode:
                if (nightModeToggle != null) {
                    nightModeToggle.toggle();
                }
                break;
            default:
                break;
        }

    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so setText can touch the view. The
     * event object carries nothing that is used here; the path is read again from FilePaths.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_DloadPathChanged(EmptyMarkerB pEmp) {
        // While dloadPathText is null, the event has no effect.
        if (dloadPathText != null) {
            dloadPathText.setText(FilePaths.getCustomDownloadPath());
        }
    }
}
