/*
 * Shows a picture-story book as a full-screen pager, one image page per chapter, and drives
 * chapter audio and automatic page turning. onCreate requests the chapter list for
 * PlayingInfo.mPictureStoryBean; the local and remote results each go through onDataLoaded, which
 * parses the list, sets a new adapter and starts the first page. Selecting a page publishes that
 * chapter to PlayingInfo and broadcasts a play action. A Ticker calls onTick, which turns to the
 * next page when playingPage still matches the shown page and enough time has passed since
 * playStartTime; the play-state listener restarts that clock when a chapter's audio finishes.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.core.app.timer.Ticker;
import base.core.util.filter.BeanFilter;
import base.core.util.lang.StringUtil;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanListParser;
import com.melnodex.child.story.net.log.EventLogger;
import com.melnodex.child.story.net.error.ErrorInfo;
import com.melnodex.child.story.net.request.DataManager;
import com.melnodex.child.story.net.request.DataRequest;
import com.melnodex.child.story.net.request.ProgramRequests;
import com.melnodex.child.story.net.request.RequestCallbacks;
import com.melnodex.child.story.playback.notifier.PlayStateNotifier;
import com.melnodex.child.story.media.PlayerHolder;
import com.melnodex.child.story.media.PlayingInfo;
import com.melnodex.child.story.util.image.ImageLoadListener;
import com.melnodex.child.story.util.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PictureStoryView extends Activity implements ViewPager.OnPageChangeListener, Ticker.TickListener {

    private static final String TAG = "PictureStoryView";

    FixViewPager pager;

    private static final String KEY_POSITION = "STATE_POSITION";

    protected List<CommonBean> beanList;
    protected CommonBean currentBean;
    /**
     * Start time in ms of the shown page's countdown; -1 means the page waits for its audio to
     * finish before the clock starts.
     */
    protected long playStartTime;
    Ticker ticker;
    /**
     * One-based number of the page the auto-turn timer tracks, compared with getCurrentItem() + 1.
     * -1 turns auto turning off and -2 is set while paused; any value that does not match the
     * shown page stops it.
     */
    private int playingPage = -1;
    /**
     * Set when a chapter starts while audio is already playing, so the finish event of the
     * replaced audio is not taken as the end of the new chapter.
     */
    private boolean ignoreNextUpdate = false;
    /**
     * One-element list handed to PlayingInfo as the chapter list; it is cleared and refilled on
     * each playBean.
     */
    protected List<CommonBean> playList = new ArrayList<>();
    /**
     * Blocks overlapping requests; the local, remote or error callback clears it.
     */
    private boolean loadingData = false;

    class PlayListener implements PlayerHolder.PlayStateListener {

        @Override
        public void onPlayFinished(boolean isLoop, CommonBean bean, long err) {
            if (ignoreNextUpdate) {
                ignoreNextUpdate = false;
                return;
            }
            if (bean != currentBean) {
                return;
            }
            if (beanList.get(pager.getCurrentItem()) != bean) {
                return;
            }
            playingPage = pager.getCurrentItem() + 1;
            playStartTime = System.currentTimeMillis();
        }

        @Override
        public void onPlayerReset() {

        }

        @Override
        public void onBeanPrepared(boolean isLoop, CommonBean bean) {

        }

        @Override
        public void onStatusChanged(boolean isLoop, int status, int per, int total) {

        }

        @Override
        public void onProgressChanged(CommonBean bean, long curPos, long totalTime, long curProgress, long secondProgress, boolean isAd, boolean hasNext) {

        }

        @Override
        public void onPlayStart(boolean isStart, long trySee) {
        }

        @Override
        public void onPlayEnd(boolean isEnd) {
        }

        @Override
        public void onBufferingChanged(boolean isStart) {
        }

        @Override
        public void onPlayPause(boolean isStart, long trySee) {
        }

        @Override
        public void onPlayResume(boolean isStart, long trySee) {
        }

        @Override
        public void onPlayStop(boolean isStart, long trySee) {
        }
    }

    PlayListener playListener = new PlayListener();

    public void loadData() {
        DataRequest reqData = ProgramRequests.createListRequest(PlayingInfo.mPictureStoryBean, 0, 100);

        // The request is built before this check, so both a null request and a load in progress
        // return without loading.
        if (loadingData || reqData == null) {
            return;
        }
        loadingData = true;

        // Both the local and the remote callback feed onDataLoaded, so when both arrive the pager
        // is rebuilt and sent back to page 0 twice.
        DataManager.getInstance().load(reqData, new RequestCallbacks.LocalResultCallback<JSONObject>() {
            @Override
            public void onLocalResult(final JSONObject dataJson) {
                loadingData = false;
                onDataLoaded(dataJson);
            }
        }, true, new RequestCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(final JSONObject jsonData) {
                loadingData = false;
                onDataLoaded(jsonData);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ErrorInfo error) {
                loadingData = false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_story_view);
        // Full screen, and the screen stays on while reading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        pager = (FixViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        // The Ticker can tick before data arrives; onTick returns early then because playingPage
        // is still -1, so beanList is never read while null.
        loadData();
        pager.setScrollDurationFactor(3);
        PlayStateNotifier.getInstance(this).addListener(playListener);
        PlayStateNotifier.getInstance(this).refresh();
        ticker = new Ticker(this);
        ticker.start(1000);
    }

    /**
     * Builds one page view per chapter from item_pager_image and handles every button on those
     * pages through one click listener.
     */
    private class PictureAdapter extends PagerAdapter implements View.OnClickListener {
        private LayoutInflater inflater;

        PictureAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Null until the first load, so the pager starts with no pages.
            if (beanList == null) {
                return 0;
            }
            return beanList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            imageLayout.findViewById(R.id.picture_next).setOnClickListener(this);
            imageLayout.findViewById(R.id.picture_pre).setOnClickListener(this);
            imageLayout.findViewById(R.id.picture_play).setOnClickListener(this);
            imageLayout.findViewById(R.id.picture_back).setOnClickListener(this);
            // The manager row is hidden on every page.
            imageLayout.findViewById(R.id.rl_manager).setVisibility(View.GONE);
            imageLayout.findViewById(R.id.g1).setOnClickListener(this);
            imageLayout.findViewById(R.id.g2).setOnClickListener(this);
            imageLayout.findViewById(R.id.g3).setOnClickListener(this);
            imageLayout.findViewById(R.id.index).setOnClickListener(this);

            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            CommonBean bean = beanList.get(position);
            TextView textView = (TextView) imageLayout.findViewById(R.id.picture_text);
            // Caption reads "book name - chapter name".
            textView.setText(PlayingInfo.mPictureStoryBean.mName + " - " + bean.mName);

            // Each page's spinner shows while its image loads and hides on either completion or
            // failure.
            ImageLoader.getInstance().display(imageView, bean.mImgUrl, ImageLoader.createOptions(0, 0),
                    new ImageLoadListener() {
                        @Override
                        public void onLoadComplete(String arg0, final View arg1, Bitmap arg2) {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(String arg0, final View arg1) {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadStart(String arg0, final View arg1) {
                            spinner.setVisibility(View.VISIBLE);
                        }
                    });

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the view returned from instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int selected = pager.getCurrentItem();

            switch (id) {
                case R.id.picture_back:
                    PictureStoryView.this.finish();
                    break;

                case R.id.picture_next:
                    // Next and previous stop at the ends; on the last page next does nothing.
                    if (selected < beanList.size() - 1) {
                        pager.setCurrentItem(selected + 1, true);
                    }
                    break;
                case R.id.picture_play:
                    // Checked arms auto turning for the shown page, e.g. index 2 sets playingPage
                    // 3 to match getCurrentItem() + 1; unchecked sets -1 to stop it. playStartTime
                    // is not reset here, so an already expired clock turns the page on the next
                    // tick. A chapter with audio also gets a pause broadcast either way.
                    if (((CheckBox) v).isChecked()) {
                        playingPage = selected + 1;
                    } else {
                        playingPage = -1;
                    }

                    if (beanList.get(selected).getPlayUrl() != null) {
                        Intent intent = new Intent("melnodex.child.story.pause");
                        sendBroadcast(intent);
                    }
                    break;
                case R.id.picture_pre:
                    if (selected > 0) {
                        pager.setCurrentItem(selected - 1, true);
                    }
                    break;
                case R.id.g1:
                    // The grade buttons log ratings 1 to 3 against the book's id; index logs the
                    // id of the chapter on screen.
                    EventLogger.sendEvent(PlayingInfo.mPictureStoryBean.mRid, "grade", "1");
                    break;
                case R.id.g2:
                    EventLogger.sendEvent(PlayingInfo.mPictureStoryBean.mRid, "grade", "2");
                    break;
                case R.id.g3:
                    EventLogger.sendEvent(PlayingInfo.mPictureStoryBean.mRid, "grade", "3");
                    break;
                case R.id.index:
                    EventLogger.sendEvent(PlayingInfo.mPictureStoryBean.mRid, "index", "" + beanList.get(selected).mRid);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Called by the parser for each chapter; it queries FavDataMgr for favourite and download
     * state and passes the bean through unchanged.
     */
    private BeanFilter<CommonBean> mUpdateState = new BeanFilter<CommonBean>() {
        @Override
        public CommonBean filter(CommonBean bean, Object listData) {
            FavDataMgr.instance().isFav(bean);
            FavDataMgr.instance().isDown(bean);
            return bean;
        }
    };

    private void onDataLoaded(JSONObject data) {
        if (data == null) {
            return;
        }

        // Parses off the UI thread; beanList is replaced on the UI thread just before the new adapter is set.
        final List<CommonBean> list = CommonBeanListParser.V1.parse(data, "list", null, mUpdateState);
        // Null data or a failed parse leaves the current pages in place.
        if (list == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beanList = list;
                // A fresh adapter on each load, then back to page 0; the first chapter is started
                // here directly rather than through onPageSelected.
                pager.setAdapter(new PictureAdapter());
                pager.setCurrentItem(0);
                // An empty list leaves the pager blank and nothing plays.
                if (beanList.isEmpty()) {
                    return;
                }
                playBean(beanList.get(0));
                playingPage = 1;
                // A chapter without a play URL starts its clock now and turns after 4000 ms; one
                // with audio gets -1 and waits for onPlayFinished. A chapter whose URL is an empty
                // string starts its clock here but gets the 2000 ms delay in onTick, since that
                // check is only for null.
                if (beanList.get(0) != null && StringUtil.isEmpty(beanList.get(0).getPlayUrl())) {
                    playStartTime = System.currentTimeMillis();
                } else {
                    playStartTime = -1;
                }

            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and button navigation alike; setting playingPage re-arms auto turning
        // even after the play checkbox turned it off.
        CommonBean bean = beanList.get(position);
        playBean(bean);
        playingPage = position + 1;

        if (StringUtil.isEmpty(bean.getPlayUrl())) {
            playStartTime = System.currentTimeMillis();
        } else {
            playStartTime = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio events are not heard while paused, and -2 never matches a page, so auto turning
        // stops. onResume re-adds the listener but leaves playingPage alone, so turning resumes
        // only after a page change or a finished chapter.
        PlayStateNotifier.getInstance(this).removeListener(playListener);
        PlayStateNotifier.getInstance(this).refresh();
        MobclickAgent.onPageEnd("Picture");
        MobclickAgent.onPause(this);
        playingPage = -2;
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayStateNotifier.getInstance(this).addListener(playListener);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Picture");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_POSITION, pager.getCurrentItem());
    }

    /**
     * A chapter whose play URL is null starts no audio. Otherwise it becomes a one-item playlist
     * in PlayingInfo, with the picture book as the current book, and a play action is broadcast.
     * ignoreNextUpdate records whether audio was already playing, so that audio's finish event is
     * skipped.
     */
    public void playBean(CommonBean bean) {
        if (bean != null && bean.getPlayUrl() != null) {
            ignoreNextUpdate = PlayStateNotifier.getInstance(this).isPlaying();
            currentBean = bean;
            playList.clear();
            playList.add(bean);

            PlayingInfo.mChapterList = playList;
            PlayingInfo.mIndex = 0;
            PlayingInfo.mBookId = 0;
            PlayingInfo.mCurBook = PlayingInfo.mPictureStoryBean;
            PlayingInfo.mTotalCount = 1;
            PlayingInfo.mBookTitle = PlayingInfo.mPictureStoryBean.mName;
            PlayingInfo.mType = PlayingInfo.mPictureStoryBean.mType;
            Intent intent = new Intent("melnodex.child.story.play");
            sendBroadcast(intent);
        }
    }

    // 定时检查：当前页停留超过设定时间后自动翻到下一页
    @Override
    public void onTick() {
        // Acts only while the tracked page is the one on screen. For example, on index 2 with
        // playingPage 3 and a chapter without audio, once more than 4000 ms have passed since
        // selection, setCurrentItem(3) shows the next page, and its onPageSelected moves
        // playingPage on.
        if (playingPage != pager.getCurrentItem() + 1) {
            return;
        }
        // 2000 ms after a chapter's audio ends, 4000 ms on a page with no audio.
        int delay = 2000;
        if (beanList.get(pager.getCurrentItem()).getPlayUrl() != null) {
            delay = 2000;
        } else
            delay = 4000;
        if (System.currentTimeMillis() - playStartTime > delay) {
            // With playStartTime at -1 the elapsed time is always above the delay, so this check
            // is what keeps a page waiting for its audio.
            if (playStartTime == -1) {
                return;
            }
            pager.setCurrentItem(playingPage, true);
        }
    }

}
