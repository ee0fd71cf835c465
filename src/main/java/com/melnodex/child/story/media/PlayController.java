/*
 * Plays the chapters of the current book one at a time, taking each from PlayState.mChapterList at
 * PlayState.mIndex. play() stops whatever is running, then either opens a local chapter file
 * directly or starts a PlayDownloader that writes to a cached or temp path and posts length,
 * progress and error messages to DownloadHandler. Once enough bytes have arrived, or the download
 * has finished, a PlayRunnable thread creates a player, opens mFilePath and starts a one-second
 * progress timer. Player completion and error callbacks and download errors retry through play()
 * under separate counters, stop without advancing, or give up with stopPlayback() and a broadcast
 * asking for the next chapter. Every teardown goes through stopPlayback(), and resetState() clears
 * per-track fields while the retry counters carry over.
 */
package com.melnodex.child.story.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import base.common.app.log.Logger;
import app.util.StorageUtils;
import app.util.ToastUtils;

import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.storage.FilePaths;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.NotificationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds at most one player, one downloader and one progress timer at a time. Every notify method
 * drops its event while no listener is set, so listeners should be attached before play().
 */
public class PlayController {
    private static final String LOG_TAG = "PlayController";
    private static final String DOWNLOAD_FAIL_EVENT = "DownloadFail";
    private static final String START_EXCEPTION_EVENT = "StartException";
    private static final String PLAYING_ERROR_EVENT = "PlayingError";
    private static final String EMPTY_TEXT = "";
    private static final String EMPTY_SUFFIX = "";
    /**
     * Byte floors that configureBuffer applies to the start, pause and resume thresholds when the
     * suffix matches EMPTY_SUFFIX.
     */
    private static final int BUFFER_START_MIN_LEN = 200000;
    private static final int BUFFER_PAUSE_MIN_LEN = 100000;
    private static final int BUFFER_RESUME_MIN_LEN = 200000;
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Bounds the setDataSource loop in PlayRunnable. Because mConnectRetry starts at 1, this
     * allows three attempts in total.
     */
    private static final int MAX_CONNECT_RETRY = 3;
    /**
     * Number of what == 31 player errors allowed inside one five-second window before the track is
     * abandoned.
     */
    private static final int MAX_ERRORS_IN_WINDOW = 5;
    private static final int LOCAL_BUFFER_START_LEN = 130944;
    private static final int LOCAL_BUFFER_PAUSE_LEN = 20480;
    private static int PLAY_CHECK_MSG;
    /**
     * The active player, set to either mLocalPlayer or mNetPlayer by PlayRunnable.selectPlayer and
     * nulled by stopPlayback. Most public methods return 0 or false while it is null.
     */
    private BasePlayer mPlayer;
    private PlayDownloader mDownloader;
    private BasePlayer mLocalPlayer;
    private BasePlayer mNetPlayer;
    private String mFilePath;
    private String mPlayUrl;
    /**
     * Total byte length reported by the downloader's length message. It stays 0 until that message
     * arrives and is also the target that marks a download as complete.
     */
    private long mFileLength;
    private long mDownloadedLength;
    /**
     * Set just before a play thread is started, so DownloadHandler, mSeekHandler and
     * playLocalChapter together start at most one PlayRunnable per track.
     */
    private boolean mPlayStarted;
    private boolean mStopRequested;
    private int mPendingSeek;
    private CommonBean mCurrentBean;
    private int mDuration;
    private Handler mDownloadHandler;
    /**
     * True from startDownload until playback starts or stopPlayback runs. DownloadHandler and
     * mSeekHandler start playback only while it is set.
     */
    private boolean mWaitingDownload;
    private Timer mProgressTimer;
    private long mStartOffset;
    /**
     * Selects a 10-second rather than a 5-second start buffer in configureBuffer.
     * sendNextBroadcast, playNext, autoPlayNext and playPrevious clear it.
     */
    private boolean mHighBitrate = false;

    private PlayerEvents.PlaybackListener mPlayListener = null;
    private PlayerEvents.ProgressListener mBufferListener = null;
    private PlayerEvents.ExtraListener mExtraListener = null;

    /**
     * Counts retries after download errors. resetState does not clear it, so it survives the
     * play() calls those retries make; only a real completion or reset() sets it back to 0.
     */
    int mRetryCount = 0;
    /**
     * Attempt counter for setDataSource; resetState returns it to 1 for each track.
     */
    int mConnectRetry = 1;
    boolean mLoopFlag = false;
    /**
     * mErrorCount and mErrorWindowStart together track what == 31 errors inside a five-second
     * window in mOnErrorListener.
     */
    int mErrorCount = 0;
    long mErrorWindowStart = 0;
    long mLastErrorTime = 0;
    /**
     * Retries used for player errors that match none of the specific cases, allowing two before
     * giving up.
     */
    int mOtherErrorCount = 0;
    private long mResumePosition = 0;
    private int mCurrentPosition = 0;
    /**
     * Marks a pause made through pause(), so resume() restarts only playback that pause() stopped.
     */
    boolean mPausedByInterruption = false;
    /**
     * Counts the seek-in-place attempts after a completion that isRealComplete rejects; the fourth
     * such completion escalates to the error listener.
     */
    int mPlayAttempts = 0;
    private long mLastBufferPos = 0;
    static int sCounter;

