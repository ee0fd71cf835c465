package com.melnodex.child.story.ui.frg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.drawer.SleepTimer;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.request.RetrofitHolder;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.PrefsUtils;
import stubs.server.ContentServer;

/**
 * Search, the right-drawer menu, the settings pages and feedback, driven through MainActivity
 * against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMenuPagesTest {
    private MainActivity act;
    private int sleepMode;

    @Before
    public void setUp() throws Exception {
        UrlBuilder.BASE_HOST = ContentServer.start();
        RetrofitHolder.reset();
        ContentServer.clearRequests();
        sleepMode = AppConfig.SLEEP_MODE;
    }

    @After
    public void tearDown() {
        SleepTimer.getInstance().cancelPendingSleep();
        AppConfig.SLEEP_MODE = sleepMode;
        MainActivity.Instance = null;
    }

    /** The host's part: PlayService's binder for bindService, the network state the splash reads. */
    private void startMain() {
        Application app = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(new Intent(app, PlayService.class)));
        NetworkStateUtil.checkConnected();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Runs the main looper and draws frames for half a second, as a screen would. */
    private void idle() {
        View decor = act.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment mainPage() {
        return act.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    /** Taps a row of the right drawer, which runs once the drawer has closed. */
    private void tapDrawerRow(int id) {
        ((DrawerLayout) act.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        idle();
        act.findViewById(id).performClick();
        idle();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof CommonBean) {
                out.add(((CommonBean) o).mName);
            }
        }
        return out;
    }

    @Test
    public void keywordSearchShowsServerItemsPagesOnAndKeepsHistory() throws Exception {
        PrefsUtils.putString("key_history_keyword", "");
        startMain();
        act.findViewById(R.id.search_btn).performClick();
        idle();
        SearchFragment search = (SearchFragment) mainPage();
        SearchResultFragment result = (SearchResultFragment) search.getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
        result.pageSize = 2;
        AutoCompleteTextView box = search.getView().findViewById(R.id.search_input_edit);
        box.setText("儿歌");
        search.getView().findViewById(R.id.iv_right_btn).performClick();

        ListView list = result.getView().findViewById(R.id.search_result_lv);
        waitUntil(() -> names(list).size() >= 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("小星星", names(list).get(0));
        assertEquals("两只老虎", names(list).get(1));
        // With its end in view the list asks for the second page itself.
        waitUntil(() -> names(list).size() == 4);
        assertEquals("拔萝卜", names(list).get(3));

        assertEquals("儿歌", box.getAdapter().getItem(0));
        assertEquals("儿歌", PrefsUtils.getString("key_history_keyword", ""));
    }

    @Test
    public void feedbackTextReachesServerAndEmptyTextIsRefused() throws Exception {
        startMain();
        tapDrawerRow(R.id.btn_feed_back);
        FeedbackFragment page = (FeedbackFragment) act.getSupportFragmentManager().findFragmentByTag("FeedbackFrg");
        View submit = page.getView().findViewById(R.id.tv_btn_submit);

        submit.performClick();
        idle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) page.getView().findViewById(R.id.et_fb_content)).setText("希望多一些英语儿歌");
        ((EditText) page.getView().findViewById(R.id.et_fb_contact)).setText("qq 12345");
        submit.performClick();
        idle();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> feedbackData() != null);
        assertTrue(feedbackData().contains("\"Msg\":\"希望多一些英语儿歌\""));
        assertTrue(feedbackData().contains("\"Contact\":\"qq 12345\""));
    }

    private static String feedbackData() {
        for (ContentServer.Recorded r : ContentServer.logs()) {
            if ("fb".equals(r.params.get("act"))) {
                return r.params.get("data");
            }
        }
        return null;
    }

    @Test
    public void nightSwitchShowsSavedModeAndSwitchesOverlay() {
        PrefsUtils.putBoolean("sp_night_model", true);
        startMain();
        ToggleButton night = act.findViewById(R.id.night_mode_tbtn);
        View overlay = act.findViewById(R.id.night_model);
        assertTrue(night.isChecked());

        View row = act.findViewById(R.id.btn_night_mode);
        row.performClick();
        assertFalse(night.isChecked());
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(PrefsUtils.getBoolean("sp_night_model", true));

        row.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(PrefsUtils.getBoolean("sp_night_model", false));
    }

    @Test
    public void choosingSleepTimeStartsTimerWhenPageCloses() {
        AppConfig.SLEEP_MODE = -1;
        startMain();
        tapDrawerRow(R.id.btn_go_setting);
        mainPage().getView().findViewById(R.id.menu_sleep_time_set).performClick();
        idle();
        assertTrue(mainPage() instanceof SleepSettingFragment);
        mainPage().getView().findViewById(R.id.menu_sleep_30min).performClick();
        assertEquals(-1, AppConfig.SLEEP_MODE);

        // The choice is applied when the page closes.
        act.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertEquals(30, AppConfig.SLEEP_MODE);
        assertEquals("儿歌故事屋将于30分钟后退出", ShadowToast.getTextOfLatestToast());
    }
}
