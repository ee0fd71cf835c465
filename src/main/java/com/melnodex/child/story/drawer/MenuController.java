/*
 * Wires the drawer menu's rows to their actions and keeps its three switches tied to saved
 * preferences. The constructor stores the activity and the menu view, marks the menu as shown in
 * AppConfig and runs initViews, which registers click handlers, restores switch states and
 * subscribes to ModeManager night-mode changes. Clicks either open a page in the main content area
 * through FragmentNavigator, start an external activity, show a confirmation dialog or log out.
 * The menu view is held in a static field, so the most recently built controller's view is the one
 * every instance and onModeChanged work on.
 */
package com.melnodex.child.story.drawer;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import base.common.app.log.Logger;
import app.util.PrefsUtils;
import app.util.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.ModeManager;
import com.melnodex.child.story.data.mgr.SettingsChanged;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.SettingsMenuFragment;
import com.melnodex.child.story.ui.frg.SleepSettingFragment;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.CacheCleaner;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

public class MenuController implements View.OnClickListener, SettingsChanged {
    private final String tag = "MenuController";
    /**
     * Static, so it is shared across instances and stays null until the two-argument constructor
     * runs; onModeChanged checks it for that reason.
     */
    public static View mView;
    private FragmentActivity activity;

    private TextView downloadDirView;

    /**
     * The night switch applies the mode through the main activity, while the other two only
     * persist their value under the same keys bindCheckBox reads.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.menu_night_check:
                    MainActivity.Instance.applyNightMode(isChecked);
                    break;
                case R.id.menu_earphone_pull_check:
                    PrefsUtils.putBoolean("sp_headphone_pause", isChecked);
                    break;
                case R.id.menu_delete_download_check:
                    PrefsUtils.putBoolean("sp_del_download_with_file", isChecked);
                    break;
            }

        }
    };

    /**
     * This constructor leaves mView and activity unset, so initViews and the click handlers need
     * the other constructor to have run first.
     */
    public MenuController() {
    }

    public MenuController(View v, FragmentActivity activity) {

        Logger.print(tag, tag + "()");
        this.activity = activity;
        mView = v;
        AppConfig.VIEW_MENU_SHOWED = true;
        initViews();
    }

    /**
     * The listener is attached before setChecked, so restoring a saved value that differs from the
     * box's current state runs it: a saved night mode of true calls applyNightMode(true) during
     * setup.
     */
    private void bindCheckBox(int id, String key, boolean defValue) {
        CheckBox c = (CheckBox) mView.findViewById(id);
        c.setOnCheckedChangeListener(checkedListener);
        boolean value = PrefsUtils.getBoolean(key, defValue);

        c.setChecked(value);
    }

    /**
     * Wraps the URL in a CommonBean bundle tagged "menu" and replaces the main content with a web
     * view fragment that reads it.
     */
    private void openWebPage(String url) {
        WebViewFrg webViewFragment = new WebViewFrg();
        CommonBean CommonBean = new CommonBean();
        CommonBean.mWebUrl = url;
        webViewFragment.setArguments(CommonBean.toBundle("menu",0));
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, webViewFragment);
    }

    public void initViews() {
        // Registers this controller so that night-mode changes made elsewhere reach onModeChanged
        // and update the night switch.
        ModeManager.getInstance().setListener(this);

        downloadDirView = (TextView) mView.findViewById(R.id.menu_download_dir);
        // Shows the saved download directory, or "/mnt/sdcard" when none has been saved.
        downloadDirView.setText(PrefsUtils.getString("save_dir", "/mnt/sdcard"));

        mView.findViewById(R.id.menu_private_policy).setOnClickListener(this);
        mView.findViewById(R.id.menu_user_agreement).setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_time_set).setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_sets_set).setOnClickListener(this);
        mView.findViewById(R.id.menu_feedback).setOnClickListener(this);
        mView.findViewById(R.id.menu_download_dir_layout).setOnClickListener(this);
        // For one distribution channel the rate-app row and its divider are hidden and get no
        // click handler; every other channel shows the row and handles it.
        if ("xiaomi".equals(com.melnodex.child.story.AppConfig.UMENG_CHANNEL)) {
            mView.findViewById(R.id.menu_praise).setVisibility(View.GONE);
            mView.findViewById(R.id.menue_praise_divider).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.menu_praise).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.menu_praise).setOnClickListener(this);
        }
        mView.findViewById(R.id.menu_about).setOnClickListener(this);
        mView.findViewById(R.id.menu_exit).setOnClickListener(this);
        mView.findViewById(R.id.menu_clear_cache).setOnClickListener(this);

        // The defaults apply only when nothing is saved: night mode off, pause on headphone unplug
        // on, and deleting files with downloads off.
        bindCheckBox(R.id.menu_night_check, "sp_night_model", false);
        bindCheckBox(R.id.menu_earphone_pull_check, "sp_headphone_pause", true);
        bindCheckBox(R.id.menu_delete_download_check, "sp_del_download_with_file", false);
    }

    /**
     * Only clears the shared AppConfig flag that the constructor set; the views and the listener
     * stay as they are.
     */
    public void markMenuHidden() {
        AppConfig.VIEW_MENU_SHOWED = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.menu_about:
                AboutFragment abtFrg = new AboutFragment();
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, abtFrg);
                break;
            case R.id.menu_private_policy:
                openWebPage("https://www.kids-app.example/baby/private_policy/policy.html");
                break;
            case R.id.menu_user_agreement:
                openWebPage("http://cdn.kids-app.example/bb/private_policy/user_protocol.html");
                break;
            case R.id.menu_praise:
                // If no app can handle the market link, startActivity throws, and the user sees a
                // toast saying no suitable app store was found.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.melnodex.child.story")));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast("未找到合适的应用商店");
                }
                break;
            case R.id.menu_exit:
                DrawerHeaderController.logout();
                break;
            case R.id.menu_clear_cache:
                // Cache clearing runs only from the dialog's confirm button, and the cancel button
                // has no listener, so dismissing the dialog leaves the cache untouched.
                final View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The string that clearCache returns is shown as the toast text.
                        ToastUtils.showLongToast(CacheCleaner.clearCache(activity));
                    }
                };
                DialogBuilder.create(activity, R.id.common_dialog).show("提示", "您确定要清除缓存吗？",
                        new DialogButton("确定", okListener), new DialogButton("取消", null));
                break;
            case R.id.menu_download_dir_layout:
                // The transaction runs only while external storage is mounted; otherwise the
                // no-SD-card tip is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.setTransition(4097);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    ToastUtils.showShortToast(AppConfig.TIP_NO_SDCARD);
                }
                break;
            case R.id.menu_sleep_time_set:
                SleepSettingFragment sFragment = new SleepSettingFragment();
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, sFragment);
                break;
            case R.id.menu_sleep_sets_set:
                SettingsMenuFragment sleepSets = new SettingsMenuFragment();
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, sleepSets);
                break;
        }
    }


    @Override
    public void onModeChanged(boolean night) {
        // Keeps the night switch in step with the mode; because this goes through setChecked, the
        // check listener runs again whenever the state actually changes.
        if (mView != null) {
            if (night) {
                ((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(true);
            } else {
                ((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(false);
            }
        }
    }
}
