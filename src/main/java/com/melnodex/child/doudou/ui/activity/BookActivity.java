/*
 * Shows a picture book full screen: it loads one book's pages, shows them in a swipeable pager,
 * plays each page's audio and turns pages by itself. onCreate reads the start position and book
 * list from the intent, initViews wires the views, pager, book strip and player, and loadBooks
 * fetches the pages off the main thread and hands them to showDetailPages. A page change calls
 * playCurrent, which posts MSG_PLAY to pageHandler; audio completion or a page without audio posts
 * a delayed MSG_NEXT, and the last page opens the finish panel instead. The isStopped, isPlaying
 * and isFinished flags are shared by all these paths, while hideHandler separately hides the
 * control overlay after a delay.
 */
package com.melnodex.child.doudou.ui.activity;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import base.common.app.log.Logger;
import app.util.ToastUtils;
import app.player.BookPlayer;
import base.core.reader.book.ui.pager.DepthPageTransformer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.doudou.ui.adapter.BookAdapter;
import com.melnodex.child.doudou.ui.adapter.DetailPagerAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.request.ContentRequests;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.ui.widget.DuoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本界面
 */
public class BookActivity extends AppCompatActivity implements View.OnClickListener {

    public final String tag = BookActivity.class.getSimpleName();

    // 播放页面时间间隔
    public final int pageDelay = 3000;

    // 翻页时间间隔
    public final int flipDelay = 1000;

    // 控制栏自动消失时间
    public final int controlHideDelay = 3 * 1000;

    // 下一页
    public final int MSG_NEXT = 101;

    // 上一页
    public final int MSG_PREV = 102;

    // 播放
    public final int MSG_PLAY = 103;

    /**
     * Intent extra key for the index into the book list, written by start and read in onCreate
     * with -1 as the default.
     */
    public static final String PARAM_POS = "PARAM_POS";

    public static final String PARAM_BOOK_LIST = "PARAM_BOOK_LIST";

    private RecyclerView recyclerView;

    private TextView titleView;

    private DuoImageView playPauseView;

    private DuoImageView playPreView;

    private DuoImageView playNextView;

    private ViewPager bookPager;

    /**
     * Fresh pager made by selectBook for the next book; showDetailPages swaps it in once that
     * book's pages arrive, then sets this back to null.
     */
    private ViewPager pendingPager;

    private FrameLayout pagerContainer;

    private View coverView;

    private Group topGroup;

    private Group controlGroup;

    private Group finishGroup;

    private DetailPagerAdapter detailAdapter;

    private BookAdapter bookAdapter;

    private LinearLayoutManager layoutManager;

    private BookPlayer audioHelper;



    /**
     * May be null or empty when the intent had no list; then no book strip is built and
     * getCurrentBean falls back to PlayState.
     */
    private ArrayList<CommonBean> bookList;

    protected List<CommonBean> detailList;

