/*
 * Connects activities to the bound PlayService and passes its playback events on to registered
 * PlaybackListener objects. Commands go out as broadcasts on the current activity (pause, seek,
 * next, prev, stop, exit). Queries such as duration and volume go through the binder and return 0
 * or false until onServiceConnected has set bound. Service events enter through PlayerListener,
 * which updates the shared duration, position and buffer fields, runs the buffering and play-count
 * logic, and hands each event to every listener through ListenerAction objects, some of them
 * posted to the UI thread. The SeekBar callbacks read the same fields to freeze position updates
 * while dragging and to work out the seek target.
 */
package com.melnodex.child.story.drawer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.widget.SeekBar;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppController;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.lyric.LyricModel;
import com.melnodex.child.story.lyric.LyricsManagerImpl;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.PlayerEvents.PlaybackListener;
import com.melnodex.child.story.player.StateListener;
import com.melnodex.child.story.popup.ClickThrottle;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NotificationUtils;

import base.common.app.log.Logger;
import app.util.StorageUtils;
import app.util.ToastUtils;
import base.core.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPlayController implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Static and replaced on every getInstance call, so broadcasts and UI-thread posts go through
	 * the activity passed most recently.
	 */
	static Activity currentActivity = null;

	private static MainPlayController instance = null;
	/**
	 * Static, created in the constructor and reused for every bind and unbind.
	 */
	private static PlayServiceConnection serviceConnection = null;


	private final String logTag = "MainPlayController";

	private PlayService.PlayServiceBinder playService = null;

	/**
	 * Seek bar and progress values run from 0 to this scale, so 100 is the halfway mark.
	 */
	private final int progressScale = 200;
	/**
	 * Reset to 0 on each new touch; onStopTrackingTouch ignores a release within 1000 ms of the
	 * last seek it sent.
	 */
	private long lastSeekTime = 0;

	/**
	 * PlayerListener writes these values, and the buffering checks and seek math read them; their
	 * unit is whatever the service reports.
	 */
	long duration = 0;
	long bufferLength = 0;
	long position = 0;
	private long bufferPosition = 0;

	private boolean seeking = false;
	private boolean buffering = false;
	private boolean bound = false; // 是否与Service绑定
	private boolean playing = false; // 是否正在播放

	// 当前播放的bean
	CommonBean currentBean = null;

	/**
	 * Set once the play count for the current bean is sent and cleared in onBeanChanged, so each
	 * bean is counted at most once.
	 */
	boolean playRecorded = false;

	private List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();

	/**
	 * The single PlayerListener handed to the service binder when it connects.
	 */
	private PlaybackListener listener = new PlayerListener(this);

	/**
	 * 计算长度百分比（范围0~progressScale）
	 *
	 * @param max 长度上限
	 * @param val 需要计算的长度
	 * @return 长度百分比（范围0~progressScale）
	 */
	private int progressOf(final long max, final long val) {
		// A zero max gives 0 instead of dividing by zero. The product is taken in long before the
		// cast, e.g. max 120000 and val 30000 give 200 * 30000 / 120000 = 50.
		if (max == 0) {
			return 0;
		} else {
			return (int) (progressScale * val / max);
		}
	}

	private MainPlayController(Activity activity) {
		// PlayState.mActivity is assigned only here, so later getInstance calls with another
		// activity do not update it.
		currentActivity = activity;
		serviceConnection = new PlayServiceConnection();
		PlayState.mActivity = activity;
	}

	public static MainPlayController getInstance(Activity activity) {
		// Lazily creates the one instance; later calls keep it and only swap in the new activity.
		if (instance == null) {
			instance = new MainPlayController(activity);
		}
		currentActivity = activity;
		return instance;
	}

	private void sendAction(String action) {
		sendActionLogged(null, null, action);
	}

	private void sendActionLogged(final String logPage, final String logEvent,
			String action) {
		Intent intent = new Intent(action);
		// Without an activity the broadcast is dropped, but the event below is still recorded when
		// a page is given.
		if (currentActivity != null) {
			currentActivity.sendBroadcast(intent);
		}

		if (!StringUtils.isEmpty(logPage)) {
			UmengInit.onEventWithValue(logPage, logEvent);
		}
	}

	private void sendSeek(int progress) {
		// pos carries the absolute target the caller computed from duration, not the 0..200 seek
		// bar value.
		Intent seekIntent = new Intent("melnodex.child.story.seek");
		seekIntent.putExtra("local", false); // 非本地跳转
		seekIntent.putExtra("pos", progress);
		currentActivity.sendBroadcast(seekIntent);

	}

	/**
	 * 设置新的播放模式并通知播放观察者
	 */
	private void setPlayMode(int mode) {
		PlayState.mPlayMode = mode;
		// After the mode is stored, observers registered under OBSERVER_PLAY are told loading has
		// finished.
		DelayTaskScheduler.getInstance().dispatch(ObserverType.OBSERVER_PLAY,
				new DelayTaskScheduler.EventCallback<StateListener>() {
					@Override
					public void onEvent() {
						target.onLoadingChanged(false);
					}
				});
	}

	final void updatePlayState(final boolean paused) {
		// Runs on the UI thread because it touches listeners and the notification's RemoteViews;
		// the playing flag set here is what addListener reports to new listeners.
		this.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The event carries the paused flag: the stored playing flag is its opposite, and
				// listeners below receive it unchanged.
				MainPlayController.this.playing = !paused;

			MainPlayController.this.forEachListener(new MainPlayController.ListenerAction() {
					public void apply(final PlaybackListener listener) {
						listener.onPlayStateChanged(paused);
					}
				});

				// The notification is updated only when NotificationUtils.noti already exists; the
				// channel helper returns the NotificationManager used to repost it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					NotificationManager nm = NotificationUtils.createNotificationChannel(MainPlayController.this.currentActivity);
					if (null != NotificationUtils.noti) {
						// While paused the notification shows the start drawable, otherwise the
						// pause drawable; the same notification id is reused so the existing
						// notification is updated in place.
						if (paused) {
							NotificationUtils.noti.contentView.setImageViewResource(R.id.paly_pause_music,
									R.drawable.player_start_selector);
						} else {
							NotificationUtils.noti.contentView.setImageViewResource(R.id.paly_pause_music,
									R.drawable.player_pause_selector);
						}

						nm.notify(NotificationUtils.NOTIFICATION_ID, NotificationUtils.noti);
					}
				}
			}
		});
	}

	final void forEachListener(ListenerAction action) {
		if (this.listeners != null) {
			// Indexed loop over the live list, so a listener appended during dispatch is reached
			// in the same pass.
			for (int i = 0; i < this.listeners.size(); i++) {
				action.apply(this.listeners.get(i));
			}
		}
	}

	/**
	 * 取消service绑定，exit为true时通知退出
	 */
	public void disconnect(boolean exit) {

		Logger.info(this.logTag, "disconnect()");

		// Detaches the binder's listeners first so no events arrive during or after the unbind.
		if (this.playService != null) {
			this.playService.clearPlayerListener();
			this.playService.clearProgressListener();
		}
		// Unbinds only when bound and an activity exists; in any other case the app exit is called
		// directly, whatever the exit flag says.
		if ((currentActivity != null) && (this.bound)) {
			currentActivity.unbindService(serviceConnection);
			Logger.info(this.logTag, "disconnect");
			if (exit) {
				// 给service发送exit action，退出程序
				Intent intent = new Intent("melnodex.child.story.exit");
				currentActivity.sendBroadcast(intent);
			}
		} else {
			AppController.getInstance(App.getInstance()).exit(true);
		}
		this.bound = false;
	}

	public int getPlayerPosition() {
		// This and the binder queries below return 0 (or do nothing) until the service connection
		// has set bound.
		if (this.bound) {
			return this.playService.getPlayState();
		}
		return 0;
	}

	public int getPlayerDuration() {
		if (this.bound) {
			return this.playService.getDuration();
		}
		return 0;
	}

	public int getBufferedLength() {
		if (this.bound) {
			return this.playService.getBufferLength();
		}
		return 0;
	}

	public int getVolume() {
		if (this.bound) {
			return this.playService.getVolume();
		}
		return 0;
	}

	public int getMaxVolume() {
		if (this.bound) {
			return this.playService.getMaxVolume();
		}
		return 0;
	}

	public void setVolume(int volume) {
		if (this.bound) {
			this.playService.setVolume(volume);
		}
	}

	public void connect() {
		bindService();
	}

	public boolean isPlaying() {
		if (bound) {
			return this.playService.isPlaying();
		}
		return false;
	}

	public void release() {

	}

	public void disconnectAndExit() {
		this.disconnect(true);
	}

	public void reconnect() {
		this.connect();
	}

	public void next() {
		// next and prev are ignored unless PlayState reports playback; each goes out as a
		// broadcast and is recorded as a play operation.
		if (!PlayState.mPlaying) {
			return;
		}
		Intent intent = new Intent("melnodex.child.story.forcenext");
		currentActivity.sendBroadcast(intent);
		UmengInit.onEventWithValue("ActPlayOperate", "next");
	}

	/**
	 * 播放或者暂停
	 * */
	public void playOrPause() {
		// Runs only when ClickThrottle.checkClick accepts the play_pause_btn key.
		if (ClickThrottle.checkClick("play_pause_btn")) {
			if (PlayState.mPlaying) {
				sendActionLogged("ActPlayOperate", "PlayOrPause", "melnodex.child.story.pause");
			} else {
				// Nothing is started from here when idle: after the storage checks (no card, or 10
				// or less available space) the user only gets a tip to pick a track.
				if (!StorageUtils.isSdcardAvailable()) {
					ToastUtils.showShortToast(AppConfig.TIP_NO_SDCARD_PLAY);
					return;
				}
				if (StorageUtils.getAvailableSpaceMb() <= 10) {
					ToastUtils.showShortToast(AppConfig.TIP_NO_SPACE);
					return;
				}

				ToastUtils.showShortToast(com.melnodex.child.story.AppConfig.getString(R.string.choose_song_to_play));
			}

		}
	}

	public void prev() {
		if (!PlayState.mPlaying) {
			return;
		}
		Intent intent = new Intent("melnodex.child.story.prev");
		currentActivity.sendBroadcast(intent);
		UmengInit.onEventWithValue("ActPlayOperate", "prev");
	}

	public void seekTo(int position) {
		if (this.bound)
			this.playService.seekTo(position);
	}

	public void stopPlayback() {
		Intent stopIntent = new Intent("melnodex.child.story.stop");
		this.currentActivity.sendBroadcast(stopIntent);
	}

	public void addListener(PlaybackListener listener) {
		if (listener == null)
			return;
		// Removing first keeps one entry per listener and moves it to the end; the new listener
		// then gets a snapshot with zero buffer values and seeking false.
		this.listeners.remove(listener);
		this.listeners.add(listener);

		listener.onPlayInfo(currentBean, this.duration, position, 0,
				0, playing, false);
	}

	public void updateBuffering(final long duration, final long position) {
		// duration is stored even on early return; while the user drags the seek bar, position is
		// left alone so the drag target is not overwritten.
		this.duration = duration;
		if ((this.duration <= 0) || (this.seeking)) {
			return;
		}
		this.position = position;
		if ((this.duration <= 0) || (this.position < 0)) {
			return;
		}

		// 实际进度
		int actualPosition = progressOf(this.duration, this.position);
		// 缓冲进度
		int bufferProgress = progressOf(this.bufferLength,
				this.bufferPosition);
		// The buffer logic runs only for a partly loaded file whose buffer size is known.
		if (this.bufferPosition == this.bufferLength || this.bufferLength == 0) {
			// 缓冲已完成或尚无缓冲信息
		} else {
			if (!this.buffering) {
				// 缓冲时长
				long bufferDuration = (bufferProgress - actualPosition)
						* this.bufferLength / progressScale;
				// Pauses once when playback is behind the buffered point by at most
				// BUFFER_PAUSE_LEN and the buffer is below 190 of 200; the buffering flag blocks
				// repeat pauses until checkBufferResume clears it.
				if (actualPosition < bufferProgress
						&& bufferDuration <= AppConfig.BUFFER_PAUSE_LEN
						&& (bufferProgress < progressScale - 10)) {
					this.buffering = true;
					this.sendAction("melnodex.child.story.pause");
				}
			}
		}
	}

	// 检测是否可以取消缓冲
	public void checkBufferResume(final long bufferLen, final long bufferPos) {
		// The buffer fields are stored before validation, so invalid values still replace the
		// previous ones.
		this.bufferLength = bufferLen;
		this.bufferPosition = bufferPos;
		if ((bufferLen <= 0) || (bufferPos < 0)) {
			return;
		}

		// 缓冲进度到最后时，可以直接取消缓冲
		int bufferProgress = bufferLen == bufferPos ? 200 : (int) (progressScale * bufferPos / this.bufferLength);
		if (this.buffering) {
			// 缓冲时长
			long bufferDuration = (bufferProgress - progressOf(this.duration, this.position))
					* this.bufferLength / progressScale;

			// Continuing the 5000 example, bufferPosition 60000 gives bufferProgress 120 and (120
			// - 50) * 100000 / 200 = 35000; at or above BUFFER_RESUME_LEN the same pause action
			// that halted playback is sent again and the flag is cleared.
			if (bufferDuration >= AppConfig.BUFFER_RESUME_LEN
					|| bufferProgress == progressScale) {
				Intent intent = new Intent("melnodex.child.story.pause");
				currentActivity.sendBroadcast(intent);
				Logger.debug(this.logTag, "sendSeekEvent 6");
				this.buffering = false;
			}
		}
	}

	public void pauseIfPlaying() {
		// Asks the bound service rather than PlayState, so nothing is sent while unbound.
		if (isPlaying()) {
			Intent intent = new Intent("melnodex.child.story.pause");
			currentActivity.sendBroadcast(intent);
			UmengInit.onEventWithValue("ActPlayOperate", "VideoPlayOrPause");
		}
	}

	public void removeListener(PlaybackListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Clearing the timestamp lets the first release after a new touch pass the 1000 ms guard;
		// seeking freezes position updates in updateBuffering.
		this.lastSeekTime = 0L;
		this.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		long now = System.currentTimeMillis();
		if (now - this.lastSeekTime > 1000) { // 禁止短时间重复seek
			this.lastSeekTime = now; // 记录seek时间
			// 得到seek进度
			int seekProgress = seekBar.getProgress();
			// 缓冲进度
			int bufferProgress = seekBar.getSecondaryProgress();
			// 可以seek，必须小于缓冲进度
			if (seekProgress < bufferProgress) {
				// 具体时间
				long seekPosition = this.duration * seekProgress / progressScale;
				// 整个文件都已下载完成。直接操作
				if (this.bufferPosition == this.bufferLength) {
					// Example: duration 200000 and seekProgress 50 give seekPosition 200000 * 50 /
					// 200 = 50000; only targets below the secondary (buffered) progress reach this
					// point.
					sendSeek((int) seekPosition);
					Logger.debug(this.logTag, "sendSeekEvent 5");
				} else {
					// 未在缓冲，且缓冲时长不超过暂停阈值，直接操作
					if (!this.buffering
							&& ((bufferProgress - seekProgress)
									* this.bufferLength / progressScale) <= AppConfig.BUFFER_PAUSE_LEN) {
						// Whether buffering or not, all three branches here send the same seek and
						// differ only in the debug tag.
						sendSeek((int) seekPosition);
						Logger.debug(this.logTag, "sendSeekEvent 1");
					}
					// 正在缓冲，但是缓冲时长大于恢复阈值，直接操作
					else if (this.buffering
							&& ((bufferProgress - seekProgress)
									* this.bufferLength / progressScale) >= AppConfig.BUFFER_RESUME_LEN) {
						sendSeek((int) seekPosition);
						Logger.debug(this.logTag, "sendSeekEvent 2");
					} else {
						// 其他情况同样直接跳转
						this.sendSeek((int) seekPosition);
						Logger.debug(this.logTag, "sendSeekEvent 3");
					}
				}
			}
			// seekbar到达最后。显示满
			else if (seekProgress == 200) {
				// Dragging to the very end (200) seeks to the full duration; any other target at
				// or past the buffered progress is ignored.
				sendSeek((int) this.duration);
				Logger.debug(this.logTag, "sendSeekEvent 4");
			}
		}
		// Cleared whether or not a seek was sent, so position updates resume.
		this.seeking = false;
	}

	/**
	 * Receives the service's events. Most handlers return at once when PlayState.mRequestType is
	 * 19 (onBookProgress still forwards, and onPlayModeChanged does nothing); the rest update
	 * controller fields and then forward the event to the registered listeners.
	 */
	class PlayerListener implements PlaybackListener {
		final MainPlayController controller;

		PlayerListener(MainPlayController controller) {
			this.controller = controller;
		}

		// 特殊处理 不对电台类做任何处理
		private boolean isRadioType() {
			return PlayState.mRequestType == 19;
		}

		public void onDurationChanged(final boolean playing,
				final long duration) {
			if (isRadioType())
				return;
			CommonBean bean = PlayState.getCurrentChapter();
			// The chapter's own duration wins when positive; DurationAction reads
			// controller.duration when applied, so listeners get this value rather than the raw
			// argument.
			if (bean != null && bean.mDuration > 0) {
				this.controller.duration = bean.mDuration;
			} else {
				this.controller.duration = duration;
			}
			this.controller.forEachListener(new DurationAction(this, playing));
		}

		public void onPlayStateChanged(final boolean paused) {
			if (isRadioType())
				return;
			this.controller.updatePlayState(paused);
		}

		public void onStopped() {
			if (isRadioType())
				return;
			this.controller.forEachListener(new StoppedAction(this));
		}

		public void onPlayingChanged(final boolean playing) {
			if (isRadioType())
				return;
			this.controller.forEachListener(new PlayingAction(this, playing));

			// 加载歌词
			if (playing) {
				// Lyric state is reset before loading so the new chapter starts from
				// INITIALIZATION.
				LyricsManagerImpl.getInstance().setState(
						LyricModel.LoadState.INITIALIZATION);
				LyricsManagerImpl.getInstance().load(
						PlayState.getCurrentChapter());
			}
		}

		public void onSeekDone(final boolean playing, final long position) {
			if (isRadioType())
				return;
			// The seek position is passed as the buffer position together with the current buffer
			// length; listeners then get onSeekDone on the UI thread.
			this.controller.checkBufferResume(this.controller.bufferLength,
					position);
			MainPlayController.currentActivity.runOnUiThread(new SeekDispatchRunnable(this,
					playing, position));
		}

		public void onBookProgress(final boolean playState, CommonBean item,
				final long time) {
			this.controller
					.forEachListener(new BookProgressAction(this, playState, item, time));
			// 保存书的播放进度播放
			if (time > 0 && item != null && !isRadioType()) {
				// Progress is passed in seconds (time / 1000) and only for positive times.
				LogHelper.noOp(item.mRid, time / 1000);
			}
		}

		public void onBeanChanged(final boolean playState,
				final CommonBean item) {

			// 电台与播放器处于两个播放状态下了，播放器事件不接受
			if (isRadioType())
				return;

			// 睡眠到了，禁止执行播放器内其他操作
			if (!SleepTimer.getInstance().checkSleepExpired())
				return;

			// checkSleepExpired above spends one sleep tick per bean change and blocks the update
			// on expiry; resetting playRecorded lets onPositionChanged count the new bean once.
			this.controller.playRecorded = false;
			this.controller.currentBean = item;
			this.controller.forEachListener(new BeanChangedAction(this, playState, item));
			// 取消、启播不保存记录
			if (item.mIsMusic != 6) {
				FavDataMgr.instance().insertRecent(item);
			}

			// 只有从分类进入的点击才发送启播记录
			if (this.controller.currentBean.mRequestType == 1001) {
				LogHelper.sendPlayLogV2(this.controller.currentBean.mRid);
			}
		}

		public void onBufferDuration(final boolean playing,
				final long bufferDuration) {
			if (isRadioType())
				return;
			// Stored so updateBuffering, checkBufferResume and the seek math use the latest buffer
			// size.
			this.controller.bufferLength = bufferDuration;
			this.controller.forEachListener(new BufferDurationAction(this, playing, bufferDuration));
		}

		public void onPositionChanged(final boolean playing, final long position) {
			if (isRadioType())
				return;
			this.controller.position = position;

			// 统计播放量
			if (!this.controller.playRecorded && position > 5000
					&& this.controller.currentBean != null) {
				// Counted once per bean after position passes 5000 with a bean set; request type
				// 1001 is logged as 1001, any other as 1.
				int logBTYpe = this.controller.currentBean.mRequestType != 1001 ? 1
						: 1001;
				LogHelper.sendPlayLog(this.controller.currentBean.mRid,
						PlayState.mCurBook.mRid, PlayState.mCurBook.mRootId,
						logBTYpe, PlayState.mCurBook.mFrPath);
				this.controller.playRecorded = true;
			}

			// The buffering checks run on the calling thread; only the listener dispatch is posted
			// to the UI thread.
			this.controller.updateBuffering(this.controller.duration, position);
			MainPlayController.currentActivity.runOnUiThread(new PositionDispatchRunnable(this,
					playing, position));
		}

		public void onPlayInfo(CommonBean item, final long duration,
				final long position, final long bufferLength,
				final long bufferPosition, final boolean playing,
				final boolean seeking) {
			if (isRadioType())
				return;
			this.controller.forEachListener(new PlayInfoAction(this, item, duration, position,
					bufferLength, bufferPosition, playing, seeking));
		}

		public void onPlayModeChanged(boolean playing, int mode,
				int remainingTime, int remainingCount) {
		}

		/**
		 * Captures the event's values so the later UI-thread dispatch uses them even if the
		 * controller fields change meanwhile.
		 */
		class PositionDispatchRunnable implements Runnable {
			final MainPlayController.PlayerListener playerListener;
			final boolean playing;
			final long position;

			PositionDispatchRunnable(MainPlayController.PlayerListener playerListener,
					boolean playing, long position) {
				this.playerListener = playerListener;
				this.playing = playing;
				this.position = position;
			}

			public void run() {
				this.playerListener.controller.forEachListener(new PositionDispatchAction(this));
			}

			class PositionDispatchAction implements
					MainPlayController.ListenerAction {
				final MainPlayController.PlayerListener.PositionDispatchRunnable runnable;

				PositionDispatchAction(MainPlayController.PlayerListener.PositionDispatchRunnable runnable) {
					this.runnable = runnable;
				}

				public void apply(PlaybackListener listener) {
					listener.onPositionChanged(this.runnable.playing,
							this.runnable.position);
				}
			}
		}

		/**
		 * Same pattern as PositionDispatchRunnable, used for seek completion.
		 */
		class SeekDispatchRunnable implements Runnable {
			final MainPlayController.PlayerListener playerListener;
			final boolean playing;
			final long position;

			SeekDispatchRunnable(MainPlayController.PlayerListener playerListener,
					boolean playing, long position) {
				this.playerListener = playerListener;
				this.playing = playing;
				this.position = position;
			}

			public void run() {
				this.playerListener.controller.forEachListener(new SeekDispatchAction(this));
			}

			class SeekDispatchAction implements
					MainPlayController.ListenerAction {
				final MainPlayController.PlayerListener.SeekDispatchRunnable runnable;

				SeekDispatchAction(MainPlayController.PlayerListener.SeekDispatchRunnable runnable) {
					this.runnable = runnable;
				}

				public void apply(PlaybackListener listener) {
					listener.onSeekDone(this.runnable.playing,
							this.runnable.position);
				}
			}
		}

		/**
		 * Each action object holds one event's arguments so forEachListener can apply them to
		 * every listener.
		 */
		class BufferDurationAction implements MainPlayController.ListenerAction {
			final MainPlayController.PlayerListener playerListener;
			final boolean playing;
			final long bufferDuration;

			BufferDurationAction(MainPlayController.PlayerListener playerListener,
					boolean playing, long bufferDuration) {
				this.playerListener = playerListener;
				this.playing = playing;
				this.bufferDuration = bufferDuration;
			}

			public void apply(PlaybackListener listener) {
				listener.onBufferDuration(this.playing, this.bufferDuration);
			}
		}

		class PlayInfoAction implements MainPlayController.ListenerAction {
			final MainPlayController.PlayerListener playerListener;
			final CommonBean bean;
			final long duration;
			final long position;
			final long bufferLength;
			final long bufferPosition;
			final boolean playing;
			final boolean seeking;

			PlayInfoAction(MainPlayController.PlayerListener playerListener,
					CommonBean bean, long duration, long position,
					long bufferLength, long bufferPosition, boolean playing,
					boolean seeking) {
				this.playerListener = playerListener;
				this.bean = bean;
				this.duration = duration;
				this.position = position;
				this.bufferLength = bufferLength;
				this.bufferPosition = bufferPosition;
				this.playing = playing;
				this.seeking = seeking;
			}

			public void apply(PlaybackListener listener) {
				if (listener != null) {
					listener.onPlayInfo(this.bean, this.duration,
							this.position, this.bufferLength,
							this.bufferPosition, this.playing, this.seeking);
				}
			}
		}

		class BeanChangedAction implements MainPlayController.ListenerAction {

			final MainPlayController.PlayerListener playerListener;
			final boolean playing;
			final CommonBean bean;

			BeanChangedAction(MainPlayController.PlayerListener playerListener,
					boolean playing, CommonBean bean) {
				this.playerListener = playerListener;
				this.playing = playing;
				this.bean = bean;
			}

			public void apply(PlaybackListener listener) {
				if (listener != null) {
					listener.onBeanChanged(this.playing, this.bean);
				}
			}

		}

		class BookProgressAction implements MainPlayController.ListenerAction {

			final MainPlayController.PlayerListener playerListener;
			final boolean playing;
			final CommonBean bean;
			final long position;

			BookProgressAction(MainPlayController.PlayerListener playerListener,
					boolean playing, CommonBean bean, long position) {
				this.playerListener = playerListener;
				this.playing = playing;
				this.bean = bean;
				this.position = position;
			}

			public void apply(PlaybackListener listener) {
				if (listener != null) {
					listener.onBookProgress(this.playing, this.bean,
							this.position);
				}
			}

		}

		class PlayingAction implements MainPlayController.ListenerAction {

			final MainPlayController.PlayerListener playerListener;
			final boolean playing;

			PlayingAction(MainPlayController.PlayerListener playerListener, boolean playing) {
				this.playerListener = playerListener;
				this.playing = playing;
			}

			public void apply(PlaybackListener listener) {
				if (listener != null) {
					listener.onPlayingChanged(this.playing);
				}
			}
		}

		class StoppedAction implements MainPlayController.ListenerAction {

			final MainPlayController.PlayerListener playerListener;

			StoppedAction(MainPlayController.PlayerListener playerListener) {
				this.playerListener = playerListener;
			}

			public void apply(PlaybackListener listener) {
				if (listener != null) {
					listener.onStopped();
				}
			}
		}

		class DurationAction implements MainPlayController.ListenerAction {

			final MainPlayController.PlayerListener playerListener;
			final boolean playing;

			DurationAction(MainPlayController.PlayerListener playerListener, boolean playing) {
				this.playerListener = playerListener;
				this.playing = playing;
			}

			public void apply(PlaybackListener listener) {
				listener.onDurationChanged(this.playing,
						this.playerListener.controller.duration);
			}
		}
	}

	/**
	 * The callback that forEachListener applies to each listener.
	 */
	interface ListenerAction {
		void apply(PlaybackListener listener);
	}

	private class PlayServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			// bound is set only here, which enables the binder queries, and the controller's
			// single listener is registered on the binder.
			MainPlayController.this.bound = true;
			MainPlayController.this.playService = ((PlayService.PlayServiceBinder) service);
			MainPlayController.this.playService
					.setPlayerListener(MainPlayController.this.listener); // 绑定监听器
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Listeners and the binder are cleared so later queries return their defaults.
			if (MainPlayController.this.playService != null) {
				MainPlayController.this.playService.clearPlayerListener();
				MainPlayController.this.playService.clearProgressListener();
			}
			MainPlayController.this.playService = null;
			MainPlayController.this.bound = false;
		}

	}

	public void bindService() {

		if (!this.bound) {
			try {
				// Starting the service before binding keeps it running after unbindService;
				// exceptions from either call are caught and ignored, leaving bound false.
				currentActivity.startService(new Intent(currentActivity, PlayService.class));

				currentActivity.bindService(new Intent(currentActivity, PlayService.class),
						serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
			}
		}
	}

	public void applySleepOrMode(int remainingTime, int playMode) {
		// 改变了播放模式，需要重置睡眠时间
		if (remainingTime > 0) {
			// A positive time starts the timer (not immediate) and sets mode 0; otherwise the
			// timer is reset and the requested mode applied.
			SleepTimer.getInstance().startSleepTimer(false, remainingTime);
			setPlayMode(0);
		} else {
			SleepTimer.getInstance().reset();
			setPlayMode(playMode);
		}
	}

}
