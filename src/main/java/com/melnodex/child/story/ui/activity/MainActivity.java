/*
 * Main screen: it wires the drawer and tab controllers and turns push payloads and event-bus
 * navigation into fragment changes. It also handles night mode, the options menu, keys and
 * analytics. A launch or new intent is stored in launchIntent and only processed in onStart. There
 * its "data" extra is parsed as push JSON, which picks a tab and opens a fragment. Navigation and
 * drawer requests arrive as EventBus events on the main thread once onCreate has registered the
 * activity. The static Instance and Root_View expose the latest created activity and its root view
 * to other code.
 */
package com.melnodex.child.story.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import base.common.app.log.Logger;
import app.util.PrefsUtils;
import app.util.StorageUtils;
import frame.core.common.func.Callback;
import frame.core.common.utils.JsonUtils;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.child.story.ui.args.FragmentArgs;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.GlobalData;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.ModeManager;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.drawer.MainTabController;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.popup.ShortcutHelper;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends com.melnodex.child.story.ui.activity.DdFragmentActivity {
    private static final String TAG = "MainActivity";

    public static MainActivity Instance;
    public static View Root_View;

    private static final int MENU_NIGHT_MODE = Menu.FIRST;
    private static final int MENU_ITEM_TWO = Menu.FIRST + 1;
    private static final int MENU_SETTINGS = Menu.FIRST + 2;
    private static final int MENU_EXIT = Menu.FIRST + 3;

    private static String SEND_APP_LIST_KEY = "send_app_list";
    private int savedBrightness;
    public DrawerHeaderController pageController;
    private MainTabController tabController;
    private Intent launchIntent;
    private Handler downloadHandler;

    private void createDesktopShortcut() {
        try {
            ShortcutHelper.Instance.createShortcut(MainActivity.this, getString(R.string.app_name),
                    R.drawable.app_logo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "创建桌面快捷方式失败");
        }
    }

    /**
     * The payload is stored in GlobalData.PushJson, and its Type picks the tab before Data is
     * parsed. A later parse failure therefore still leaves the tab switched and PushJson set; all
     * exceptions are swallowed.
     */
    private void handlePushMessage(String str) {
        if (!StringUtils.isEmpty(str)) {
            try {
                GlobalData.PushJson = new JSONObject(str);
                showTab(JsonUtils.getInt(GlobalData.PushJson, "Type", -1));
                final String jsonStr = JsonUtils.getString(GlobalData.PushJson, "Data");
                CommonBean bean = CommonBean.parseFrJson(new JSONObject(jsonStr));
                if (bean != null) {
                    // Clears the fragment stack before replacing the main content, so the pushed
                    // item is the only page. A request type of 30 opens search; any other type
                    // builds the item fragment from the bean.
                    FragmentNavigator.popAllFragments(this);
                    Fragment f;
                    if (bean.mRequestType == 30) {
                        f = new SearchFragment();
                    } else {
                        f = CommonBeanActions.createItemFragment(bean, "push", 0);
                    }
                    f.setArguments(bean.toBundle("push", 0));
                    FragmentNavigator.replaceMainContent(R.id.app_child_layout, f);
                }
            } catch (Exception e) {
            }
        }
    }

    // 取得系统亮度
    public static int getScreenBrightness(FragmentActivity activity) {
        ContentResolver resolver = activity.getContentResolver();
        int nowBrightnessValue = 0;
        // Returns 0 when the brightness setting cannot be found.
        try {
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return nowBrightnessValue;
    }

    /**
     * Closes the drawer and passes the callback along. Does nothing before initControllers has
     * run.
     */
    public void dispatchCallback(Callback<Object> callback) {
        if (pageController != null) {
            pageController.closeDrawerWithCallback(callback);
        }
    }

    /**
     * Sends the task to the background instead of finishing, so calls to finish() keep this
     * activity and its controllers alive.
     */
    @Override
    public void finish() {
        moveTaskToBack(true);
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            // The "data" extra carries the push JSON string. A null intent or a missing extra does
            // nothing.
            String alertMsg = intent.getStringExtra("data");
            handlePushMessage(alertMsg);
        }
    }

    private void initControllers(Bundle save) {
        // pageController must exist before the tab controller, so that it can be set as the tab
        // change listener. The status bar height from getRequestCode is handed to it.
        pageController = DrawerHeaderController.getInstance(this, getRequestCode());
        tabController = new MainTabController();
        tabController.setOnTabChangeListener(pageController);
        tabController.attach(this);
        MainPlayController.getInstance(this).connect();
        downloadHandler = new DownloadHandler();
        FavDataMgr.instance().AddDownHandler(downloadHandler);
    }

    public void setNightOverlayVisible(boolean visible) {
        final View view = this.findViewById(R.id.night_model);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void applyNightMode(boolean curMode) {
        final LinearLayout nightModel = (LinearLayout) this.findViewById(R.id.night_model);
        if (curMode) {//night model
            // The current system brightness is used as the overlay alpha, lowered by 60 when it is
            // at least 60: 200 gives 140, while 40 stays 40. The unlowered value is kept in
            // savedBrightness.
            int currentBrightness = getScreenBrightness(this);
            //创建夜间模式的半透明背景图
            savedBrightness = currentBrightness;
            //如果当前屏幕亮度大于等于60，则降低60，否则不变
            if (currentBrightness >= 60) {
                currentBrightness -= 60;
            }
            this.findViewById(R.id.night_model).setVisibility(View.VISIBLE);
            nightModel.getBackground().setAlpha(currentBrightness);
            ModeManager.getInstance().nightMode(true);
        } else {//day model
            this.findViewById(R.id.night_model).setVisibility(View.GONE);
            ModeManager.getInstance().nightMode(false);
        }
    }

    // maps the push "Type" value to a tab index
    private int toTabType(int argType) {
        // Types 3 and 4 swap indexes, and 0 and 2 map to themselves. Anything else lands on tab 1,
        // including 1 itself and the -1 default for a missing Type.
        switch (argType) {
            case 0:
                return 0;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 3;
            default:
                return 1;
        }
    }

    public void showTab(int argType) {
        tabController.setCurrentTab(toTabType(argType));
    }

    /**
     * Declared final, so subclasses cannot override this setup sequence.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.Instance = this;
        AppConfig.init(this);
        UmengInit.initSession(this);
        setContentView(R.layout.activity_main);
        Root_View = findViewById(R.id.root_view);

        initControllers(savedInstanceState);
        StorageUtils.init(getApplicationContext(), 11);
        createDesktopShortcut();


        // The launching intent is held for onStart rather than handled here.
        launchIntent = getIntent();
        try {
            // Registration failures are swallowed so the rest of startup is not interrupted. If
            // registration fails, the event handlers below receive nothing.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 为菜单项的每一项添加条目
        super.onCreateOptionsMenu(menu);
        MenuItem item;
        // Only three items are added: settings, the night/day toggle whose label reflects the
        // stored "sp_night_model" flag, and exit.
        item = menu.add(0, MENU_SETTINGS, 0, R.string.opt_menu_settings);
        item.setIcon(R.drawable.opt_menu_settings);
        if (PrefsUtils.getBoolean("sp_night_model", false)) {
            item = menu.add(0, MENU_NIGHT_MODE, 0, R.string.opt_menu_daymode);
            item.setIcon(R.drawable.opt_menu_daymode);
        } else {
            item = menu.add(0, MENU_NIGHT_MODE, 0, R.string.opt_menu_nightmode);
            item.setIcon(R.drawable.opt_menu_nightmode);
        }
        item = menu.add(0, MENU_EXIT, 0, R.string.opt_menu_exit);
        item.setIcon(R.drawable.opt_menu_exit);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
        DrawerHeaderController.logout();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the system volume UI. Search is consumed
        // with no action, and back is delegated to the drawer controller. Every handled key
        // returns true, and an exception falls back to the default handling.
        try {
            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_SEARCH:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    pageController.handleBackPress();
                    return true;
            }
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * EventBus picks the overload by event type. This one builds the fragment by class name with
     * the carried arguments and shows it tagged with that class name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(FragmentArgs.FragmentBundle bundle) {
        Class<? extends Fragment> cls = bundle.getFragmentClass();
        Bundle args = bundle.getBundle();
        Fragment fragment = Fragment.instantiate(App.getInstance(), cls.getName(), args);
        FragmentNavigator.showMainFragment(fragment, cls.getName());
    }

    /**
     * 保存新的 Intent，在 onStart 中处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces any unprocessed intent; onStart handles it next.
        launchIntent = intent;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_NIGHT_MODE:
                // The new mode is the opposite of the stored flag, not of the overlay's current
                // visibility.
                applyNightMode(!PrefsUtils.getBoolean("sp_night_model", false));
                break;
            case MENU_ITEM_TWO:
                break;
            case MENU_SETTINGS:
                if (pageController != null) {
                    pageController.showViewMenu();
                }
                break;
            case MENU_EXIT:
                DrawerHeaderController.logout();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Main");
        MobclickAgent.onPause(this);
    }

    /**
     * Prepare the Screen's standard option menu to be displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false while the common dialog is showing keeps the menu from appearing.
        // Otherwise the night item's title and icon are refreshed from the stored flag.
        if (!pageController.isCommonDialogShowing()) {
            MenuItem item = menu.findItem(MENU_NIGHT_MODE);
            if (PrefsUtils.getBoolean("sp_night_model", false)) {
                item.setTitle(R.string.opt_menu_daymode);
                item.setIcon(R.drawable.opt_menu_daymode);
            } else {
                item.setTitle(R.string.opt_menu_nightmode);
                item.setIcon(R.drawable.opt_menu_nightmode);
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume reconnects the player that initControllers connected, and restarts the
        // "Main" page timing that onPause ends.
        MainPlayController.getInstance(this).reconnect();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Main");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing launchIntent after handling stops the same push from being replayed on the next
        // start.
        handleIntent(launchIntent);
        launchIntent = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(EmptyMarkers.ToggleDrawerEvent toggleEvent) {
        pageController.toggleDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(EmptyMarkers.CloseDrawerEvent closeEvent) {
        pageController.closeDrawerWithCallback(null);
    }

    /**
     * Enables the base class status bar styling on API 23 and later, where
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
     */
    @Override
    protected int getMinSdkVersion() {
        return Build.VERSION_CODES.M;
    }

    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbackArray;
    public final static int FILECHOOSER_RESULTCODE = 102;
}