    //播放状态
    private boolean isStopped = true;
    //当前页音频是否在播放
    private boolean isPlaying = false;
    //是否正在退出页面
    private boolean isExiting = false;
    //完成状态
    private boolean isFinished = false;


    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, the main
     * thread, and may touch views. NEXT and PREV stay within 0..count-1 and show a toast at either
     * end.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentItem = bookPager.getCurrentItem();
            switch (msg.what) {
                case MSG_NEXT:
                    if (currentItem < detailAdapter.getCount() - 1) {
                        bookPager.setCurrentItem(currentItem + 1, true);
                    } else {
                        ToastUtils.showShortToast("已经是最后一页了");
                    }
                    break;
                case MSG_PREV:
                    if (currentItem > 0) {
                        bookPager.setCurrentItem(currentItem - 1, true);
                    } else {
                        ToastUtils.showShortToast("已经是第一页了");
                    }
                    break;
                case MSG_PLAY:
                    // Reads the page at the pager's current index, so the adapter must hold that
                    // page when MSG_PLAY is handled.
                    playUrl(detailAdapter.getData().get(currentItem).getPlayUrl());
                    break;
            }
        }
    };

    /**
     * Any message flips the overlay; it is only posted right after the overlay is shown, so it
     * acts as the auto-hide.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleControls();
        }
    };


    /**
     * -1 means no book from bookList is selected.
     */
    private int startPos = -1;

    /**
     * A call made while a load is running disposes that load first, so only the latest book's
     * pages arrive. The flag is reset in onNext and onError.
     */
    private void loadBooks() {
        if (isLoading && loadDisposable != null) {
            loadDisposable.dispose();
        }
        isLoading = true;

        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // onNext can update the adapter and views directly.
        ContentRequests.buildListCall(getCurrentBean(),0,100,false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultV1>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so a newer loadBooks call or onDestroy can cancel this request.
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(ResultV1 v) {
                        isLoading = false;
                        if (v == null) return;

                        // A null or empty page list leaves the shown pages unchanged.
                        if (v.list == null || v.list.getList() == null || v.list.getList().size() == 0) {
                            return;
                        }
                        v.normalize();
                        detailList = ListConverter.toDuoList(null, v.list);
                        showDetailPages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // On failure the pager is emptied.
                        detailAdapter.setData(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Uses the book at startPos when it is inside bookList. Otherwise, including startPos -1 or a
     * missing list, it falls back to PlayState.mPictureStoryBean.
     */
    private CommonBean getCurrentBean() {
        if (startPos >= 0 && bookList != null && bookList.size() > startPos) {
            return bookList.get(startPos);
        }
        return PlayState.mPictureStoryBean;
    }

    private void loadData() {
        loadBooks();
    }

    private void setupPager() {
        // 页面
        bookPager.setAdapter(detailAdapter);
        // A newly selected page plays and updates the title; the size check skips positions that
        // detailList does not cover.
        bookPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (detailList != null && detailList.size() > position) {
                    playCurrent();
                    showTitle(getCurrentBean().mName + "-" + detailList.get(position).mName);
                }
            }
        });

        bookPager.setPageTransformer(true, new DepthPageTransformer());
    }

    private void setupAudio() {
        audioHelper = new BookPlayer(this);
        // Both plugging in and unplugging headphones pause playback; only unplugging shows a
        // toast.
        audioHelper.setListener(new BookPlayer.HeadsetListener() {
            @Override
            public void onHeadsetPlugged() {
                pausePlayback();
            }

            @Override
            public void onHeadsetUnplugged() {
                pausePlayback();

                ToastUtils.showShortToast("检测到您拔出耳机，已暂停播放");
            }
        });
        // Example with 5 pages: when audio ends on index 4 (size - 1) the finish panel shows; on
        // index 2 the pager moves to 3 after flipDelay.
        audioHelper.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                if (bookPager.getCurrentItem() == detailAdapter.getData().size() - 1) {
                    Logger.debug(tag, "滑动到最后一张了");
                    showFinishPanel();
                } else {
                    pageHandler.sendMessageDelayed(createMessage(MSG_NEXT), flipDelay);
                }
            }
        });
    }

    /**
     * With no book list the strip gets no adapter and bookAdapter stays null, which the next-book
     * button checks for.
     */
    private void setupRecycler() {
        if (bookList == null || bookList.size() == 0) {
            return;
        }
        bookAdapter = new BookAdapter(R.layout.book_rec_item, bookList);
        bookAdapter.setCurrentBean(getCurrentBean());
        recyclerView.setAdapter(bookAdapter);
        recyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        bookAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Marks the tapped view selected at once, before selectBook refreshes the old
                // item.
                view.setSelected(true);
                selectBook(position);
            }
        });
    }

    /**
     * Must run after setContentView. titleView is found before showTitle uses it, and
     * detailAdapter is created before pageHandler or the completion listener can read it.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.rv);
        titleView = findViewById(R.id.tv_title);
        playPauseView = findViewById(R.id.iv_play_pause);
        playPreView = findViewById(R.id.iv_play_pre);
        playNextView = findViewById(R.id.iv_play_next);
        pagerContainer = findViewById(R.id.book_vp_container);
        coverView = findViewById(R.id.v_cover);

        topGroup = findViewById(R.id.v_group_top);
        controlGroup = findViewById(R.id.v_group_ctrl);
        finishGroup = findViewById(R.id.v_group_finish);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_play_pre).setOnClickListener(this);
        findViewById(R.id.iv_play_next).setOnClickListener(this);
        findViewById(R.id.v_cover).setOnClickListener(this);
        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_next_book).setOnClickListener(this);
        playPauseView.setOnClickListener(this);

        showTitle(getCurrentBean().mName);

        initPagerAdapter();

        setupRecycler();

        setupAudio();

        checkMusicActive();

    }

    private void initPagerAdapter() {
        bookPager = findViewById(R.id.book_vp);
        detailAdapter = new DetailPagerAdapter(this, itemListener);

        setupPager();
    }

    /**
     * If other audio is already playing when the reader opens, MainPlayController.playOrPause is
     * called once.
     */
    private void checkMusicActive() {
        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (manager != null && manager.isMusicActive()) {
            Logger.debug(tag, "isMusicActive");
            // 当其它地方启动了音频播放时，停止播放
            MainPlayController.getInstance(this).playOrPause();
        } else {
            Logger.debug(tag, "isMusicActive not");
        }
    }

    /**
     * True from the start of a request until onNext or onError runs.
     */
    private boolean isLoading = false;

    private Disposable loadDisposable;

    /**
     * Starts another book. Queued page and hide messages are dropped so a stale MSG_NEXT cannot
     * turn a page of the new book, the old highlighted item is redrawn, and the current pages are
     * cleared. A fresh pager is inflated and held pending until loadBooks delivers, playback is
     * paused, and the flags are reset. The final toggleControls flips the overlay, so coming from
     * the finish panel (cover visible) the overlay is hidden.
     */
    private void selectBook(int position) {
        hideHandler.removeCallbacksAndMessages(null);

        if (this.startPos >= 0 && this.startPos < bookAdapter.getItemCount()) {
            bookAdapter.notifyItemChanged(this.startPos);
        }
        this.startPos = position;
        bookAdapter.setCurrentBean(getCurrentBean());
        if (detailList != null) {
            detailList.clear();
        }
        // Inflated with no parent; showDetailPages attaches it to pagerContainer.
        pendingPager = (ViewPager) LayoutInflater.from(getBaseContext()).inflate(R.layout.item_book_detail_vp, null);
        pageHandler.removeCallbacksAndMessages(null);
        loadBooks();
        audioHelper.pause();
        updatePlayIcon(true);
        isPlaying = false;
        isFinished = false;

        toggleControls();
    }

    /**
     * Clears queued turns, pauses the old audio and sets the running state with isStopped true.
     * Playback itself happens when pageHandler handles MSG_PLAY, which reads the pager's current
     * index at that moment.
     */
    private void playCurrent() {
        pageHandler.removeCallbacksAndMessages(null);
        audioHelper.pause();
        updatePlayIcon(true);

        pageHandler.sendMessage(createMessage(MSG_PLAY));
    }

    /**
     * Stops the auto-hide so the panel stays up; isFinished makes taps on the cover do nothing
     * until replay or a new book.
     */
    private void showFinishPanel() {
        coverView.setVisibility(View.VISIBLE);
        topGroup.setVisibility(View.VISIBLE);
        controlGroup.setVisibility(View.GONE);
        finishGroup.setVisibility(View.VISIBLE);
        hideHandler.removeCallbacksAndMessages(null);
        isFinished = true;
    }

    /**
     * isStopped true means playback is running. Running with audio pauses the player; running
     * without audio drops the pending auto-turn. Paused with audio resumes the player; paused
     * without audio schedules the next page after pageDelay. The final call then flips isStopped.
     */
    private void togglePlay() {
        //isPlay为true时表明已经是播放状态，点击之后会停止
        if (isStopped) {
            Logger.debug(tag, "isPlay");
            if (isPlaying) {
                audioHelper.pause();
            } else {
                Logger.debug(tag, "not mPlaying");
                pageHandler.removeCallbacksAndMessages(null);
            }
        } else {
            if (isPlaying) {
                audioHelper.start();
            } else {
                pageHandler.sendMessageDelayed(createMessage(MSG_NEXT), pageDelay);
            }
        }
        updatePlayIcon(!isStopped);
    }

    /**
     * An empty URL is treated as a silent page: it waits pageDelay and moves on, or shows the
     * finish panel on the last page. Otherwise the completion listener decides what happens after
     * the audio.
     */
    private void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            isPlaying = false;
            if (bookPager.getCurrentItem() == detailAdapter.getData().size() - 1) {
                showFinishPanel();
            } else {
                pageHandler.sendMessageDelayed(createMessage(MSG_NEXT), pageDelay);
            }
        } else {
            audioHelper.prepare(url);
            isPlaying = true;
        }

    }

    /**
     * Decides by the cover's visibility: a visible cover hides everything and cancels the
     * auto-hide; a hidden cover shows the top and control groups without the finish group and
     * schedules the hide.
     */
    private void toggleControls() {
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.setVisibility(View.INVISIBLE);
            topGroup.setVisibility(View.GONE);
            controlGroup.setVisibility(View.GONE);
            finishGroup.setVisibility(View.GONE);
            hideHandler.removeCallbacksAndMessages(null);
        } else {
            coverView.setVisibility(View.VISIBLE);
            topGroup.setVisibility(View.VISIBLE);
            controlGroup.setVisibility(View.VISIBLE);
            finishGroup.setVisibility(View.GONE);
            hideHandler.sendMessageDelayed(hideHandler.obtainMessage(), controlHideDelay);
        }
    }

    /**
     * Starts the reader at index pos of list; both go into the intent extras read by onCreate.
     */
    public static void start(Activity activity, ArrayList<CommonBean> list, int pos) {
        Intent intent = new Intent(activity, BookActivity.class);
        intent.putExtra(PARAM_POS, pos);
        intent.putParcelableArrayListExtra(PARAM_BOOK_LIST, list);
        activity.startActivity(intent);
    }

    /**
     * true sets the running state (isStopped true) and shows the play drawable; false sets the
     * paused state and shows the pause drawable.
     */
    private void updatePlayIcon(boolean start) {
        if (start) {
            isStopped = true;
            playPauseView.setImageResource(R.drawable.book_play);
        } else {
            isStopped = false;
            playPauseView.setImageResource(R.drawable.book_pause);
        }
    }

    /**
     * Called on the main thread when a load finishes. If a pending pager exists, the old pager is
     * removed and the new one gets the adapter and page listener through setupPager before it is
     * added to the container. The first page is then played directly through playUrl, not through
     * onPageSelected.
     */
    private void showDetailPages() {
        if (detailList == null) {
            return;
        }
        detailAdapter.setData(detailList);
        if (pendingPager != null) {
            pagerContainer.removeView(bookPager);
            bookPager = pendingPager;
            pendingPager = null;
            setupPager();
            pagerContainer.addView(bookPager);
        }
        if (detailList.size() >= 1) {
            CommonBean first = detailList.get(0);
            playUrl(first.getPlayUrl());
            showTitle(getCurrentBean().mName + "-" + first.mName);
            // A play log is sent only when the book came from the list and PlayState has a parent
            // bean; it uses PlayState.mPictureStoryBean's id, not getCurrentBean's.
            if (startPos >= 0 && PlayState.mPictureStoryParentBean != null) {
                CommonBean parentBean = PlayState.mPictureStoryParentBean;
                LogHelper.sendPlayLog(PlayState.mPictureStoryBean.mRid, parentBean.mRid, parentBean.mRootId, 18, parentBean.mFrPath);
            }
        }
    }

    /**
     * Acts only while running, so calling it when already paused does not resume playback.
     */
    private void pausePlayback() {
        if (isStopped) {
            togglePlay();
        }
    }

    /**
     * The message comes from pageHandler's pool with pageHandler as its target, so it only suits
     * pageHandler.
     */
    public Message createMessage(int what) {
        Message message = pageHandler.obtainMessage();
        message.what = what;
        return message;
    }

    /**
     * A tap on a page toggles the overlay.
     */
    public DetailPagerAdapter.PageListener itemListener = new DetailPagerAdapter.PageListener() {
        @Override
        public void onChanged() {
            toggleControls();
        }
    };


    /**
     * API 12 to 18 takes the first branch; API 19 and up use immersive sticky mode, so swiped-in
     * bars hide again by themselves.
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void showTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Marks the exit so onPause leaves playback alone.
     */
    @Override
    public void onBackPressed() {
        isExiting = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                isExiting = true;
                finish();
                break;
            case R.id.iv_play_pause:
                //播放
                togglePlay();
                break;
            case R.id.iv_play_pre:
                //上一张
                pageHandler.sendMessage(createMessage(MSG_PREV));
                break;
            case R.id.iv_play_next:
                //下一张
                pageHandler.sendMessage(createMessage(MSG_NEXT));
                break;
            case R.id.v_cover:
                //触摸屏幕
                if (isFinished) return;
                toggleControls();
                break;
            case R.id.tv_replay:
                //重播
                //跳到第一张
                bookPager.setCurrentItem(0, false);
                playCurrent();
                showTitle(getCurrentBean().mName + "-" + detailList.get(0).mName);
                isFinished = false;
                // The cover is visible on the finish panel, so this hides the whole overlay.
                toggleControls();
                break;
            case R.id.tv_next_book:
                //下一本
                if (bookAdapter != null && startPos < bookAdapter.getItemCount() - 1) {
                    int newStartPos = startPos + 1;
                    selectBook(newStartPos);
                } else {
                    ToastUtils.showShortToast("这已经是最后一本了");
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on flags and the window feature request are set before
        // setContentView, which Android requires for window features.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        requestWindowFeature(1);
        hideSystemUi();
        setContentView(R.layout.activity_book);

        if (getIntent() != null) {
            // Missing extras leave startPos at -1 and bookList null, so getCurrentBean uses
            // PlayState.
            startPos = getIntent().getIntExtra(PARAM_POS, -1);
            bookList = getIntent().getParcelableArrayListExtra(PARAM_BOOK_LIST);
        }
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued page messages keeps MSG_PLAY or MSG_NEXT from reaching views or the
        // released player after destroy.
        pageHandler.removeCallbacksAndMessages(null);
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        audioHelper.release();
        audioHelper.unregisterReceiver();
    }

    @Override
    protected void onPause() {
        // Playback is paused when the screen is left for another one but not when the user is
        // exiting.
        if (!isExiting) {
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is set again on every return, since the system can show its bars while
        // the activity is in the background.
        hideSystemUi();
    }




}
