/*
 * Checks the app's audio path end to end against a MockWebServer whose dispatcher serves
 * zero-filled audio bodies, a lyric address and a small LRC file. setUp must run in order: it
 * clears the play singletons, points the host setting at the server, builds a bare
 * FragmentActivity, creates PlayService, registers its binder, connects MainPlayController and
 * then attaches a PlayControlFragment-driven play bar as a listener. Most tests start chapters
 * through PlayLauncher, then step the main looper's virtual clock past chapter ends and check the
 * binder, PlayState and the bar's title. tearDown undoes the shared static state: service, network
 * registration, host setting and ShadowMediaPlayer.
 */
package com.melnodex.child.story.media;

import static com.melnodex.child.story.TestHost.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.drawer.PlayControlFragment;
import com.melnodex.child.story.drawer.SleepSetsController;
import com.melnodex.child.story.drawer.SleepTimerMenu;
import com.melnodex.child.story.lyric.Lyric;
import com.melnodex.child.story.lyric.LyricModel;
import com.melnodex.child.story.lyric.LyricsManagerImpl;
import com.melnodex.child.story.popup.PlayModeWindow;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.util.NetworkStateUtil;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Audio jobs: a story tapped in a list (or launched through PlayLauncher) is downloaded and played
 * by PlayService and the play bar follows it; next/previous, the playlist dialog, play modes,
 * pause/resume, the episode count and the sleep timer, lyrics. The test is the host: it registers
 * the service binder, gives MediaPlayer its media info and ends a service that was asked to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /**
     * Length of each zero-filled /audio/ body and also each chapter's mFileSize, so the declared
     * size equals the bytes served.
     */
    private static final int AUDIO_LEN = 3000;
    /**
     * Duration every MediaPlayer reports; stepping the clock by DURATION_MS + 100 carries a
     * chapter past its end.
     */
    private static final int DURATION_MS = 20000;

    /**
     * Also read inside the dispatcher, which builds the lyric file's address from it.
     */
    private MockWebServer server;
    private FragmentActivity activity;
    private ServiceController<PlayService> serviceController;
    private PlayService.PlayServiceBinder binder;
    private View playBar;
    /**
     * Host setting from before setUp, put back in tearDown.
     */
    private String savedHost;
    /**
     * Set by a test that destroys the service itself, so tearDown does not destroy it a second
     * time.
     */
    private boolean destroyed;

    @Before
    public void setUp() throws Exception {
        // Clears the controller, sleep timer, play-mode window and play state left by an earlier
        // test before any getInstance call below.
        TestHost.resetPlayState();
        // Each data source reports DURATION_MS length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));

        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path includes the query string, so the contains check below matches a query
                // parameter as well.
                String path = request.getPath();
                if (path.startsWith("/audio/")) {
                    return new MockResponse().setBody(new Buffer().write(new byte[AUDIO_LEN]));
                }
                if (path.contains("type=lyric")) {
                    // The lyric lookup answers with the address of the LRC file, which the app
                    // fetches next and which lands in the /lrc/ branch.
                    return new MockResponse().setBody(server.url("/lrc/1.lrc").toString());
                }
                if (path.startsWith("/lrc/")) {
                    // Lines start at 1 s, 4 s and 8 s; the lyric test relies on these times for
                    // indexes 1 and 2.
                    return new MockResponse().setBody("[ti:小星星]\n[00:01.00]一闪一闪亮晶晶\n[00:04.00]满天都是小星星\n[00:08.00]挂在天上放光明\n");
                }
                // Anything not matched above gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        savedHost = TestHost.pointAt(server.url("").toString().replaceAll("/$", ""));

        // Undone in tearDown.
        NetworkStateUtil.register();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        serviceController = Robolectric.buildService(PlayService.class).create();
        // The same binder bindService now hands out, kept so tests can query the service directly.
        binder = TestHost.bindPlayService(serviceController);
        MainPlayController.getInstance(activity).connect();
        // Runs the queued main-looper work, such as the service connection callback, before the
        // bar is attached.
        idle();

        // Inflated without a parent; PlayControlFragment only binds and updates its views, and
        // registering it as a listener makes it follow the controller.
        playBar = LayoutInflater.from(activity).inflate(R.layout.base_title_play_bar, null);
        PlayControlFragment bar = new PlayControlFragment(activity);
        bar.bindViews(playBar);
        MainPlayController.getInstance(activity).addListener(bar);
    }

    @After
    public void tearDown() throws Exception {
        if (!destroyed) {
            // Skipped when a test has already destroyed the service.
            serviceController.destroy();
        }
        NetworkStateUtil.unregister();
        TestHost.pointAt(savedHost);
        server.shutdown();
        // Also drops the media info providers set in setUp and in the sleep timer test.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Runs only tasks already due and never moves the clock, unlike TestHost.idle, which advances
     * it 50 ms.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Steps of 0 keep virtual time still, so only the real 10 ms pauses inside waitUntil let
     * download threads progress; the last idle runs what they posted.
     */
    private void waitFor(BooleanSupplier condition) {
        idle();
        TestHost.waitUntil(10000, 0, condition);
        idle();
    }

    /**
     * For n = 3 this yields ids 100 to 102 named 故事0 to 故事2, each pointing at /audio/<id>.mp3 on
     * the server.
     */
    private DuoList<CommonBean> chapters(int n) {
        DuoList<CommonBean> list = new DuoList<>();
        for (int i = 0; i < n; i++) {
            CommonBean bean = new CommonBean();
            bean.mRid = 100 + i;
            bean.mName = "故事" + i;
            bean.mFileSize = AUDIO_LEN;
            bean.mUrl = server.url("/audio/" + bean.mRid + ".mp3").toString();
            list.add(bean);
        }
        return list;
    }

    /**
     * The parent item passed to playChapter alongside the chapter list.
     */
    private CommonBean book() {
        CommonBean book = new CommonBean();
        book.mRid = 7;
        book.mName = "睡前故事";
        book.mRequestType = 1;
        return book;
    }

    private void startPlaying(int chapterCount, int index) throws Exception {
        PlayLauncher.getInstance(activity).playChapter(chapters(chapterCount), book(), index);
        // Returns only once the requested index is really playing, not merely queued.
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == index);
    }

    private String title() {
        return ((TextView) playBar.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void tappingAStoryInTheListenTabPlaysIt() throws Exception {
        TestHost.useContentServer();
        setStatic(DrawerHeaderController.class, "instance", null);
        setStatic(DrawerHeaderController.class, "activity", null);
        MainActivity.Instance = null;
        MainActivity main = TestHost.startMain();
        try {
            ListView rows = TestHost.openAudioTab(main);
            View page = main.getSupportFragmentManager().findFragmentByTag("宝宝听").getView();
            int first = rows.getHeaderViewsCount();
            // Index first skips the header views, so this taps the first data row.
            rows.performItemClick(rows.getChildAt(first), first, 0);
            waitFor(() -> binder.isPlaying());
            assertEquals("三只小猪", PlayState.getCurrentChapter().mName);
            assertEquals("三只小猪", ((TextView) page.findViewById(R.id.item_title)).getText().toString());
            // After two seconds of looper time the value from getPlayState must be at least 2000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(binder.getPlayState() >= 2000);
            assertEquals(DURATION_MS, binder.getDuration());
            assertTrue(binder.getBufferLength() > 0);
        } finally {
            // Unregisters the activity from the default EventBus even when an assertion fails.
            EventBus.getDefault().unregister(main);
        }
    }

    @Test
    public void nextPreviousPlaylistAndPlayModesPickTheRightItem() throws Exception {
        // With three chapters at the last index, next wraps to index 0 in the default mode of 0.
        startPlaying(3, 2);
        playBar.findViewById(R.id.play_next_btn).performClick();
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 0);
        assertEquals("故事0", title());
        MainPlayController.getInstance(activity).prev();
        idle();
        // Only idle here, because prev at index 0 leaves playback unchanged.
        assertEquals("at the first item prev stays", 0, PlayState.mIndex);

        playBar.findViewById(R.id.play_list).performClick();
        idle();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.data_view);
        // Row 2 of the playlist dialog selects the third chapter.
        shadowOf(rows).performItemClick(2);
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 2);

        // loop mode: the end of a chapter moves on, wrapping to the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        // The end of chapter 2 wraps to chapter 0.
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 0);
        MainPlayController.getInstance(activity).next();
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 1);
        MainPlayController.getInstance(activity).prev();
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 0);

        // single mode, chosen in the play-mode popup: the same chapter again
        playBar.findViewById(R.id.lyric_playmode).performClick();
        // After this click PlayState.mPlayMode is 1; the next chapter end then restarts chapter 0,
        // seen as a position under 1000 at index 0.
        PlayModeWindow.getInstance(activity).getContentView().findViewById(R.id.play_mode_single_btn).performClick();
        assertEquals(1, PlayState.mPlayMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> binder.isPlaying() && binder.getPlayState() < 1000);
        assertEquals(0, PlayState.mIndex);
    }

    @Test
    public void playPauseNotificationButtonAndHeadsetUnplug() throws Exception {
        // Flags 0 and start id 1.
        serviceController.startCommand(0, 1); // the foreground notification and its buttons
        startPlaying(1, 0);
        playBar.findViewById(R.id.play_pause_btn).performClick();
        waitFor(() -> !binder.isPlaying());
        int paused = binder.getPlayState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time pass while paused and the position must not move.
        assertEquals(paused, binder.getPlayState());
        // Real time, not looper time, passes between the two taps on the same button.
        Thread.sleep(600);
        playBar.findViewById(R.id.play_pause_btn).performClick();
        waitFor(() -> binder.isPlaying());

        // The notification button's broadcast action toggles playback like the bar's button.
        activity.sendBroadcast(new Intent("Erge_Melnodex_PlayPauseBtn")); // the notification button
        waitFor(() -> !binder.isPlaying());
        activity.sendBroadcast(new Intent("Erge_Melnodex_PlayPauseBtn"));
        waitFor(() -> binder.isPlaying());
        // A headset-plug broadcast with state 0, which Android uses for unplugged, must pause.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> !binder.isPlaying());
    }

    @Test
    public void episodeCountStopsAfterTheChosenNumber() throws Exception {
        startPlaying(5, 0);
        View menu = LayoutInflater.from(activity).inflate(R.layout.menu_setset_fragment, null);
        SleepSetsController sets = new SleepSetsController(menu, activity);
        // A count of 2: chapters 0 and 1 play, and the end of chapter 1 brings the stop request.
        menu.findViewById(R.id.menu_sets_2).performClick();
        sets.applySleepTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> PlayState.mIndex == 2);
        // PlayState.mIndex has reached 2, but the bar still shows 故事1 and no stop has been
        // requested yet.
        assertEquals("故事1", title());
        assertFalse(stopRequested());
        // Four more seconds of looper time and the stop request is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(stopRequested());
    }

    @Test
    public void sleepTimerStopsPlaybackAfterTheChosenMinutes() throws Exception {
        // Thirty-minute chapters, so no chapter end falls within the ten minutes checked below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30 * 60000, 0));
        startPlaying(1, 0);
        // An episode count of 10 chosen before, and no limit after, leave the minutes timer alone.
        View counts = LayoutInflater.from(activity).inflate(R.layout.menu_setset_fragment, null);
        SleepSetsController sets = new SleepSetsController(counts, activity);
        // Choosing a count of 10, then 10 minutes, then no count checks that clearing the count
        // leaves the minutes timer running.
        counts.findViewById(R.id.menu_sets_10).performClick();
        sets.applySleepTimer();
        View menu = LayoutInflater.from(activity).inflate(R.layout.menu_sleepset_fragment, null);
        SleepTimerMenu sleepMenu = new SleepTimerMenu(menu, activity);
        menu.findViewById(R.id.menu_sleep_10min).performClick();
        sleepMenu.applySleepMode();
        counts.findViewById(R.id.menu_sets_none).performClick();
        sets.applySleepTimer();
        // At 9 minutes playback continues; one more minute brings the stop request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(binder.isPlaying());
        assertFalse(stopRequested());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(stopRequested());
        // Set first so tearDown skips its destroy.
        destroyed = true;
        serviceController.destroy(); // the host ends the service that was asked to stop
        assertFalse(binder.isPlaying());
    }

    /**
     * Counts either stopSelf on the service or a stopService seen by the application.
     */
    private boolean stopRequested() {
        return shadowOf(serviceController.get()).isStoppedBySelf()
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null;
    }

    @Test
    public void lyricOfThePlayingChapterFollowsThePosition() throws Exception {
        startPlaying(1, 0);
        playBar.findViewById(R.id.btn_show_lyric).performClick();
        // The lyric view's parent container must be visible right after the tap.
        assertEquals(View.VISIBLE, ((View) playBar.findViewById(R.id.lyric_view).getParent()).getVisibility());
        waitFor(() -> LyricsManagerImpl.getInstance().getState() == LyricModel.LoadState.SUCCESS);
        Lyric lyric = LyricsManagerImpl.getInstance().getLyric();
        // The title comes from the [ti:] tag of the served file.
        assertEquals("小星星", lyric.getTitle());
        LyricModel.Progress line = new LyricModel.Progress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(lyric.fillPosition(MainPlayController.getInstance(activity).getPlayerPosition(), line));
        // At about 5 s the position lies between the 4 s and 8 s lines, so the zero-based line
        // index is 1.
        assertEquals(1, line.lineIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(lyric.fillPosition(MainPlayController.getInstance(activity).getPlayerPosition(), line));
        // At about 9 s the 8 s line is current, so the index is 2.
        assertEquals(2, line.lineIndex);
    }
}
