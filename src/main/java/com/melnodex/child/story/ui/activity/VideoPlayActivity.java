/*
 * Full-screen video player that keeps the shared player's playlist and one StoryPlayerView
 * controller in step. onCreate either resumes the item the shared player already holds, seeding
 * the page counter from the playlist size, or fetches a list by id when the intent carries a
 * nonzero gameId or there is no shared playlist. The PlayControl methods stop the current source
 * view, then move the shared player's index or swap to another id's saved Playlist, and then call
 * playCurrent. playCurrent may ask for confirmation on mobile data before startPlayback binds a
 * view and has the player fragment load the URL. Per-id counters in playCounts decide which page
 * loadPlaylist and release request next.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import base.common.app.log.Logger;
import com.melnodex.child.story.util.NetworkStateUtil;
import app.util.PrefsUtils;
import app.util.ToastUtils;
import base.core.lib.util.StringUtils;
import com.melnodex.child.story.popup.ClickThrottle;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.parse.ResultV2;
import com.melnodex.child.story.api.parse.ResultV4;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.GlobalData;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.manager.CacheFactory;
import com.melnodex.child.story.media.playlist.PlayState;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.request.ContentRequests;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.child.story.ui.frg.DuoMvFrg;
import com.melnodex.child.story.ui.view.player.PlayControl;
import com.melnodex.child.story.ui.view.player.PlayerView;
import com.melnodex.child.story.ui.view.player.PlayerViewController;
import com.melnodex.child.story.ui.view.player.StoryPlayerView;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class VideoPlayActivity extends FragmentActivity implements PlayControl {

    /**
     * Set in onCreate: true on the branch that fetches a list by id, false when resuming the
     * shared player's item; it only selects the analytics key used in startPlayback.
     */
    private boolean isGamePlay;
    private DuoMvFrg playerFragment;
    private FrameLayout playerContainer;
    /**
     * Player views registered through attachView, one per SourceType; a later registration for the
     * same type replaces the earlier one.
     */
    HashMap<SourceType, PlayerView> sourceViews = new HashMap<>();
    private StoryPlayerView playerController;        // multi source playing controller
    private SourceType sourceType = SourceType.Melnodex;
    // 只有在选完中CommonBean之后的Source Type；
    private String logTag = "VideoPlayActivity";

    private LinearLayout menuLayout = null;

    /**
     * Per content id, the next list page to request; loadPlaylist and release read it and store it
     * plus one, and a missing id counts as 0.
     */
    private HashMap<Integer, Integer> playCounts = new HashMap<Integer, Integer>();
    /**
     * Playlists saved by setPlayState when leaving an id, so returning to that id restores its
     * list and position without a fetch.
     */
    private HashMap<Integer, Playlist> playlists = new HashMap<Integer, Playlist>();
    /**
     * Local list passed to the controller by addRelatedVideos, also searched by loadPlaylist for
     * image URLs; built around an empty CommonBean.
     */
    private Playlist playlist = new Playlist(new CommonBean());

    private final int pageSize = 30; // 获取列表页面大小

    private int currentRid = 0;
    /**
     * lastRid, frPath and rootId record where the entry item came from; setPlayState gives the
     * entry id its original frPath and any other id the path play_rec.
     */
    private int lastRid = 0;
    private String frPath = "";
    private int rootId = 0;


    /**
     * Returns null when the shared player has no current item or no view was attached for that
     * item's source type.
     */
    private PlayerView getCurrentSourceView() {
        CommonBean mv = PlayerFactory.getPlayer().getCurrentItem();
        if (mv == null)
            return null;
        return sourceViews.get(mv.mResType);
    }

    /**
     * Called with a freshly fetched list, which the controller gets from index 0. When the item's
     * id differs from currentRid, the counter of currentRid is copied onto the new id before
     * switching, so its next page request continues from that count instead of 0.
     */
    private void playVideo(CommonBean mv, DuoList<CommonBean> playlist) {
        StoryPlayerView controller = getPlayerController();
        controller.playItem(mv, playlist, 0);
        controller.setPlayState(PlayState.PREPAREING);

        if (currentRid != mv.mRid) {
            setPlayCount(mv.mRid, getPlayCount(currentRid));
            currentRid = mv.mRid;
            lastRid = mv.mRid;
        }

        loadRelatedVideos();

        playCurrent();
    }

    /// 动态加载相关视频列表
    private boolean isLoadingRelated = false;

    /**
     * Skips the call while the flag is set. The album request for currentRid runs on the io
     * scheduler and delivers on the main thread, where results go to addRelatedVideos and a
     * network failure shows a toast.
     */
    protected void loadRelatedVideos() {
        if (isLoadingRelated)
            return;

        isLoadingRelated = true;
        ContentRequests.getAlbum(currentRid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultV2>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultV2 resultV2) {
                if (resultV2 == null ||
                        resultV2.list == null)
                    return;

                DuoList<CommonBean> list = new DuoList();
                // The list goes in through a raw Collection cast, so its elements must be
                // CommonBean instances for the typed loop in addRelatedVideos.
                list.addAll((Collection) resultV2.list);
                addRelatedVideos(list);

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showLongToast("请检查网络状态");

            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Collects the ids already in the local playlist, skipping null entries, then appends items
     * whose id is not among them. New ids are not added to the set, so duplicates inside ibms can
     * both go in. The loop stops right after an append brings the size to three or more: a
     * one-item list gains at most two. The controller then gets the list with currentRid.
     */
    private void addRelatedVideos(DuoList<CommonBean> ibms) {

        HashSet<Integer> rids = new HashSet<Integer>();
        for (CommonBean i : playlist) {
            if(i == null)
                continue;
            rids.add(i.mRid);
        }

        for (CommonBean i : ibms) {
            if (rids.contains(i.mRid)) {
                continue;
            }

            playlist.add(i);
            if (playlist.size() >= 3)
                break;
        }

        StoryPlayerView controller = getPlayerController();
        controller.setList(playlist, currentRid);
    }

    private void startNewPlay(CommonBean mv) {
        // Prefers the view registered for the Melnodex source and falls back to the player
        // fragment when it implements PlayerView; if neither applies, the controller keeps its
        // previous binding.
        PlayerView view = sourceViews.get(SourceType.Melnodex);
        if (view != null) {
            getPlayerController().bindPlayer(view);
        } else if (playerFragment instanceof PlayerView) {
            getPlayerController().bindPlayer(playerFragment);
        }

        App.getInstance().setParam("play_from", "new_start");
        playerFragment.loadMvUrl();
    }


    /**
     * A missing id reads as 0, the first page.
     */
    private int getPlayCount(int rid) {
        if (playCounts.containsKey(rid)) {
            return playCounts.get(rid);
        } else {
            return 0;
        }
    }

    /**
     * Null for ids never saved by setPlayState, which makes setPlayState fetch instead of
     * restoring.
     */
    private Playlist getPlaylist(int rid) {
        if (playlists.containsKey(rid)) {
            return playlists.get(rid);
        } else {
            return null;
        }
    }

    // getSystemProperty required API level 19
    private static String getSystemProperty() {
        String qemu = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // Reads qemu.hw.mainkeys by reflection on android.os.SystemProperties; any
                // failure, or API below 19, leaves the result null.
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                qemu = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                // do nothing.
            }
        }
        return qemu;
    }

    /**
     * Creates the controller on first use, so every caller shares one instance; onCreate calls
     * this before setContentView.
     */
    private StoryPlayerView getPlayerController() {
        if (playerController == null) {
            playerController = new PlayerViewController(VideoPlayActivity.this, this);
        }
        return playerController;
    }

    /**
     * When the framework exposes config_showNavigationBar, the qemu.hw.mainkeys property overrides
     * it: 1 means no bar, 0 means a bar, and anything else, including null, falls back to the
     * config value. Without that resource, a device with no permanent menu key is taken to have a
     * bar.
     */
    public static boolean hasNavigationBar(Context ctx) {
        boolean hasNavigationBar = true;
        Resources rs = ctx.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean showNavigationBar = rs.getBoolean(id);

            String s_qemu = getSystemProperty();
            if ("1".equals(s_qemu)) {
                hasNavigationBar = false;
            } else if (!"0".equals(s_qemu)) {
                hasNavigationBar = showNavigationBar;
            }
            return hasNavigationBar;
        }
        return !ViewConfiguration.get(ctx).hasPermanentMenuKey();
    }

    /**
     * Adds an empty horizontal strip 48dp tall at the top-left of the root, pushed 80dp to the
     * right; menuLayout keeps the reference.
     */
    private void addMenuLayout(RelativeLayout rl) {
        menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(this, 48.0F));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        param.setMargins(DensityUtil.dip2px(this, 80.0F), 0, 0, 0);
        rl.addView(menuLayout, param);
    }

    private void startPlayback(CommonBean ib) {
        StoryPlayerView controller = getPlayerController();
        controller.setPlayState(PlayState.PREPAREING);

        sourceType = ib.mResType;
        PlayerFactory.getPlayer().getPlayingRid();
        // Only the Melnodex and Other sources show the fragment container; any other type hides it
        // with INVISIBLE, so it keeps its space in the layout.
        playerContainer.setVisibility(
                sourceType == SourceType.Melnodex || sourceType == SourceType.Other ? View.VISIBLE : View.INVISIBLE);

        startNewPlay(ib);

        // A persistent counter rises by one for every started item.
        int times = PrefsUtils.getInt("key_video_play_times", 0) + 1;
        PrefsUtils.putInt("key_video_play_times", times);

        if (isGamePlay)
            LogHelper.sendKeyValueLog("", "game_play_video", "&rid=" + ib.mRid);
        else
            LogHelper.sendKeyValueLog("", "play_video", "&rid=" + ib.mRid);
    }

    private void setPlayCount(int rid, int playCount) {
        playCounts.put(rid, playCount);
    }

    private void setPlaylist(int rid, Playlist playlist) {
        playlists.put(rid, playlist);
    }

    /**
     * Before stopping the current source view, passes the current item's id and its position in
     * whole seconds to LogHelper.noOp when the position is positive, e.g. 95500 ms gives 95. With
     * no view, nothing happens.
     */
    private void stopPlayback() {
        PlayerView view = getCurrentSourceView();

        Log.i("stop", "player " + (view == null));
        if (view != null) {
            int dt = view.getCurrentPosition();
            CommonBean ibm = PlayerFactory.getPlayer().getCurrentItem();
            if (ibm != null && dt > 0)
                LogHelper.noOp(ibm.mRid, dt / 1000);

            view.stop();
        }
    }

    @Override
    public void setPlayIndex(int index) {
        // The index is handed to the shared player as given, after the current view is stopped and
        // before the new item plays.
        stopPlayback();

        PlayerFactory.getPlayer().setIndex(index);

        playCurrent();
    }

    /**
     * 优酷、爱奇艺的在线资源在移动网络下需先确认才能播放
     */
    private boolean diffNetModeCheck(CommonBean bean) {
        // True only for the two online source types checked here, when the item is not downloaded
        // (mDownload 0), the network is mobile and the shared GlobalData confirm flag is still
        // unset; playCurrent sets that flag.
        return (bean.mResType == SourceType.Youku || bean.mResType == SourceType.Iqiyi) && bean.mDownload == 0
                && NetworkStateUtil.isMobileNetwork() && !GlobalData.PLAY_MOBILE_CONFIRM;
    }

    /**
     * Runs only when hasNavigationBar reports a bar. On API 12 to 18 it sets the decor view's
     * system UI visibility directly; from API 19 it hides the navigation bar in immersive mode,
     * lays content out behind it and makes it translucent.
     */
    protected void hideSystemUi() {
        if (VideoPlayActivity.hasNavigationBar(this)) {
            int version = android.os.Build.VERSION.SDK_INT;
            if (version > 11 && version < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            }
            else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    // 忽略方向设置请求
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    /**
     * Pauses the controller page and finishes; the cancel button of the mobile-data dialog comes
     * here too.
     */
    @Override
    public void reset() {
        StoryPlayerView controller = getPlayerController();
        if (controller != null)
            controller.onPagePause();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(logTag, "onCreate");

        // Full screen and keep-screen-on are set on the window before any content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#000000")));

        // Window features must be requested before setContentView, which the order here keeps.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        hideSystemUi();

        playerController = getPlayerController();
        setContentView(R.layout.activity_video);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.main_layout);
        int childCount = rootLayout.getChildCount();
        // Inserted at the current child count, so the controller's view is the last child, drawn
        // above the rest and filling the root.
        rootLayout.addView(playerController.getView2(), childCount,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The layout must host a DuoMvFrg under this id, or the cast fails; later code uses this
        // reference without a null check.
        playerFragment = (DuoMvFrg) getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder);

        playerContainer = (FrameLayout) findViewById(R.id.layout_melnodex_player);

        addMenuLayout(rootLayout);

        Intent intent = getIntent();

        if (intent != null) {
            currentRid = intent.getIntExtra("gameId", 0);
        }

        Playlist playlist = PlayerFactory.getPlayer().getPlaylist();
        // Resume branch: no gameId was given and the shared player has a playlist.
        if (currentRid == 0 && playlist != null) {
            isGamePlay = false;
            currentRid = PlayerFactory.getPlayer().getPlayingRid();
            // Ids of 1000 or below are marked as having no further pages.
            if (currentRid <= 1000) {
                playlist.setHasMore(false);
            }

            // Counts the pages of pageSize the list already covers, rounding up: 31 items give (31
            // - 1) / 30 + 1 = 2, so the next request is page 2; an empty list gives 0.
            int playCount = playlist == null || playlist.size() <= 0
                    ? 0 : (playlist.size() - 1) / pageSize + 1;

            setPlayCount(currentRid, playCount);

            // The current bean is dereferenced directly, so it must be set here; its id, path and
            // root id become the entry origin, and it seeds the local list.
            CommonBean ibm = PlayerFactory.getPlayer().getCurrentBean();
            lastRid = ibm.mRid;
            frPath = ibm.mFrPath;
            rootId = ibm.mRootId;
            this.playlist.add(ibm);

            // Starts the controller at the shared player's current index, whereas playVideo always
            // starts at 0.
            getPlayerController().playItem(ibm, playlist, PlayerFactory.getPlayer().getCurrentIndex());
            loadRelatedVideos();
            playCurrent();
        } else {
            // Game branch: a fixed root id of 25 and the path game, then the first page for
            // currentRid is fetched.
            isGamePlay = true;
            rootId = 25;
            frPath = "game";
            loadPlaylist(frPath);
        }

        CacheFactory.getActivityCache(this).connect();

        // Registers the player fragment as an observer of this activity's lifecycle.
        getLifecycle().addObserver(playerFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy");

        // Tells the controller to run onInit once the activity is destroyed.
        if (getPlayerController() != null)
            getPlayerController().onInit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug(logTag, "on back keydown in");

            StoryPlayerView playerController = getPlayerController();
            // Back is consumed without further action while the controller reports isShowing.
            if (playerController != null && playerController.isShowing())
                return true;

            stopPlayback();

            // The Melnodex source takes the default back handling; any other source pauses the
            // controller and finishes directly.
            if (sourceType == SourceType.Melnodex) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (playerController != null)
                    playerController.onPagePause();
                finish();
                return true;
            }
        } else
            return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟阅读时长统计
        MobclickAgent.onPause(this);
        // Ends the analytics page named by logTag and pauses the controller; onResume restarts
        // both in the same order.
        MobclickAgent.onPageEnd(logTag);

        if (playerController != null) {
            playerController.onPagePause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟阅读时长统计
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(logTag);


        if (playerController != null) {
            playerController.onPageResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    ////PlayControl**************************
    @Override
    public void next() {
        // Throttled to one call per 500 ms under the key videoplaynext, the same key pausePlay
        // uses, so a next right after pausePlay is also dropped.
        if (!ClickThrottle.checkClickWithInterval("videoplaynext", 500))
            return;

        stopPlayback();

        Playlist playlist = PlayerFactory.getPlayer().getPlaylist();
        if (playlist != null) {
            // When moveNext returns null only a toast appears, and playback stays stopped.
            CommonBean mb = playlist.moveNext();
            if (mb == null)
                ToastUtils.showShortToast("没有下一首了");
            else
                playCurrent();
        }
    }

    @Override
    public void play() {
        stopPlayback();

        Playlist playlist = PlayerFactory.getPlayer().getPlaylist();
        if (playlist != null) {
            // Steps back with movePrevious; a null result only shows a toast, and playback stays
            // stopped.
            CommonBean mb = playlist.movePrevious();
            if (mb == null)
                ToastUtils.showShortToast("没有上一首了");
            else
                playCurrent();
        }
    }

    @Override
    public void pausePlay() {
        if (!ClickThrottle.checkClickWithInterval("videoplaynext", 500))
            return;

        stopPlayback();
        Playlist playlist = PlayerFactory.getPlayer().getPlaylist();
        if (playlist != null && playlist.size() != 0) {
            // Advances with wrap-around from the normalized position: index 4 in a 5-item list
            // goes to (4 + 1) % 5 = 0. The size check avoids a modulo by zero.
            int oldIndex = playlist.normalizeIndex();
            int newIndex = (oldIndex + 1) % playlist.size();

            PlayerFactory.getPlayer().setIndex(newIndex);
            playCurrent();
        }
    }


    /**
     * Saves the shared player's Playlist under the old currentRid, then either restores the saved
     * Playlist for id or fetches its next page with path play_rec. On restore the current item
     * takes frPath when id equals lastRid, otherwise play_rec, and always takes rootId.
     */
    @Override
    public void setPlayState(int id, boolean isPlay) {
        stopPlayback();

        Playlist old = PlayerFactory.getPlayer().getPlaylist();
        setPlaylist(currentRid, old);

        currentRid = id;

        Playlist playlist = getPlaylist(id);
        String fromPath = "play_rec";
        if (playlist == null) {
            loadPlaylist(fromPath);
        } else {
            StoryPlayerView controller = getPlayerController();

            if(playlist.current != null) {
                playlist.current.mFrPath = id == lastRid ? frPath : fromPath;
                playlist.current.mRootId = rootId;
            }
            controller.playItem(playlist.current, playlist, playlist.normalizeIndex());
            controller.setPlayState(PlayState.PREPAREING);

            playCurrent();
        }
    }

    /**
     * Plays the shared player's current item and does nothing when there is none. An unconfirmed
     * online-only item on mobile data gets a dialog first: cancel calls reset, while continue sets
     * the shared flag so later checks pass and then starts. Otherwise starts are throttled to one
     * per 200 ms under innerStart, and a call inside that window is dropped.
     */
    protected void playCurrent() {
        CommonBean mv = PlayerFactory.getPlayer().getCurrentItem();
        if (mv == null)
            return;

        if (diffNetModeCheck(mv)) {

            DialogBuilder.create(this, R.id.common_dialog).show("提示",
                    "当前正在使用手机流量，本资源仅支持在线观看，确定要继续播放么？",
                    new DialogButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                        }

                    }), new DialogButton("继续播放", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalData.PLAY_MOBILE_CONFIRM = true;
                            startPlayback(mv);
                        }

                    }));
        } else if (ClickThrottle.checkClickWithInterval("innerStart", 200)) {
            startPlayback(mv);
        }
    }


    /**
     * 加载播放列表
     *
     * @param fromPath
     */
    protected void loadPlaylist(final String fromPath) {
        // The counter is advanced before the request, so a failed request still moves the next
        // fetch on by one page.
        int page_num = getPlayCount(currentRid);

        setPlayCount(currentRid, page_num + 1);

        Observable<ResultV4> observable = ContentRequests.getList(currentRid, page_num, pageSize, false);

        Observer<ResultV4> observer = new Observer<ResultV4>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultV4 resultV4) {
                if (resultV4 == null)
                    return;

                // Builds the list with the response's CDN host; the item to play comes from the
                // response itself and takes the given path and the current rootId.
                DuoList<CommonBean> list = ListConverter.toDuoList(resultV4.getCdnHost(), resultV4.list);
                CommonBean ibm = resultV4.toCommonBean();
                ibm.mFrPath = fromPath;
                ibm.mRootId = rootId;

                // Copies the first non-empty image URL from a local entry with the same id onto
                // the fetched item, replacing its own.
                for (CommonBean i : playlist) {
                    if (i != null && i.mRid == ibm.mRid && !StringUtils.isEmpty(i.mImgUrl)) {
                        ibm.mImgUrl = i.mImgUrl;
                        break;
                    }
                }

                playVideo(ibm, list);

            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showLongToast("请检查网络状态");
            }

            @Override
            public void onComplete() {

            }
        };

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

    }

    @Override
    public boolean isPrepared() {
        // True only while the last started item's source is Melnodex; sourceType also starts as
        // Melnodex, so it is true before any start.
        if (sourceType == SourceType.Melnodex) {
            return true;
        } else {
            return false;
        }
    }

    // **********************PlayControl end

    @Override
    public StoryPlayerView attachView(PlayerView receiver, SourceType type) {
        // A null type or view is not registered, but the shared controller is still returned, so a
        // view can register and get its controller in one call.
        if (type == null || receiver == null) {

        } else {
            sourceViews.put(type, receiver);
        }

        return getPlayerController();
    }


    @Override
    public void release() {
        // 加载下一页列表以便继续播放
        int page_num = getPlayCount(currentRid);

        setPlayCount(currentRid, page_num + 1);

        Observable<ResultV4> observable = ContentRequests.getList(currentRid, page_num, pageSize, false);
        Observer<ResultV4> observer = new Observer<ResultV4>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultV4 resultV4) {
                if (resultV4 == null)
                    return;

                DuoList<CommonBean> list = ListConverter.toDuoList(resultV4.getCdnHost(), resultV4.list);

                StoryPlayerView controller = getPlayerController();
                controller.setDataList(list);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        };

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

    }

}
