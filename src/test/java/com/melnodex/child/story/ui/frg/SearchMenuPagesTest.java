/*
 * Drives MainActivity under Robolectric through four user flows: keyword search with paging and
 * its result grid, the feedback form, the night-mode switch, and choosing a sleep time. Each test
 * calls startMain, presses views, and checks list adapters, toasts, shared preferences, started
 * activities and the requests ContentServer logged. Answers that arrive off the main thread are
 * polled with waitUntil. setUp calls useContentServer and saves AppConfig.SLEEP_MODE. tearDown
 * cancels the singleton timer's pending sleep, restores that mode and nulls MainActivity.Instance,
 * because all three are static and outlive a test.
 */
package com.melnodex.child.story.ui.frg;

import static com.melnodex.child.story.TestHost.bindPlayService;
import static com.melnodex.child.story.TestHost.draw;
import static com.melnodex.child.story.TestHost.mainPage;
import static com.melnodex.child.story.TestHost.tapDrawerRow;
import static com.melnodex.child.story.TestHost.useContentServer;
import static com.melnodex.child.story.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.melnodex.child.doudou.ui.activity.BookActivity;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.drawer.SleepTimer;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PrefsUtils;
import stubs.server.ContentServer;

/**
 * Search, the right-drawer menu, the settings pages and feedback, driven through MainActivity
 * against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMenuPagesTest {
    private MainActivity act;
    /**
     * AppConfig.SLEEP_MODE as it was before the test; the sleep test sets it to -1 and the app
     * then sets it to 30, so tearDown puts this value back.
     */
    private int sleepMode;

    @Before
    public void setUp() throws Exception {
        useContentServer();
        sleepMode = AppConfig.SLEEP_MODE;
    }

    @After
    public void tearDown() {
        SleepTimer.getInstance().cancelPendingSleep();
        AppConfig.SLEEP_MODE = sleepMode;
        // MainActivity.Instance is static, so nulling it keeps this test's activity from reaching
        // the next test.
        MainActivity.Instance = null;
    }

    /** The host's part: PlayService's binder for bindService, the network state the splash reads. */
    private void startMain() {
        bindPlayService();
        NetworkStateUtil.checkConnected();
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the test touches its views.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        draw(act);
    }

    /**
     * Returns mName of each adapter item that is a CommonBean, in adapter order, skipping any
     * other item. It rereads the adapter on each call, so waitUntil can poll it while pages
     * arrive.
     */
    private static List<String> names(AbsListView list) {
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
    public void keywordSearchShowsServerItemsPagesOnKeepsHistoryAndTheGridOpensItsCells() throws Exception {
        // Empties the stored history, so after one search the stored value is exactly the keyword.
        PrefsUtils.putString("key_history_keyword", "");
        startMain();
        act.findViewById(R.id.search_btn).performClick();
        draw(act);
        SearchFragment search = (SearchFragment) mainPage(act);
        SearchResultFragment result = (SearchResultFragment) search.getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Set before the click, so the server pages two rows at a time: the six matching rows come
        // over three pages, and the later pages must be requested by the list itself.
        result.pageSize = 2;
        AutoCompleteTextView box = search.getView().findViewById(R.id.search_input_edit);
        box.setText("儿歌");
        search.getView().findViewById(R.id.iv_right_btn).performClick();

        ListView list = result.getView().findViewById(R.id.search_result_lv);
        // The answer arrives asynchronously, so the test polls the adapter instead of asserting
        // right after the click.
        waitUntil(5000, 20, () -> names(list).size() >= 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("儿歌", names(list).get(0)); // lists, then songs
        assertEquals("热门儿歌", names(list).get(1));
        // With its end in view the list asks for the next pages itself.
        waitUntil(5000, 20, () -> names(list).size() == 6);
        assertEquals("小星星", names(list).get(2));
        assertEquals("拔萝卜", names(list).get(5));

        // The keyword is now the first suggestion in the box's adapter and the whole stored
        // history.
        assertEquals("儿歌", box.getAdapter().getItem(0));
        assertEquals("儿歌", PrefsUtils.getString("key_history_keyword", ""));

        // The grid above the rows: albums, picture books and videos, one row until "more". The
        // search before it is still on its way and shows nothing.
        box.setText("儿歌");
        // The first click repeats the earlier search and the second replaces it at once;
        // afterwards only the second keyword's rows and grid may show.
        search.getView().findViewById(R.id.iv_right_btn).performClick();
        box.setText("小星星");
        search.getView().findViewById(R.id.iv_right_btn).performClick();
        GridView grid = result.getView().findViewById(R.id.search_result_user_gv);
        // The server sends every grid match in one answer (five here); the fragment shows three
        // until "more" is tapped.
        waitUntil(5000, 20, () -> names(grid).size() == 3);
        // Gives a late answer from the first click time to land before the rows are checked.
        Thread.sleep(200);
        draw(act);
        assertEquals(Arrays.asList("小星星动画", "小星星找朋友", "小星星 第1集"), names(grid));
        assertEquals(Arrays.asList("小星星"), names(list));
        View more = result.getView().findViewById(R.id.add_more);
        // "more" expands the grid synchronously, so the count is checked without waiting.
        more.performClick();
        assertEquals(5, names(grid).size());
        // The server orders grid matches as albums (15), then picture books (19), then videos
        // (16). Cell 1 must start BookActivity, while cell 0 must open DetailFragment inside
        // MainActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Reads Robolectric's record of the startActivity call; the activity itself is not run.
        assertEquals(BookActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        draw(act);
        assertTrue(mainPage(act) instanceof DetailFragment);
    }

    @Test
    public void feedbackTextReachesServerAndEmptyTextIsRefused() throws Exception {
        startMain();
        tapDrawerRow(act, R.id.btn_feed_back);
        // The page is looked up by the tag it was added under.
        FeedbackFragment page = (FeedbackFragment) act.getSupportFragmentManager().findFragmentByTag("FeedbackFrg");
        View submit = page.getView().findViewById(R.id.tv_btn_submit);

        // With both fields empty, submitting must only show the prompt toast.
        submit.performClick();
        draw(act);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) page.getView().findViewById(R.id.et_fb_content)).setText("希望多一些英语儿歌");
        ((EditText) page.getView().findViewById(R.id.et_fb_contact)).setText("qq 12345");
        submit.performClick();
        draw(act);
        // The toast is checked without waiting, while the request itself is awaited in the server
        // log below.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        waitUntil(5000, 20, () -> feedbackData() != null);
        // The data parameter reaches the server URL-decoded as JSON text; contains() ignores key
        // order and any other fields.
        assertTrue(feedbackData().contains("\"Msg\":\"希望多一些英语儿歌\""));
        assertTrue(feedbackData().contains("\"Contact\":\"qq 12345\""));
    }

    /**
     * Returns the data parameter of the first logged request with act=fb, or null until one
     * arrives. logs() builds a fresh copy on each call, so the test can poll it while server
     * threads add requests.
     */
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
        // Stored before the activity starts, so the switch must come up from the saved value.
        PrefsUtils.putBoolean("sp_night_model", true);
        startMain();
        ToggleButton night = act.findViewById(R.id.night_mode_tbtn);
        View overlay = act.findViewById(R.id.night_model);
        assertTrue(night.isChecked());

        View row = act.findViewById(R.id.btn_night_mode);
        // A tap on the row, not on the toggle itself, flips the switch, hides the overlay and
        // saves false. Each check reads the preference with the opposite default, so a missing key
        // fails.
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
        // -1 lets the check after the tap show that choosing alone applies nothing.
        AppConfig.SLEEP_MODE = -1;
        startMain();
        tapDrawerRow(act, R.id.btn_go_setting);
        // The settings page's sleep row opens SleepSettingFragment as the main page.
        mainPage(act).getView().findViewById(R.id.menu_sleep_time_set).performClick();
        draw(act);
        assertTrue(mainPage(act) instanceof SleepSettingFragment);
        mainPage(act).getView().findViewById(R.id.menu_sleep_30min).performClick();
        assertEquals(-1, AppConfig.SLEEP_MODE);

        // The choice is applied when the page closes.
        act.getSupportFragmentManager().popBackStackImmediate();
        draw(act);
        // popBackStackImmediate closes the page synchronously. The chosen 30 minutes then appears
        // both in SLEEP_MODE and in the toast.
        assertEquals(30, AppConfig.SLEEP_MODE);
        assertEquals("儿歌故事屋将于30分钟后退出", ShadowToast.getTextOfLatestToast());
    }
}
