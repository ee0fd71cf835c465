package com.melnodex.child.story;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.database.StoryDao;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.drawer.SleepTimer;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.popup.ClickThrottle;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.popup.GradePopup;
import com.melnodex.child.story.popup.PlayModeWindow;
import com.melnodex.child.story.request.RetrofitHolder;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.view.popup.QuitDialog;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

/**
 * The host's part that the tests share: the content server stand-in behind the app's host setting,
 * PlayService's binder for bindService, the app's static state as a new process has it, and the
 * main looper stepped (and frames drawn) while background threads finish.
 */
public final class TestHost {
    private TestHost() {
    }

    /** Points the app's host setting (and the Retrofit built on it) at host; returns the host it had. */
    public static String pointAt(String host) {
        String had = UrlBuilder.BASE_HOST;
        UrlBuilder.BASE_HOST = host;
        RetrofitHolder.reset();
        return had;
    }

    /** Points the app at the content server stand-in on this machine, its request log empty. */
    public static String useContentServer() throws IOException {
        String had = pointAt(ContentServer.start());
        ContentServer.clearRequests();
        return had;
    }

    /** bindService hands the service's real binder (Robolectric's default is null). */
    public static PlayService.PlayServiceBinder bindPlayService(ServiceController<PlayService> service) {
        Application app = RuntimeEnvironment.getApplication();
        PlayService.PlayServiceBinder binder = (PlayService.PlayServiceBinder) service.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), binder);
        return binder;
    }

    public static void bindPlayService() {
        bindPlayService(Robolectric.buildService(PlayService.class).create());
    }

    /** The app's singletons, splash flag, tap throttle times, play state and fragment back stack as a new process has them. */
    public static void resetStatics() throws Exception {
        setStatic(SplashWithAdActivity.class, "launched", false);
        setStatic(ClickThrottle.class, "lastClickTimes", new Hashtable<>());
        resetPlayState();
        setStatic(DrawerHeaderController.class, "instance", null);
        setStatic(DrawerHeaderController.class, "activity", null);
        setStatic(QuitDialog.class, "instance", null);
        setStatic(GradePopup.class, "instance", null);
        MainActivity.Instance = null;
        ((Stack<?>) field(FragmentNavigator.class, "backStack").get(null)).clear();
    }

    /** The player controller, play state, play mode and sleep timer as a new process has them. */
    public static void resetPlayState() throws Exception {
        setStatic(MainPlayController.class, "instance", null);
        setStatic(SleepTimer.class, "instance", null);
        setStatic(PlayModeWindow.class, "instance", null);
        PlayState.reset();
        PlayState.mPlayMode = 0;
        PlayState.mPlaying = false;
        AppConfig.SLEEP_MODE = -1;
        AppConfig.SLEEP_COUNT = -1;
    }

    /** Drops the favourites manager and the DAO, whose database belongs to the previous test's app. */
    public static void restartFavourites() throws Exception {
        setStatic(FavDataMgr.class, "mController", null);
        if (field(StoryDao.class, "helper").get(null) != null) {
            StoryDao.getInstance().closeDatabase();
        }
        setStatic(StoryDao.class, "instance", null);
        setStatic(StoryDao.class, "helper", null);
    }

    /** A new process as far as the play history goes: nothing held, load() not yet used. */
    public static void restartHistory() throws Exception {
        field(HistoryDataMgr.class, "mCurPlaylist").set(HistoryDataMgr.Ins, null);
        field(HistoryDataMgr.class, "mLoadOnce").set(HistoryDataMgr.Ins, false);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The path or address a MediaPlayer was given. */
    public static String source(DataSource ds) {
        try {
            return (String) field(DataSource.class, "dataSource").get(ds);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Steps the main looper's clock by stepMs (background threads get a moment in between) until done holds. */
    public static void waitUntil(long timeoutMs, long stepMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        return main;
    }

    public static void clickMainTab(Activity main, int index) {
        ((LinearLayout) main.findViewById(R.id.main_tab_panel)).getChildAt(index).performClick();
        idle();
    }

    /** Opens the listen tab; its first sub-tab's list once it shows rows. */
    public static PullAndLoadListView openAudioTab(FragmentActivity main) {
        clickMainTab(main, 1);
        PullAndLoadListView list = main.getSupportFragmentManager().findFragmentByTag("宝宝听").getView()
                .findViewById(R.id.viewPager).findViewById(R.id.content_lv);
        waitUntil(5000, 50, () -> dataRows(list) > 0);
        return list;
    }

    /** The rows of a list without its headers and footers. */
    public static int dataRows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The page shown over the tabs. */
    public static Fragment mainPage(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    /** Taps a row of the right drawer (its page opens once the drawer has closed). */
    public static void tapDrawerRow(Activity main, int id) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        draw(main);
        main.findViewById(id).performClick();
        draw(main);
    }

    /** Runs the main looper and draws frames for half a second, as a screen would. */
    public static void draw(Activity main) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }
}
