package com.melnodex.child.story.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.drawer.PlayControlFragment;
import com.melnodex.child.story.drawer.SleepTimer;
import com.melnodex.child.story.lyric.Lyric;
import com.melnodex.child.story.lyric.LyricModel;
import com.melnodex.child.story.lyric.LyricsManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Audio jobs: a chapter launched through PlayLauncher is downloaded and played by PlayService,
 * the play bar follows it; next/previous, play modes, pause/resume, the sleep count, lyrics.
 * The test is the host: it registers the service binder and gives MediaPlayer its media info.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    private static final int AUDIO_LEN = 3000;
    private static final int DURATION_MS = 20000;

    private MockWebServer server;
    private FragmentActivity activity;
    private ServiceController<PlayService> serviceController;
    private PlayService.PlayServiceBinder binder;
    private View playBar;
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        resetStatic(MainPlayController.class, "instance");
        resetStatic(SleepTimer.class, "instance");
        PlayState.reset();
        PlayState.mPlayMode = 0;
        PlayState.mPlaying = false;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));

        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/audio/")) {
                    return new MockResponse().setBody(new Buffer().write(new byte[AUDIO_LEN]));
                }
                if (path.contains("type=lyric")) {
                    return new MockResponse().setBody(server.url("/lrc/1.lrc").toString());
                }
                if (path.startsWith("/lrc/")) {
                    return new MockResponse().setBody("[ti:小星星]\n[00:01.00]一闪一闪亮晶晶\n[00:04.00]满天都是小星星\n[00:08.00]挂在天上放光明\n");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        savedHost = UrlBuilder.BASE_HOST;
        UrlBuilder.BASE_HOST = server.url("").toString().replaceAll("/$", "");

        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        serviceController = Robolectric.buildService(PlayService.class).create();
        binder = (PlayService.PlayServiceBinder) serviceController.get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), binder);
        MainPlayController.getInstance(activity).connect();
        idle();

        playBar = LayoutInflater.from(activity).inflate(R.layout.base_title_play_bar, null);
        PlayControlFragment bar = new PlayControlFragment(activity);
        bar.bindViews(playBar);
        MainPlayController.getInstance(activity).addListener(bar);
    }

    @After
    public void tearDown() throws Exception {
        serviceController.destroy();
        UrlBuilder.BASE_HOST = savedHost;
        server.shutdown();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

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

    private CommonBean book() {
        CommonBean book = new CommonBean();
        book.mRid = 7;
        book.mName = "睡前故事";
        book.mRequestType = 1;
        return book;
    }

    private void startPlaying(int chapterCount, int index) throws Exception {
        PlayLauncher.getInstance(activity).playChapter(chapters(chapterCount), book(), index);
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == index);
    }

    private String title() {
        return ((TextView) playBar.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void launchedChapterPlaysAndPositionAdvances() throws Exception {
        startPlaying(3, 1);
        assertEquals("故事1", title());
        int before = binder.getPlayState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(binder.getPlayState() >= before + 2000);
        assertEquals(DURATION_MS, binder.getDuration());
        assertEquals(AUDIO_LEN, binder.getBufferLength());
    }

    @Test
    public void nextPreviousAndPlayModesPickTheRightItem() throws Exception {
        startPlaying(3, 2);
        MainPlayController.getInstance(activity).next();
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 0);
        assertEquals("故事0", title());
        activity.sendBroadcast(new android.content.Intent("melnodex.child.story.prev"));
        idle();
        assertEquals("at the first item prev stays", 0, PlayState.mIndex);

        // loop mode: the end of a chapter moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 1);
        MainPlayController.getInstance(activity).prev();
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 0);

        // single mode: the same chapter again
        MainPlayController.getInstance(activity).applySleepOrMode(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> binder.isPlaying() && binder.getPlayState() < 1000);
        assertEquals(0, PlayState.mIndex);
    }

    @Test
    public void playPauseTogglesPlayback() throws Exception {
        startPlaying(1, 0);
        playBar.findViewById(R.id.play_pause_btn).performClick();
        waitFor(() -> !binder.isPlaying());
        int paused = binder.getPlayState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, binder.getPlayState());
        Thread.sleep(600);
        playBar.findViewById(R.id.play_pause_btn).performClick();
        waitFor(() -> binder.isPlaying());
    }

    @Test
    public void episodeCountStopsAfterTheChosenNumber() throws Exception {
        startPlaying(5, 0);
        MainPlayController.getInstance(activity).applySleepOrMode(2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> binder.isPlaying() && PlayState.mIndex == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 100));
        waitFor(() -> PlayState.mIndex == 2);
        assertEquals("故事1", title());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(serviceController.get()).isStoppedBySelf()
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
    }

    @Test
    public void lyricLoadsAndCurrentLineFollowsPosition() throws Exception {
        CommonBean bean = chapters(1).get(0);
        PlayState.mChapterList = chapters(1);
        PlayState.mIndex = 0;
        LyricsManagerImpl.getInstance().setState(LyricModel.LoadState.INITIALIZATION);
        LyricsManagerImpl.getInstance().load(bean);
        waitFor(() -> LyricsManagerImpl.getInstance().getState() != LyricModel.LoadState.SEARCHING);
        Lyric lyric = LyricsManagerImpl.getInstance().getLyric();
        assertNotNull(lyric);
        assertEquals("小星星", lyric.getTitle());
        LyricModel.Progress progress = new LyricModel.Progress();
        assertTrue(lyric.fillPosition(5000, progress));
        assertEquals(1, progress.lineIndex);
        assertTrue(lyric.fillPosition(9000, progress));
        assertEquals(2, progress.lineIndex);
        assertFalse(lyric.fillPosition(500, progress));
    }
}
