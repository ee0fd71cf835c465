package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.popup.GradePopup;
import com.melnodex.child.story.popup.PrivacyDialog;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.child.story.ui.frg.MainRightMenuFrg;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.view.popup.QuitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.PrefsUtils;

/**
 * The start (splash, privacy consent) and the main screen shell (tabs, push extra, back chain,
 * night mode), driven through the activities as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    private final List<Object> registered = new ArrayList<>();

    @Before
    public void resetStatics() throws Exception {
        // The tab pages load their content from the content server stand-in on this machine.
        TestHost.useContentServer();
        // Static state survives between tests in one sandbox; the host resets it, not the app.
        TestHost.resetStatics();
        TestHost.bindPlayService();
    }

    @After
    public void unregister() {
        for (Object o : registered) {
            if (EventBus.getDefault().isRegistered(o)) {
                EventBus.getDefault().unregister(o);
            }
        }
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeOpensMainAfterDelay() {
        // With no consent stored, the splash is expected to show the privacy dialog as soon as it
        // is set up.
        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // The two 《》 titles are links to the web pages.
        TextView content = dialog.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The second link is tapped. The test checks the intent it starts, then builds
        // WebViewActivity from that same intent to see that the page takes its title from it.
        links[1].onClick(content);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PrivacyDialog.PRIVACY_AGREEMENT_URL, web.getStringExtra("adUrl"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_fragment_title)).getText().toString());

        // Agreeing dismisses the dialog, stores consent, and counts this start as the first one
        // (key_start_app_times is 1).
        dialog.findViewById(R.id.bt_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrefsUtils.getBoolean("key_pricavy", false));
        assertEquals(1, PrefsUtils.getInt("key_start_app_times", 0));
        // Nothing has started 1400 ms after agreeing, but the main screen has by 1600 ms, so the
        // hand-off delay falls between the two. The splash also finishes itself as it hands off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the splash's own intent, so whatever the splash put into
        // it reaches MainActivity.
        MainActivity main = startMain(next);
        LinearLayout tabs = main.findViewById(R.id.main_tab_panel);
        assertEquals(3, tabs.getChildCount());
        assertEquals("宝宝看", ((TextView) tabs.getChildAt(0).findViewById(R.id.iv_tab_name)).getText().toString());
        assertEquals("宝宝听", ((TextView) tabs.getChildAt(1).findViewById(R.id.iv_tab_name)).getText().toString());
        assertEquals("我的", ((TextView) tabs.getChildAt(2).findViewById(R.id.iv_tab_name)).getText().toString());
        // Tab fragments are found by a tag equal to the tab's label; here the first tab's fragment
        // is checked.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("宝宝看"));
    }

    @Test
    public void disagreeLeavesTheApp() {
        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        // Disagreeing kills the process, which ShadowProcess records instead of ending the JVM. No
        // consent is stored, and even after 2000 ms of looper time the splash opens nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_disagree).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(PrefsUtils.getBoolean("key_pricavy", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsTheDialogAndForwardsTheLaunchExtras() {
        // Consent is already stored, as on any later start. The launch's data extra must reach
        // MainActivity unchanged after the usual delay.
        PrefsUtils.putBoolean("key_pricavy", true);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashWithAdActivity.class);
        launch.putExtra("data", "{\"Type\":2}");
        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class, launch).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"Type\":2}", next.getStringExtra("data"));
    }

    @Test
    public void launchExtraDataOpensItsTabAndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Type 2 is expected to select the 我的 tab and hide 宝宝看. The method value 30 inside Data is
        // what decides the page checked below.
        intent.putExtra("data", "{\"Type\":2,\"Data\":{\"id\":7,\"method\":30,\"name\":\"儿歌\"}}");
        MainActivity main = startMain(intent);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment mine = fm.findFragmentByTag("我的");
        assertNotNull(mine);
        assertFalse(mine.isHidden());
        assertTrue(fm.findFragmentByTag("宝宝看").isHidden());
        // Request type 30 opens the search page over the tabs.
        assertTrue(fm.findFragmentById(R.id.app_child_layout) instanceof SearchFragment);
    }

    @Test
    public void backFromTheRootShowsTheQuitDialog() {
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // At the root, onKeyDown must report the back key as handled. The dialog shows once the
        // looper runs, and getInstance returns the shared dialog that resetStatics cleared before
        // the test.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        QuitDialog quit = QuitDialog.getInstance(main);
        assertTrue(quit.isShowing());
        TextView title = quit.getContentView().findViewById(R.id.title_tv);
        assertEquals("确定要退出吗？", title.getText().toString());
        // A second back closes it again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(quit.isShowing());
    }

    @Test
    public void settingsEventOpensTheRightDrawerAndBackClosesItFirst() {
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The drawer is opened by posting an EventBus event, not by a tap, so MainActivity must
        // already be subscribed once setup and idling are done.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_right_menu) instanceof MainRightMenuFrg);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The Mine tab's settings footer posts this event.
        EventBus.getDefault().post(new EmptyMarkers.ToggleDrawerEvent());
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // With the drawer open, back must close the drawer and must not show the quit dialog.
        // settle runs the closing slide before the checks.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(QuitDialog.getInstance(main).isShowing());
    }

    @Test
    public void gradeChooserSetsAgeAndSexAndAnnouncesTheChange() {
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The listener is also added to registered, so the @After method removes it from EventBus
        // even if an assertion fails first.
        GradeListener listener = new GradeListener();
        EventBus.getDefault().register(listener);
        registered.add(listener);
        // Tapping the age label opens the shared GradePopup. The stored values, the label and the
        // event count are checked only after dismiss.
        main.findViewById(R.id.tv_grade_age).performClick();
        View content = GradePopup.getInstance().getContentView();
        ((RadioButton) content.findViewById(R.id.radioFemale)).setChecked(true);
        ((RadioButton) content.findViewById(R.id.radio_3_5)).setChecked(true);
        GradePopup.getInstance().dismiss();
        // Female with 3-5 must store grade 3 and sex 0, relabel tv_grade_age as 3-5岁, and post
        // exactly one EmptyMarkerC.
        assertEquals(3, PrefsUtils.getInt("global_grade", -1));
        assertEquals(0, PrefsUtils.getInt("global_sex", -1));
        assertEquals("3-5岁", ((TextView) main.findViewById(R.id.tv_grade_age)).getText().toString());
        assertEquals(1, listener.changes);
        // Opening and closing again without a new choice announces nothing.
        main.findViewById(R.id.tv_grade_age).performClick();
        GradePopup.getInstance().dismiss();
        assertEquals(1, listener.changes);
    }

    @Test
    public void nightModeMenuShowsAndHidesTheOverlay() {
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The overlay starts GONE. The options item with id Menu.FIRST switches the overlay and
        // the sp_night_model pref together.
        View overlay = main.findViewById(R.id.night_model);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(shadowOf(main).clickMenuItem(Menu.FIRST));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(PrefsUtils.getBoolean("sp_night_model", false));
        // A popup closing (the age/sex chooser) leaves the night overlay on.
        main.findViewById(R.id.iv_grade_sex).performClick();
        assertTrue(GradePopup.getInstance().isShowing());
        GradePopup.getInstance().dismiss();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A second click of the same item turns both off again. Reading the pref with a default of
        // true proves that false was actually stored.
        assertTrue(shadowOf(main).clickMenuItem(Menu.FIRST));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(PrefsUtils.getBoolean("sp_night_model", true));
    }

    private MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        registered.add(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Counts each EmptyMarkerC posted while the listener is registered.
     */
    public static class GradeListener {
        int changes;

        @Subscribe
        public void onGradeChanged(EmptyMarkers.EmptyMarkerC e) {
            changes++;
        }
    }

    /** The host draws no frames: run the drawer's slide the way frames would. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms cover 800 ms of looper time, with one computeScroll call per step.
        // Both the open and the close checks rely on the slide finishing within that time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