    public PlayController() {
        Logger.info(LOG_TAG, "PlayController()");
    }

    /**
     * Converts a bitrate in kbps to byte thresholds; kbps * 128 is bytes per second, so the start
     * length covers 5 seconds of audio, or 10 with mHighBitrate. Example at 48 kbps without
     * mHighBitrate: start 48*5*128 = 30720, pause 18432, resume 30720.
     */
    private void configureBuffer(int kbps, String suffix) {
        if (mHighBitrate) {
            AppConfig.BUFFER_START_LEN = kbps * 10 * 128;
        } else {
            AppConfig.BUFFER_START_LEN = kbps * 5 * 128;
        }
        AppConfig.BUFFER_PAUSE_LEN = kbps * 3 * 128;
        AppConfig.BUFFER_RESUME_LEN = kbps * 5 * 128;
        // The floors raise small values. In the 48 kbps example, start becomes 200000, pause
        // 100000 and resume 200000. At 128 kbps with mHighBitrate, start 163840 also rises to
        // 200000.
        if (suffix.equals(EMPTY_SUFFIX)) {
            AppConfig.BUFFER_START_LEN = Math.max(AppConfig.BUFFER_START_LEN, BUFFER_START_MIN_LEN);
            AppConfig.BUFFER_PAUSE_LEN = Math.max(AppConfig.BUFFER_PAUSE_LEN, BUFFER_PAUSE_MIN_LEN);
            AppConfig.BUFFER_RESUME_LEN = Math.max(AppConfig.BUFFER_RESUME_LEN, BUFFER_RESUME_MIN_LEN);
        } else if (suffix.equals(EMPTY_SUFFIX)) {
            if (mHighBitrate) {
                AppConfig.BUFFER_START_LEN = LOCAL_BUFFER_START_LEN * 40;
            } else {
                AppConfig.BUFFER_START_LEN = LOCAL_BUFFER_START_LEN;
            }
            AppConfig.BUFFER_PAUSE_LEN = Math.max(AppConfig.BUFFER_PAUSE_LEN, LOCAL_BUFFER_PAUSE_LEN);
        }
        Logger.info(LOG_TAG, "start: " + AppConfig.BUFFER_START_LEN + ", pause: "
                + AppConfig.BUFFER_PAUSE_LEN + ", resume: " + AppConfig.BUFFER_RESUME_LEN);
        Logger.info(LOG_TAG, "bitrate: " + kbps + "");
    }

