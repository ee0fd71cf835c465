/*
 * Robolectric tests that drive the app from its main activity against an HTTP content server. Each
 * test resets static and stored state, creates PlayService and binds it, and points the app at a
 * server. It then taps rows, drawer switches and dialog buttons, running the looper until the
 * effect shows. Every MediaPlayer data source is recorded in played, so a test can prove which
 * file was opened. Every MainActivity a helper starts is kept in mains, so tearDown can unregister
 * each one from EventBus before the service is destroyed and the earlier host is restored.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melnodex.child.story.TestHost.bindPlayService;
import static com.melnodex.child.story.TestHost.clickMainTab;
import static com.melnodex.child.story.TestHost.idle;
import static com.melnodex.child.story.TestHost.mainPage;
import static com.melnodex.child.story.TestHost.pointAt;
import static com.melnodex.child.story.TestHost.resetStatics;
import static com.melnodex.child.story.TestHost.restartFavourites;
import static com.melnodex.child.story.TestHost.restartHistory;
import static com.melnodex.child.story.TestHost.tapDrawerRow;
import static com.melnodex.child.story.TestHost.useContentServer;
import static com.melnodex.child.story.TestHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.storage.FilePaths;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.FavListFragment;
import com.melnodex.child.story.ui.frg.FavoriteFragment;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.CommonDialog;
import com.melnodex.ui.widget.duodialog.DialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.channel.ChannelManager;
import app.util.PrefsUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubs.server.ContentServer;

/**
 * Jobs 11-14 from the app's start: downloads from a list row, recent plays and the continue-play
 * banner, the settings page and drawer switches, logs and the install channel. The test is the
 * host: it registers PlayService's binder, gives MediaPlayer its media info and runs the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The Robolectric application; the channel test reads its package name and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every data source MediaPlayer was given, in order; synchronized because the media info
     * provider adds to it while the test reads it.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
    /**
     * Holds every MainActivity started, including ones that startMain later replaced as main.
     */
    private final List<MainActivity> mains = new ArrayList<>();
    private ServiceController<PlayService> service;
    /**
     * Set by startService; its isPlaying is the wait condition for every play.
     */
    private PlayService.PlayServiceBinder binder;
    private MainActivity main;
    /**
     * The host that was in use before setUp, restored in tearDown.
     */
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        // Statics and the stored favourites and history are reset before the service is created in
        // startService.
        resetStatics();
        restartFavourites();
        restartHistory();
        // Each source reports a 20000 ms length with no preparation delay, so a play is still
        // running when a test checks it and lasts past the 5 seconds the play log needs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(20000, 0);
        });
        startService();
        NetworkStateUtil.checkConnected();
        savedHost = useContentServer();
    }

    @After
    public void tearDown() throws Exception {
        for (MainActivity m : mains) {
            if (EventBus.getDefault().isRegistered(m)) {
                EventBus.getDefault().unregister(m);
            }
        }
        // setUp builds a new service for the next test.
        service.destroy();
        NetworkStateUtil.setOverride(false);
        pointAt(savedHost);
        // Drops the media info provider installed in setUp.
        ShadowMediaPlayer.resetStaticState();
        restartHistory();
    }

    // ---------------------------------------------------------------- 11 downloads

    @Test
    public void downloadButtonQueuesShowsProgressAndTheLocalFilePlays() throws Exception {
        // 3000 bytes, equal to the row's filesize, which the local-file check below compares
        // against.
        byte[] audio = new byte[3000];
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the audio file and the getlist request are answered; any other request gets
                // 404.
                if (request.getPath().startsWith("/audio/")) {
                    return new MockResponse().setBody(new Buffer().write(audio));
                }
                if (!"getlist".equals(request.getRequestUrl().queryParameter("type"))) {
                    return new MockResponse().setResponseCode(404);
                }
                // One page (hasmore 0) with one story whose downurl points back at this same
                // server.
                return new MockResponse().setBody("{\"list\":[{\"curpage\":0,\"hasmore\":0,\"total\":1},"
                        + "{\"id\":111,\"method\":4,\"name\":\"三只小猪\",\"filesize\":3000,\"downurl\":\""
                        + mock.url("/audio/111.mp3") + "\"}]}");
            }
        });
        mock.start();
        try {
            // The server URL's trailing slash is dropped before the app uses it as its host.
            pointAt(mock.url("/").toString().replaceAll("/$", ""));
            ListView rows = openAudioTab();
            // The first data row's child index while the list is at its top, just past the header
            // views.
            int first = rows.getHeaderViewsCount();
            rows.getChildAt(first).findViewById(R.id.download_btn).performClick();
            idle();
            // Queued: the row shows its progress until the download worker has fetched the file.
            TextView progress = rows.getChildAt(first).findViewById(R.id.item_dl_progress);
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals("1%", progress.getText().toString());
            CommonBean song = (CommonBean) rows.getAdapter().getItem(first);
            // The local name joins id and size as 111-3000, under the directory for the bean's
            // type.
            File local = new File(FilePaths.getDownloadFile("111-3000", FavDataMgr.instance().getBeanType(song)));
            // The download counts as done only when progress reaches 100 and all 3000 bytes are on
            // disk.
            waitUntil(20000, 50, () -> song.mDlProgress == 100 && local.length() == 3000);
            assertEquals(1, song.mDownload);
            assertEquals(View.GONE, rows.getChildAt(first).findViewById(R.id.item_dl_progress).getVisibility());

            // Tapped now, the story plays from the local file: the server was asked for it once.
            rows.performItemClick(rows.getChildAt(first), first, 0);
            waitUntil(10000, 50, () -> binder.isPlaying());
            // The player was given the local path, not the server URL.
            assertTrue(played.contains(DataSource.toDataSource(local.getAbsolutePath())));
            int fetches = 0;
            // takeRequest drains the recorded requests one by one; only paths under /audio/ are
            // counted, so list requests do not count.
            for (int i = mock.getRequestCount(); i > 0; i--) {
                RecordedRequest r = mock.takeRequest();
                fetches += r.getPath().startsWith("/audio/") ? 1 : 0;
            }
            assertEquals(1, fetches);
        } finally {
            // In finally, so the server shuts down even when an assertion fails.
            mock.shutdown();
        }
    }

    // ---------------------------------------------------------------- 12 recent plays, history

    @Test
    public void aPlayIsListedInRecentsAndOffersToContinueAtTheNextStart() throws Exception {
        playFirstStory();
        clickMainTab(main, 2);
        ListView mine = main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.chapter_lv);
        assertEquals("最近收听:三只小猪", ((TextView) mine.getChildAt(0).findViewById(R.id.item_subtitle)).getText().toString());
        // The first row shows whole below the main header.
        int[] row = new int[2];
        int[] header = new int[2];
        mine.getChildAt(0).getLocationInWindow(row);
        main.findViewById(R.id.app_header).getLocationInWindow(header);
        assertTrue(row[1] >= header[1] + main.findViewById(R.id.app_header).getHeight());
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        idle();
        FavListFragment recent = (FavListFragment) mainPage(main);
        ListView recentRows = recent.getView().findViewById(R.id.content_lv);
        assertEquals("三只小猪", ((CommonBean) recentRows.getAdapter().getItem(recentRows.getHeaderViewsCount())).mName);

        // The next start (a new process: history not yet read) offers to continue.
        File saved = new File(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), "lastPlaylist_0");
        // Waits until the last playlist file is written, so the restart has something to read.
        waitUntil(5000, 50, () -> saved.length() > 0);
        // These steps, in this order, act as a new process: history dropped, service destroyed,
        // statics cleared, then a fresh service and main activity.
        restartHistory();
        service.destroy();
        resetStatics();
        startService();
        startMain();
        clickMainTab(main, 1);
        TextView tips = main.findViewById(R.id.tips_continue_play);
        assertEquals("继续收听  三只小猪", tips.getText().toString());
        View panel = tips;
        // Climbs from the tip text to the ancestor whose parent is header_layout, which is the
        // view that takes the click.
        while (((View) panel.getParent()).getId() != R.id.header_layout) {
            panel = (View) panel.getParent();
        }
        panel.performClick();
        waitUntil(10000, 50, () -> binder.isPlaying());
        assertEquals("三只小猪", PlayState.getCurrentChapter().mName);
        assertTrue(mainPage(main) instanceof FavoriteFragment);
    }

    // ---------------------------------------------------------------- 13 settings

    @Test
    public void settingsPageShowsAboutAndClearsTheCache() throws Exception {
        startMain();
        tapDrawerRow(main, R.id.btn_go_setting);
        assertTrue(mainPage(main) instanceof MenuFragment);
        mainPage(main).getView().findViewById(R.id.menu_about).performClick();
        idle();
        assertTrue(mainPage(main) instanceof AboutFragment);
        assertEquals("宝宝故事(1260_web)",
                ((TextView) mainPage(main).getView().findViewById(R.id.about_app_name)).getText().toString());
        // Back to the settings page so the clear-cache entry can be tapped.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();

        // 1048576 bytes (1 MiB), so the freed size in the toast is at least 1.00M.
        File cached = new File(DirMgr.getDirectory(DirMgr.KWDIR_CACHE), "tmp_999-1048576.");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1048576]);
        }
        mainPage(main).getView().findViewById(R.id.menu_clear_cache).performClick();
        // The same id as the app's dialog, so this returns the dialog the clear-cache tap showed
        // instead of making a new one.
        CommonDialog dialog = DialogBuilder.get(main, R.id.common_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        withText(dialog, "确定").performClick();
        idle();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(cached.exists());
        String toast = ShadowToast.getTextOfLatestToast();
        // For example, 已清除1个文件,为您清理1.00M空间 matches: a file count of 1 or more and a size with two
        // decimals.
        assertTrue(toast, toast.matches("已清除[1-9]\\d*个文件,为您清理\\d+\\.\\d\\dM空间"));
        // Extracts the number before M; in that example, 1.00.
        assertTrue(toast, Double.parseDouble(toast.replaceAll(".*清理([\\d.]+)M.*", "$1")) >= 1.0);
    }

    @Test
    public void drawerSwitchesForWifiOnlyAndWelcomeSoundTakeEffect() {
        startMain();
        ToggleButton wifiOnly = main.findViewById(R.id.wifi_only_tbtn);
        ToggleButton welcome = main.findViewById(R.id.welcome_sound_tbtn);
        assertFalse(wifiOnly.isChecked());
        assertTrue(welcome.isChecked());
        // Connected at the start, with wifi-only off.
        assertTrue(NetworkStateUtil.isConnected());

        tapDrawerRow(main, R.id.btn_wifi_only);
        assertTrue(wifiOnly.isChecked());
        // The host's network is mobile data: with wifi only, the app counts as offline.
        assertFalse(NetworkStateUtil.isConnected());
        // A second tap turns wifi-only off again, and the app counts as connected again.
        tapDrawerRow(main, R.id.btn_wifi_only);
        assertTrue(NetworkStateUtil.isConnected());

        tapDrawerRow(main, R.id.btn_welcome_sound);
        assertFalse(welcome.isChecked());
        // Each read passes the opposite of the expected value as its default, so a missing key
        // would fail the check.
        assertFalse(PrefsUtils.getBoolean("key_welcome_sound", true));
        tapDrawerRow(main, R.id.btn_welcome_sound);
        assertTrue(PrefsUtils.getBoolean("key_welcome_sound", false));
    }

    // ---------------------------------------------------------------- 14 logs, channel

    @Test
    public void consentFindsTheInstallChannelAndAPlayIsLogged() throws Exception {
        // External storage is marked as mounted before the channel file is prepared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The flow file that ChannelManager leaves for an app it sends the user to (as
        // NativeInteraction.OpenMarket does), in the cache of an app that pkglist.txt names.
        ChannelManager.getInstance().prepareChannel(app, app.getPackageName());
        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        // Taps agree in the consent dialog; the assertion then expects the channel source saved
        // under channelFrom.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        assertEquals(app.getPackageName(), app.getSharedPreferences("channelFrom", 0).getString("channelFrom", ""));
        // 1.5 s of looper time lets the splash start MainActivity, whose intent is used to build
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        mains.add(main);
        idle();

        // Clears earlier requests so that playLog finds only this play's log.
        ContentServer.clearRequests();
        playFirstStory();
        // Past 5 seconds of playing, the play is logged (the progress timer runs on real time).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(5000, 50, () -> playLog() != null);
        assertEquals("111", playLog().params.get("rid"));
        assertEquals("6", playLog().params.get("pid"));
        assertEquals("1260", playLog().params.get("ver"));
    }

    /**
     * Returns the first recorded request whose type is playlog, or null; the wait above polls it.
     */
    private static ContentServer.Recorded playLog() {
        for (ContentServer.Recorded r : ContentServer.logs()) {
            if ("playlog".equals(r.params.get("type"))) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private void playFirstStory() {
        ListView rows = openAudioTab();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        waitUntil(10000, 50, () -> binder.isPlaying());
        assertEquals("三只小猪", PlayState.getCurrentChapter().mName);
    }

    private ListView openAudioTab() {
        // Starts the main activity lazily, so a test that already started one reuses it.
        if (main == null) {
            startMain();
        }
        return TestHost.openAudioTab(main);
    }

    private void startMain() {
        // main is replaced, and the previous one stays in mains for tearDown.
        mains.add(main = TestHost.startMain());
    }

    private void startService() {
        // Only created, not started; bindPlayService returns the binder the tests wait on.
        service = Robolectric.buildService(PlayService.class).create();
        binder = bindPlayService(service);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null; used to
     * find a dialog button by its label.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
