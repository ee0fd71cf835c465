/*
 * Runs the video player screen under Robolectric, opened the same way a list row opens it, with a
 * MockWebServer supplying the video bytes. The ShadowMediaPlayer provider fetches each data source
 * over HTTP, so the app's local proxy and its cache do real work. setUp resets shared statics,
 * points content at the content server, binds the play service, marks Wi-Fi as the connected
 * network and installs that provider. Each test opens the player, fires the surface callbacks the
 * player waits for, and then polls with waitUntil. The `broken` flag switches the server between
 * 4096-byte bodies and 404s during a test, and `sources` records every URL the player was handed.
 */
package com.melnodex.child.story.ui.activity;

import static com.melnodex.child.story.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.ui.frg.DuoMvFrg;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The video player screen as a list row opens it: ad countdown, playback through the MV cache and
 * its local proxy, next, and the error page with retry.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    /**
     * Serves the video files; each row's URL is built from this server's address in open().
     */
    private final MockWebServer media = new MockWebServer();
    /**
     * Written by the media-info provider on whatever thread sets the data source and read by the
     * test thread, so a copy-on-write list is used.
     */
    private final List<String> sources = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread sets it and the MockWebServer dispatcher thread reads it.
     */
    private volatile boolean broken = false;
    private VideoPlayActivity activity;
    /**
     * Kept so tearDown can take the activity through its lifecycle; it stays null when a test
     * never calls open().
     */
    private ActivityController<VideoPlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs first so statics left by an earlier test cannot leak into this setup.
        TestHost.resetStatics();
        TestHost.useContentServer();
        TestHost.bindPlayService();
        // Every path gets the same answer: 404 while broken, otherwise 4096 zero bytes.
        media.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (broken) {
                    return new MockResponse().setResponseCode(404);
                }
                // The header name in lower case, as some servers send it.
                return new MockResponse().setBody(new Buffer().write(new byte[4096])).setHeader("content-length", 4096);
            }
        });
        media.start();
        // The host's part: Wi-Fi is the connected network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is disconnected and Wi-Fi is connected, so Wi-Fi is the only active network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Reread after the shadows change so NetworkStateUtil reflects the Wi-Fi state set just
        // above.
        NetworkStateUtil.refreshState(RuntimeEnvironment.getApplication());
        // The host's part: the media player reads the stream it is given (here the local proxy);
        // one that does not answer reports an I/O error soon after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(TestHost.source(ds));
            // A 20000 ms clip that takes 50 ms to prepare.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20000, 50);
            if (!readable(TestHost.source(ds))) {
                // The error fires 500 ms into playback, with MEDIA_ERROR_IO as the extra code.
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Pause, stop, destroy, in lifecycle order, so the activity can release its player
            // before the next test.
            controller.pause().stop().destroy();
        }
        media.shutdown();
    }

    /**
     * True when the source answers with a status below 400; any exception, such as a refused
     * connection, counts as false. A readable body is drained first, so the proxy sees a complete
     * read.
     */
    private static boolean readable(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode opens the connection; a 404 from the proxy makes this false without
            // reading the body.
            int code = con.getResponseCode();
            if (code < 400) {
                // The player reads the whole stream (the proxy caches it as it passes).
                InputStream in = con.getInputStream();
                // Reads until end of stream; for the 4096-byte body that is four full 1024-byte
                // reads followed by -1.
                while (in.read(new byte[1024]) >= 0) {
                }
            }
            con.disconnect();
            return code < 400;
        } catch (Exception e) {
            return false;
        }
    }

    private CommonBean bean(int rid, String name, String url) {
        CommonBean b = new CommonBean();
        b.mRid = rid;
        b.mName = name;
        b.setUrl(url);
        return b;
    }

    /** Opens the player the way a video row does: PlayerManager.play -> VideoPlayActivity. */
    private void open(int albumRid, int... rids) {
        // A plain FragmentActivity only serves as the context for play(), which must return true
        // and start the player activity.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DuoList<CommonBean> list = new DuoList<>();
        for (int rid : rids) {
            // Row rid 2011, for example, becomes /video/2011.mp4 on the media server.
            list.add(bean(rid, "视频" + rid, media.url("/video/" + rid + ".mp4").toString()));
        }
        // The album bean has no URL of its own; index 0 makes the first row the one that plays.
        assertTrue(PlayerFactory.getPlayer().play(host, bean(albumRid, "专辑" + albumRid, ""), list, 0));
        // Takes the intent play() started, so the player activity is built exactly as the app
        // would launch it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
    }

    private DuoMvFrg player() {
        // The cast assumes the player holder contains a DuoMvFrg.
        return (DuoMvFrg) activity.getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder);
    }

    /** The host's part: the surface the player was given gets created. */
    private void createSurface() throws Exception {
        // The SurfaceView is added later, so this polls for up to 30 s, every 100 ms, until it is
        // the container's first child.
        final ViewGroup container = player().getView().findViewById(R.id.mv_video_view);
        waitUntil(30000, 100, () -> container.getChildCount() > 0 && container.getChildAt(0) instanceof SurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) container.getChildAt(0)).getFakeSurfaceHolder();
        // Copied to an array first so a callback that changes the callback list does not disturb
        // the loop.
        for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            cb.surfaceCreated(holder);
        }
    }

    @Test
    public void playsAfterCountdownAndNextPlaysTheNext() throws Exception {
        // Album 201 with two videos; playback starts on 2011.
        open(201, 2011, 2012);
        View splash = activity.findViewById(R.id.layout_loading);
        // The loading splash covers the screen until playback starts.
        assertEquals(View.VISIBLE, splash.getVisibility());
        createSurface();
        waitUntil(30000, 100, () -> player().isPlaying() && splash.getVisibility() == View.GONE);
        // The related-album strip: this album and the related ones from the album request.
        ViewGroup related = activity.findViewById(R.id.rec_layout);
        // More than one child means the current album plus at least one related album.
        waitUntil(30000, 100, () -> related.getChildCount() > 1);
        int before = player().getCurrentPosition();
        // Advancing the main looper clock by 2 s moves the shadow player's position forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player().getCurrentPosition() > before);

        Thread.sleep(600); // the next button takes one tap per 500 ms
        activity.findViewById(R.id.mv_btnnext).performClick();
        createSurface();
        waitUntil(30000, 100, () -> player().isPlaying());
        // The player manager's current item moved to the second row.
        assertEquals(2012, PlayerFactory.getPlayer().getCurrentItem().mRid);
        assertEquals("视频2012", ((TextView) activity.findViewById(R.id.mv_title)).getText().toString());

        // A related album plays its own episodes, which the list request serves.
        assertEquals("三只小猪动画", ((TextView) related.getChildAt(1).findViewById(R.id.rec_title)).getText().toString());
        Thread.sleep(300); // a new start takes 200 ms after the last
        // Episode 2021 is expected to be the first episode of that related album.
        related.getChildAt(1).performClick();
        waitUntil(30000, 100, () -> PlayerFactory.getPlayer().getCurrentItem().mRid == 2021);
        createSurface();
        waitUntil(30000, 100, () -> player().isPlaying() && splash.getVisibility() == View.GONE);
    }

    @Test
    public void pageResumeGoesOnWhereItWasPausedFromTheCache() throws Exception {
        open(203, 2031);
        createSurface();
        waitUntil(30000, 100, () -> player().isPlaying());
        // The first play goes through the local proxy, which fetches from the origin and caches.
        assertEquals(media.url("/video/2031.mp4").encodedPath(), Uri.parse(sources.get(0)).getPath());
        assertEquals("127.0.0.1", Uri.parse(sources.get(0)).getHost());
        // The cache file is named from the rid followed by -0.mp4, inside directory 2 of DirMgr.
        File cached = new File(DirMgr.getDirectory(2) + "2031-0.mp4");
        waitUntil(5000, 50, cached::exists);
        // 4096 bytes, the full body the dispatcher serves, so the proxy cached the whole stream.
        assertEquals(4096, cached.length());
        // Snapshot of origin requests so far; the resumed play must add none.
        int requests = media.getRequestCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int paused = player().getCurrentPosition();
        // After 3 s of looper time the position has reached at least 3000 ms.
        assertTrue(paused >= 3000);

        // Pausing and resuming the activity restarts playback, which needs a fresh surface.
        controller.pause().resume();
        createSurface();
        waitUntil(30000, 100, () -> player().isPlaying());
        assertTrue(player().getCurrentPosition() >= paused);
        // The second play reads the cache, not the origin.
        assertEquals(Uri.fromFile(cached).toString(), sources.get(sources.size() - 1));
        assertEquals(requests, media.getRequestCount());
    }

    @Test
    public void failedUrlShowsErrorPageAndRetryPlays() throws Exception {
        // With the origin answering 404, the proxied read fails, readable() returns false and an
        // I/O error is scheduled, which brings up the end page.
        broken = true;
        open(202, 2021, 2022);
        createSurface();
        View endPage = activity.findViewById(R.id.layout_endpage);
        waitUntil(30000, 100, () -> endPage.getVisibility() == View.VISIBLE);

        // The flag is cleared before retry, so the next fetch succeeds.
        broken = false;
        activity.findViewById(R.id.btn_retryplay).performClick();
        createSurface();
        // The page hides when the playing state reaches the main thread.
        waitUntil(30000, 100, () -> player().isPlaying() && endPage.getVisibility() == View.GONE);
        // Retry replays the same item rather than moving to 2022.
        assertEquals(2021, PlayerFactory.getPlayer().getCurrentItem().mRid);
    }
}