    /**
     * Receives PlayDownloader messages. It is created inside play(), so it runs on the Looper of
     * the thread calling play(); the no-arg Handler constructor requires that thread to have a
     * Looper.
     */
    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // In this case arg1 is the number of bytes downloaded so far and arg2 is the
                    // resource id the downloader is working on.
                    case 134217730:
                        // Messages from an earlier track's downloader carry a different id and are
                        // dropped, so they cannot change the current track's state.
                        if (mCurrentBean.mRid != msg.arg2) {
                            Logger.debug(LOG_TAG, "");
                            break;
                        }
                        int progress = msg.arg1;
                        mDownloadedLength = progress;
                        notifyDownloadProgress(progress);
                        Logger.debug(LOG_TAG, "Downlaodlen" + " " + mDownloadedLength);
                        // Starts playback once the downloaded bytes reach the start threshold.
                        // mPlayStarted keeps later progress messages from starting a second
                        // thread.
                        if (!mPlayStarted && mWaitingDownload && mDownloadedLength >= AppConfig.BUFFER_START_LEN) {
                            mLastBufferPos = progress;
                            mPlayStarted = true;
                            mWaitingDownload = false;
                            Logger.debug(LOG_TAG, "启动播放线程");
                            // The local player is used only if the whole file is already present;
                            // otherwise the streaming AudioTrackPlayer reads the growing file.
                            Thread thread = new Thread(new PlayRunnable(progress == mFileLength));
                            thread.setName("PlayNetRunnable");
                            thread.start();
                        }
                        // Download finished. The temp file is moved to the directory path, whose
                        // name joins rid and size without the dash that the temp name uses.
                        if (progress == mFileLength) {
                            String tempFilePath = FilePaths.getTempFile(mCurrentBean.mRid + "-"
                                            + mCurrentBean.mFileSize,
                                    EMPTY_SUFFIX);
                            String newFilePath = FilePaths.getFileInDirectory(mCurrentBean.mRid + ""
                                    + mCurrentBean.mFileSize, EMPTY_SUFFIX);
                            File oldFile = new File(tempFilePath);
                            File newFile = new File(newFilePath);
                            // A downloaded file played in place has no temp file: its path stays.
                            if (oldFile.renameTo(newFile)) {
                                mFilePath = newFilePath;
                            }
                            mLastBufferPos = progress;
                            Logger.info(LOG_TAG, "" + progress
                                    + "，mFileLength：" + mFileLength);
                            // Asks mSeekHandler to start playback if the start threshold was never
                            // reached, which happens when the file is smaller than the threshold.
                            mSeekHandler.sendEmptyMessage(PLAY_CHECK_MSG);
                            // With no handler, startDownload does nothing until play() creates a
                            // new one for the next track.
                            mDownloadHandler = null;
                        }
                        break;
                    // Here arg1 carries the total file length, which becomes mFileLength and the
                    // target that the progress case compares against.
                    case 134217729:
                        if (mCurrentBean.mRid != msg.arg2) {
                            Logger.debug(LOG_TAG, "");
                            break;
                        }
                        mFileLength = Integer.valueOf(msg.arg1);
                        notifyFileLength(mFileLength);
                        Logger.debug(LOG_TAG,
                                "fileLength " + mFileLength + ": download:" + mDownloadedLength);
                        break;
                    // Download error. The resource id is recorded in PlayState.mErrorList before
                    // deciding whether to retry.
                    case 134217731:
                        if (mCurrentBean.mRid != msg.arg2) {
                            Logger.debug(LOG_TAG, "");
                            break;
                        }
                        Logger.info(LOG_TAG, "播放控制 收到错误" + msg.obj);
                        PlayState.mErrorList.add(PlayState.mRid);
                        // While an unfinished player exists, only a removed cache file causes a
                        // restart. Any other download error is ignored, and playback continues
                        // from the bytes already on disk.
                        if (mPlayer != null && !mPlayer.isCompleted()) {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                Logger.info(LOG_TAG, "收到错误 (msg.obj).equals(cacheFileRemoved)");
                                stopPlayback();
                                ToastUtils.showShortToast("缓存文件被删除,重新为您播放");
                                play();
                                break;
                            }
                            Logger.info(LOG_TAG, "收到错误 其他");
                            return;
                        } else {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                stopPlayback();
                                ToastUtils.showShortToast("缓存文件被删除,重新为您播放");
                                play();
                            } else {
                                Logger.info(LOG_TAG, "播放控制 收到错误 其他错误");
                                // Trace: with mRetryCount 0 the track is replayed and the count
                                // becomes 1; at 1 it is replayed again and becomes 2. The third
                                // error gives up, reports error type 9 and moves to the next
                                // chapter.
                                if (mRetryCount < 2) {
                                    play();
                                    mRetryCount++;
                                } else {
                                    logException(" " + DOWNLOAD_FAIL_EVENT + ": media " + mCurrentBean.mName
                                            + "url = " + mPlayUrl + " error msg: ", (Exception) msg.obj);
                                    UmengInit.onEventWithValue("PlayFail", DOWNLOAD_FAIL_EVENT);
                                    if (mCurrentBean != null) {
                                        saveLog("" + mCurrentBean.mName);
                                        Logger.debug("test", "" + mCurrentBean.mName);
                                    }
                                    notifyLoading(false);
                                    notifyError(mCurrentBean.mRid, 1, 9);
                                    stopPlayback();
                                    sendNextBroadcast();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the Timer's own thread, first after one second and then every second, and only
     * reports while the player is actually playing.
     */
    private void startProgressTimer() {
        mProgressTimer = new Timer();
        mProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mPlayer == null) {
                        return;
                    }
                    if (!mPlayer.isPlaying()) {
                        return;
                    }
                    int duration = mPlayer.getCurrentPosition();
                    if (mDuration != 0) {
                        // Maps the millisecond position to a byte offset. Example: 60000 ms into a
                        // 300000 ms track of 3,000,000 bytes gives 600,000. The long mFileLength
                        // keeps the product from overflowing an int, and the mDuration check
                        // avoids division by zero.
                        mCurrentPosition = (int) (duration * mFileLength / mDuration);
                    }
                    notifyProgress(duration);
                } catch (Exception e) {
                    logException(" Mediaplayer Timer Error:", e);
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * Looks for a complete copy first under the download name (rid-size) and then under the
     * directory name (rid followed by size). The length must equal mFileSize exactly. It leaves
     * mFilePath pointing at the last path checked; on a miss play() replaces it with the temp
     * path.
     */
    private boolean isCachedFileValid(String suffix) {
        mFilePath = FilePaths.getDownloadFile(mCurrentBean.mRid + "-" + mCurrentBean.mFileSize, suffix);
        File file = new File(mFilePath);
        if (file.exists() && (mCurrentBean.mFileSize == file.length())) {
            return true;
        }
        mFilePath = FilePaths.getFileInDirectory(mCurrentBean.mRid + "" + mCurrentBean.mFileSize, suffix);
        file = new File(mFilePath);
        if (file.exists() && (mCurrentBean.mFileSize == file.length())) {
            return true;
        }
        return false;
    }

    /**
     * Plays a chapter already on disk: no downloader is started and the bean's own file path is
     * used. Setting mPlayStarted and clearing mWaitingDownload before the thread starts keeps the
     * download handlers from starting another.
     */
    private void playLocalChapter() {
        if (PlayState.mIndex != -1) {
            if (PlayState.mChapterList != null) {
                if (PlayState.mChapterList.size() != 0) {
                    CommonBean cBean = PlayState.mChapterList.get(PlayState.mIndex);
                    mCurrentBean = cBean;
                    mFilePath = cBean.mFilePath;
                    Logger.info(LOG_TAG, "启动播放线程");
                    PlayState.mPlaying = true;
                    PlayState.mRid = mCurrentBean.mRid;
                    notifyChapterChanged(PlayState.mRid);
                    try {
                        mPlayStarted = true;
                        mWaitingDownload = false;
                        Thread thread = new Thread(new PlayRunnable(true));
                        thread.setName("PlayRunnable");
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears the bitrate flag and the what == 31 count, then sends the next action through
     * PlayState.mActivity. This method does not change PlayState.mIndex itself.
     */
    private void sendNextBroadcast() {
        mHighBitrate = false;
        mErrorCount = 0;
        Intent intent = new Intent("melnodex.child.story.next");
        PlayState.mActivity.sendBroadcast(intent);
    }

    /**
     * Opens and starts one player on its own thread. mLocal chooses between the file player and
     * the streaming player.
     */
    private class PlayRunnable implements Runnable {
        public boolean mLocal = false;

        public PlayRunnable(boolean isLocal) {
            mLocal = isLocal;
        }

        private void selectPlayer() {
            if (mLocal) {
                mLocalPlayer = new LocalMediaPlayer();
                mPlayer = mLocalPlayer;
            } else {
                mNetPlayer = new AudioTrackPlayer();
                mPlayer = mNetPlayer;
            }
        }

        @Override
        public void run() {
            try {
                Logger.debug(LOG_TAG, "PlayRunnable.run()");
                notifyLoading(false);
                selectPlayer();
                mPlayer.setErrorListener(mOnErrorListener);
                mPlayer.setCompletionListener(mOnCompletionListener);
                boolean result = mPlayer.setDataSource(mFilePath);
                // Trace: the first call fails with mConnectRetry 1; after 3 s it is retried at 2;
                // after another 3 s at 3; the loop then ends, giving three attempts in about 6
                // seconds.
                while (!result && (mConnectRetry < MAX_CONNECT_RETRY)) {
                    Thread.sleep(3000);
                    ++mConnectRetry;
                    Logger.info(LOG_TAG, mConnectRetry + "");
                    result = mPlayer.setDataSource(mFilePath);
                }
                // A track whose bean carried no duration takes the player's value here, so
                // listeners get a duration before the timer starts.
                if (mDuration == 0 && result) {
                    mDuration = mPlayer.getDuration();
                    notifyDuration(mDuration);
                }
                if (result) {
                    notifyPlayState(false);
                    // A seek requested before the player existed is applied once the data source
                    // is open.
                    if (mPendingSeek != 0) {
                        seekTo(mPendingSeek);
                    }
                    if (((mPlayer.getDuration() - mDuration) <= 120000)
                            || ((mDuration - mPlayer.getDuration()) <= 120000)
                            || (mDuration == 0)) {
                        mDuration = mPlayer.getDuration();
                    }
                    Logger.info(LOG_TAG, "播放器发送音频总时间: " + mDuration);
                    notifyDuration(mDuration);
                    startProgressTimer();
                } else {
                    UmengInit.onEventWithValue("PlayFail", START_EXCEPTION_EVENT);
                    if (mCurrentBean != null) {
                        saveLog("开始播放错误 " + mCurrentBean.mName);
                        Logger.debug("test", "开始播放错误 " + mCurrentBean.mName);
                    }
                    mHighBitrate = true;
                    notifyError(PlayState.mBookId, 0, 4);
                    stopPlayback();
                    sendNextBroadcast();
                }
            } catch (Exception e) {
                try {
                    // An exception anywhere in run() waits 3 s before stopping, then asks for the
                    // next chapter.
                    logException(" MediaPlayerPlayException: ", e);
                    UmengInit.onEventWithValue("PlayFail", START_EXCEPTION_EVENT);
                    Thread.sleep(3000);
                    mHighBitrate = true;
                    stopPlayback();
                    sendNextBroadcast();
                } catch (Exception ex) {
                }
            }
        }

    }

    /**
     * Called by the player at the end of data. A true end advances to the next chapter; a false
     * one, for example the streaming player catching up with the download, is retried in place.
     */
    private BasePlayer.CompletionListener mOnCompletionListener = new BasePlayer.CompletionListener() {
        @Override
        public void onCompletion(BasePlayer mp) {
            Logger.info(LOG_TAG, "收到播放器完成播放消息");
            /* 播放完成 */
            if (mp.isRealComplete()) {
                Logger.info(LOG_TAG, "");
                // A fully played track clears every retry counter and the what == 31 window, so
                // the next track starts with full retry budgets.
                mRetryCount = 0;
                mOtherErrorCount = 0;
                mErrorCount = 0;
                mHighBitrate = false;
                mErrorWindowStart = 0;
                stopPlayback();
                sendNextBroadcast();
            } else {
                // Seeking to the current position resumes reading from the same point.
                // mPlayAttempts allows three such retries per track, since resetState resets it to
                // 0.
                if (mPlayer != null && mPlayAttempts < 3) {
                    ++mPlayAttempts;
                    Logger.info(LOG_TAG, "不是真完成了，移动到：" + mPlayer.getCurrentPosition());
                    mPlayer.seekTo(mPlayer.getCurrentPosition());
                } else if (mPlayAttempts >= 3) {
                    Logger.info(LOG_TAG, "重试了三次了也不成");
                    // Escalates with what 0 and extra 0. These match none of the ignored or
                    // specific cases, so they land in the general retry branch.
                    mOnErrorListener.onError(mp, 0, 0);
                }
            }

        }
    };

    /**
     * Always returns true, so the player treats every error as handled.
     */
    private BasePlayer.ErrorListener mOnErrorListener = new BasePlayer.ErrorListener() {
        @Override
        public boolean onError(BasePlayer mp, int what, int extra) {
            Logger.info(LOG_TAG, "" + what + ", extra=" + extra);
            // The storage and network checks come first. Each stops playback and shows a tip
            // without broadcasting next, so playback stays stopped until the user acts.
            if (!StorageUtils.isSdcardAvailable()) {
                notifyLoading(false);
                PlayState.mErrorList.add(PlayState.mRid);
                logError(" Mediaplayer Error: sdcardNotFount");
                notifyError(PlayState.mBookId, 0, 4);
                stopPlayback();
                ToastUtils.showShortToast(AppConfig.TIP_NO_SDCARD_PLAY);
                return true;
            }
            // Free space of 10 MB or less counts as no space for the download.
            if(StorageUtils.getAvailableSpaceMb() <= 10){
                notifyLoading(false);
                PlayState.mErrorList.add(PlayState.mRid);
                logError(" Mediaplayer Error: noEnoughSpace");
                notifyError(PlayState.mBookId, 0, 4);
                stopPlayback();
                ToastUtils.showShortToast(AppConfig.TIP_NO_SPACE);
                return true;
            }
            if (!NetworkStateUtil.isConnected()) {
                notifyLoading(false);
                PlayState.mErrorList.add(PlayState.mRid);
                logError(" Mediaplayer Error: noNetwork");
                notifyError(PlayState.mBookId, 0, 4);
                stopPlayback();
                ToastUtils.showShortToast(AppConfig.TIP_CHECK_NETWORK);
                return true;
            }
            // These code combinations are consumed without a retry, a counter change or a stop.
            if (what == -38 || what == 100
                    || what == Integer.MIN_VALUE || what == 44
                    || (what == -1 && extra == 0))
                return true;
            mLastErrorTime = System.currentTimeMillis();
            // Trace: the first error sets the window start and the count becomes 1, then the track
            // is replayed. Errors within 5 s raise the count, and the sixth (count 6 > 5) abandons
            // the track. An error more than 5 s after the window start opens a new window with
            // count 1.
            if (what == 31) {
                Logger.info(LOG_TAG, "错误 what == 31");
                if (mErrorCount == 0) {
                    mErrorWindowStart = mLastErrorTime;
                }
                if (mLastErrorTime - mErrorWindowStart > 5000L) {
                    mErrorWindowStart = mLastErrorTime;
                    mErrorCount = 1;
                    play();
                } else if (++mErrorCount > MAX_ERRORS_IN_WINDOW) {
                    logError(" Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
                    UmengInit.onEventWithValue("PlayFail", "PlayingError");
                    notifyError(PlayState.mBookId, 0, 4);
                    mErrorCount = 0;
                    mErrorWindowStart = 0;
                    stopPlayback();
                    sendNextBroadcast();
                } else {
                    play();
                }
                return true;
            } else if (what == 1 && extra == 31) {
                play();
            } else if (what == 1 && (extra == -1004 || extra == Integer.MIN_VALUE)) {
                play();
            } else {
                // Other errors get two replays, counted in mOtherErrorCount; the third stops and
                // skips to the next chapter.
                if (mOtherErrorCount < 2) {
                    play();
                    mOtherErrorCount++;
                } else {
                    PlayState.mErrorList.add(PlayState.mRid);
                    logError(" Mediaplayer Error: what == " + what + " && extra == " + extra);
                    UmengInit.onEventWithValue("PlayFail", PLAYING_ERROR_EVENT);
                    notifyError(PlayState.mBookId, 0, 4);
                    stopPlayback();
                    sendNextBroadcast();
                }
            }
            return true;
        }
    };

    /**
     * Created when the field is initialised, so it is bound to the Looper of the thread that
     * constructs the controller.
     */
    private Handler mSeekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == PLAY_CHECK_MSG) {
                    if (mPlayer != null) {
                        Logger.debug(LOG_TAG, "SeekTO:" + mPlayer.getDuration());
                        return;
                    }
                    // Example: a 150000-byte file never reaches a 200000-byte start threshold, so
                    // the progress case does not start it. Once mDownloadedLength equals
                    // mFileLength, this starts the file player on the renamed or temp path held in
                    // mFilePath.
                    if (!mPlayStarted && mWaitingDownload && mFileLength == mDownloadedLength) {
                        mLastBufferPos = mDownloadedLength;
                        mPlayStarted = true;
                        mWaitingDownload = false;
                        Logger.debug(LOG_TAG, "再Check里启动播放线程");
                        Thread thread = new Thread(new PlayRunnable(true));
                        thread.setName("PlayRunnable");
                        thread.start();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * stopPlayback calls this before releasing the player, so the reported position is still the
     * real one.
     */
    void notifyPlayStop() {
        if (mPlayListener != null) {
            int position = (mPlayer == null) ? 0 : mPlayer.getCurrentPosition();
            mPlayListener.onBookProgress(false, mCurrentBean, position);
        }
    }

    /**
     * Prefixes the class tag to the message before passing it to the analytics error log.
     */
    private void logError(String methodName) {
        StringBuffer sb = new StringBuffer();
        sb.append(LOG_TAG).append(methodName);
        UmengInit.logError(sb.toString());
    }

    private void logException(String methodName, Exception e) {
        StringBuffer sb = new StringBuffer();
        sb.append(LOG_TAG).append(methodName);
        UmengInit.logException(sb.toString(), e);
    }

    /**
     * Requires the handler that play() creates. Setting mWaitingDownload after downloadAsync
     * allows the progress messages to start playback.
     */
    private void startDownload() {
        Logger.debug(LOG_TAG, "DownloadRunnable");
        if (mDownloadHandler != null) {
            mDownloader = new PlayDownloader(mFilePath, mDownloadHandler, mCurrentBean, false);
            if (mDownloader != null) {
                mDownloader.downloadAsync();
                mWaitingDownload = true;
            }
        }
    }

    /**
     * Order matters: the position is reported before the player is released. The downloader is
     * stopped so its messages cease, and the timer is cancelled before resetState clears the
     * fields it reads. Exceptions are printed and do not propagate.
     */
    private void stopPlayback() {
        try {
            notifyPlayStop();
            mWaitingDownload = false;
            NotificationUtils.showNotification(EMPTY_TEXT);
            if (mDownloader != null) {
                mDownloader.stopDownload();
                mDownloader = null;
            }
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            if (mProgressTimer != null) {
                mProgressTimer.purge();
                mProgressTimer.cancel();
                mProgressTimer = null;
            }
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-track fields only. mCurrentBean, mDuration, mHighBitrate, mRetryCount, mOtherErrorCount
     * and the what == 31 window are kept across calls, which is what lets the retry limits count
     * across repeated play() calls.
     */
    private void resetState() {
        mFilePath = EMPTY_TEXT;
        mPlayUrl = EMPTY_TEXT;
        mFileLength = 0;
        mDownloadedLength = 0;
        mPlayStarted = false;
        mStopRequested = false;
        mPendingSeek = 0;
        mLastErrorTime = 0;
        mLoopFlag = false;
        mConnectRetry = 1;
        mPlayAttempts = 0;
        mDownloadHandler = null;
        mStartOffset = 0;
        mLastBufferPos = 0;
        mCurrentPosition = 0;
        mResumePosition = 0;
        PlayState.mPlaying = false;
    }

    /**
     * Synchronized so concurrent failure paths do not interleave the read-and-rewrite. Only the
     * last directory level is created by mkdir.
     */
    private synchronized void saveLog(String str) {
        // 创建文件夹
        File dirFile = new File(DirMgr.getDirectory(DirMgr.DIR_LOG));
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File file = null;
        try {
            // 创建文件
            file = new File(dirFile, "playController_log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            //读取原来内容
            BufferedReader input = new BufferedReader(new FileReader(file));
            String content = new String();
            String line = new String();
            // The new entry is appended without a trailing newline. On the next call readLine
            // returns it as a line and adds "\n", so entries end up one per line.
            while ((line = input.readLine()) != null) {
                content += line + "\n";
            }
            input.close();
            content += str;
            Logger.info(LOG_TAG, "savedfile==" + file);
            file.createNewFile();

            // 将新的内容写入文件
            FileOutputStream outStream = new FileOutputStream(file);
            byte[] buf = content.getBytes();
            outStream.write(buf);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing with zero or one chapter. Otherwise it advances with wrap-around: with 5
     * chapters, index 4 goes to 5 and then wraps to 0.
     */
    public void playNext() {
        mHighBitrate = false;
        mErrorCount = 0;
        Logger.debug(LOG_TAG, "");
        if (PlayState.mChapterList.size() == 0) {
            return;
        }
        if (PlayState.mChapterList.size() == 1) {
            return;
        }
        ++PlayState.mIndex;
        if (PlayState.mIndex > (PlayState.mChapterList.size() - 1)) {
            PlayState.mIndex = 0;
        }
        PlayState.mRid = PlayState.getCurrentRid();
        play();
    }

    /**
     * Returns true only if playback was actually running and is now paused.
     */
    public boolean pause() {
        try {
            if (mPlayer == null) {
                return false;
            }
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPausedByInterruption = true;
                notifyPlayState(true);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean resume() {
        try {
            if (mPlayer == null) {
                return false;
            }
            // Refuses when the pause did not come from pause(), when the player is not in its
            // paused state, or when a stop has been requested.
            if (!mPausedByInterruption || !mPlayer.isPaused() || mStopRequested) {
                return false;
            }
            mPlayer.start();
            mPausedByInterruption = false;
            notifyPlayState(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getCurrentPosition() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    /**
     * Milliseconds, taken from the bean in play() and possibly replaced by the player's value in
     * PlayRunnable.
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * The total file size in bytes, not a buffered amount, narrowed to int.
     */
    public int getBufferLength() {
        return (int) mFileLength;
    }

    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    /**
     * Called for automatic advancing. A single chapter with request type 19 stops here; other
     * single-chapter lists replay.
     */
    public void autoPlayNext() {
        mHighBitrate = false;
        mErrorCount = 0;
        Logger.debug(LOG_TAG, "");
        if (PlayState.mChapterList.size() == 0) {
            return;
        }
        if (PlayState.mChapterList.size() == 1 && PlayState.mRequestType == 19) {
            return;
        }
        // Only play mode 0 advances with wrap-around. Any other mode calls play() with the same
        // index and replays the current chapter.
        if (PlayState.mPlayMode == 0) {
            ++PlayState.mIndex;
            if (PlayState.mIndex > (PlayState.mChapterList.size() - 1)) {
                PlayState.mIndex = 0;
            }
            PlayState.mRid = PlayState.getCurrentRid();
        }
        play();
    }

    /**
     * Synchronized so that concurrent retries from handlers, player callbacks and public calls set
     * up one track at a time. Each call first tears down the previous track completely.
     */
    public synchronized void play() {
        Logger.info(LOG_TAG, "play()");
        AppConfig.RESTART_APP = false;
        stopPlayback();
        notifyLoading(true);
        UmengInit.onEventWithValue("PlayAllSrc", PlayState.mCurBook.mRequestType + "");
        // A negative index is clamped to 0. An index past the end returns without starting
        // anything.
        if (PlayState.mIndex < 0) {
            PlayState.mIndex = 0;
        }
        if (PlayState.mIndex >= PlayState.mChapterList.size()) {
            return;
        }
        CommonBean newBean = PlayState.mChapterList.get(PlayState.mIndex);
        // Rejected beans show a toast, and playNext runs after 500 ms through DelayTaskScheduler
        // instead of recursing right away.
        if (!AdGate.acceptBean(newBean)) {
            ToastUtils.showLongToast("需购买VIP才能播放此资源，开始播放下一首");
            DelayTaskScheduler.getInstance().schedule(500, new DelayTaskScheduler.DelayedTask() {
                @Override
                public void run() {
                    playNext();
                }
            });
            return;
        }
        HistoryDataMgr.Ins.updateIndex(PlayState.mIndex);
        mCurrentBean = newBean;
        PlayState.mRid = PlayState.getCurrentRid();
        PlayState.mPlaying = true;
        // A fresh handler per track. The resource-id check inside it filters out messages still
        // coming from earlier downloaders.
        mDownloadHandler = new DownloadHandler();
        mDuration = mCurrentBean.mDuration;
        if (mDuration != 0) {
            notifyDuration(mDuration);
        }
        notifyChapterChanged(mCurrentBean.mRid);
        NotificationUtils.showNotification(mCurrentBean.mName + "-" + mCurrentBean.mArtist);
        // Chooses the buffer profile from the play URL: 128 kbps when the suffix is found in the
        // URL, otherwise 48 kbps.
        mPlayUrl = mCurrentBean.getPlayUrl();
        String suffix = EMPTY_SUFFIX;
        if (mPlayUrl != null && mPlayUrl.indexOf(EMPTY_SUFFIX) != -1) {
            suffix = EMPTY_SUFFIX;
            configureBuffer(128, EMPTY_SUFFIX);
        } else {
            configureBuffer(48, suffix);
        }
        // Local beans go to playLocalChapter. Remote beans reuse a complete cached copy if one
        // exists, otherwise a temp path, and both cases go through startDownload.
        if (mCurrentBean.mIsLocal) {
            playLocalChapter();
        } else {
            if (!isCachedFileValid(suffix)) {
                mFilePath = FilePaths.getTempFile(mCurrentBean.mRid + "-" + mCurrentBean.mFileSize, suffix);
            }
            Logger.debug(LOG_TAG, "" + mFilePath + ",name：" + mCurrentBean.mName);
            startDownload();
        }
    }

    /**
     * Returns true when playback ends up paused or cannot be resumed, false after a resume and
     * also when there is no player.
     */
    public boolean togglePause() {
        try {
            if (mPlayer == null) {
                return false;
            }
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                notifyPlayState(true);
            } else {
                if (!mPlayer.isPaused() || mStopRequested) {
                    return true;
                }
                mPlayer.start();
                notifyPlayState(false);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void playPrevious() {
        mHighBitrate = false;
        mErrorCount = 0;
        Logger.debug(LOG_TAG, "");
        // Wraps to the last chapter only in play mode 0. In other modes an index below 0 is
        // clamped back to 0, so from the first chapter it replays chapter 0.
        --PlayState.mIndex;
        if (PlayState.mIndex < 0) {
            if (PlayState.mPlayMode == 0) {
                PlayState.mIndex = PlayState.mChapterList.size() - 1;
            }
        }
        if (PlayState.mIndex < 0) {
            PlayState.mIndex = 0;
        }
        play();
    }

    public void setPlayListener(final PlayerEvents.PlaybackListener listener) {
        mPlayListener = listener;
    }

    public void setBufferListener(final PlayerEvents.ProgressListener listener) {
        mBufferListener = listener;
    }

    /**
     * Full stop for callers, by way of the same teardown used internally.
     */
    public void stop() {
        stopPlayback();
        try {
            if (mPlayer != null) {
                mPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeking to exactly the known duration counts as the end of the track and advances. Other
     * seeks need a prepared player that is playing or paused.
     */
    public boolean seekTo(int msec) {
        try {
            if ((msec == mDuration) && (mDuration != 0)) {
                stopPlayback();
                sendNextBroadcast();
                return true;
            }
            if (mPlayer == null) {
                return false;
            }
            if (!mPlayer.isPrepared()) {
                return false;
            }
            if (!mPlayer.isPlaying() && !mPlayer.isPaused()) {
                return false;
            }
            mPlayer.seekTo(msec);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The notify methods forward to listener callbacks with different names: errors go to
     * onPlayModeChanged, download progress to onSeekDone, file length to onBufferDuration, loading
     * to onPlayingChanged, and position to onPositionChanged.
     */
    void notifyPlayState(boolean state) {
        if (mPlayListener != null) {
            mPlayListener.onPlayStateChanged(state);
        }
    }

    void notifyBufferStart() {
        if (mBufferListener != null) {
            mBufferListener.onBufferStart();
        }
    }

    void notifyDuration(long duration) {
        if (mPlayListener != null) {
            mPlayListener.onDurationChanged(false, duration);
        }
    }

    void notifyError(int bookId, int extra, int errorType) {
        if (mPlayListener != null) {
            mPlayListener.onPlayModeChanged(false, bookId, extra, errorType);
        }
    }

    void notifyFileLength(long length) {
        if (mPlayListener != null) {
            mPlayListener.onBufferDuration(false, length);
        }
    }


    void notifyLoading(boolean flag) {
        if (mPlayListener != null) {
            mPlayListener.onPlayingChanged(flag);
        }
    }

    void notifyProgress(long progress) {
        if (mPlayListener != null) {
            mPlayListener.onPositionChanged(false, progress);
        }
    }

    void notifyBufferStop() {
        if (mBufferListener != null) {
            mBufferListener.onBufferStop();
        }
    }

    void notifyDownloadProgress(long progress) {
        if (mPlayListener != null) {
            mPlayListener.onSeekDone(false, progress);
        }
    }

    /**
     * The rid argument is not used; listeners receive the current bean.
     */
    void notifyChapterChanged(int rid) {
        if (mPlayListener != null) {
            mPlayListener.onBeanChanged(false, mCurrentBean);
        }
    }

    /**
     * Clears the two retry counters that stopPlayback keeps, so the next play() gets full download
     * and player retry budgets.
     */
    public void reset() {
        mRetryCount = 0;
        mOtherErrorCount = 0;
        stopPlayback();
    }
}
