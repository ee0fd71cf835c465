/*
 * Tracks a sleep limit in two ways: a tick count that checkSleepExpired and consumeSleepTick
 * decrement while active, and a delayed Handler message that fires after a number of minutes.
 * Expiry in checkSleepExpired and the handler message both call DrawerHeaderController.logout.
 * getInstance and getAltInstance each lazily create a separate instance with its own state.
 */
package com.melnodex.child.story.drawer;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.util.AppConfig;

import app.util.ToastUtils;

public class SleepTimer {

	private static class SleepHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 134217881:
				// Skipped when AppConfig.SLEEP_MODE is -1.
				if (AppConfig.SLEEP_MODE == -1) {
					return;
				}
				DrawerHeaderController.logout();
				break;
			default:
				break;
			}
		}
	}

	private boolean sleepActive = false;
	private int remainingCount = -1;
	private int remainingTime = 0;

	private boolean sleepFinished = false;
	private Handler handler = new SleepHandler();

	private SleepTimer() {
	}

	/**
	 * Decrements only while active. From 1 with checkZero the count hits 0 and returns true;
	 * without it 0 returns false and the next call (-1) returns true.
	 */
	private boolean tickCounter(boolean checkZero) {
		if (sleepActive) {
			remainingCount--;
			if (remainingCount < 0) {
				return true;
			}
			return checkZero && remainingCount <= 0;
		}
		return false;
	}

	private static SleepTimer instance;
	private static SleepTimer altInstance;

	public static SleepTimer getInstance() {
		if (instance == null) {
			instance = new SleepTimer();
		}
		return instance;
	}

	public static SleepTimer getAltInstance() {
		if (altInstance == null) {
			altInstance = new SleepTimer();
		}
		return altInstance;
	}

	public void cancelPendingSleep() {
		this.handler.removeMessages(134217881);
	}

	public void reset() {
		this.sleepFinished = true;
		this.sleepActive = false;
		this.remainingCount = -1;
		this.remainingTime = 0;

	}

	public int getRemainingTime() {
		if (!this.sleepActive) {
			this.remainingTime = 0;
		}
		return this.remainingTime;
	}

	public boolean isSleepFinished() {
		return this.sleepFinished;
	}

	/**
	 * On expiry it shows a toast, schedules logout after 3000 ms and returns false so the caller
	 * stops.
	 */
	public boolean checkSleepExpired() {
		if (tickCounter(false)) {
			ToastUtils.showLongToast("今天就到这里了，小朋友们下次见~~");
			DelayTaskScheduler.getInstance().schedule(3000, new DelayTaskScheduler.DelayedTask() {
				@Override
				public void run() {
					DrawerHeaderController.logout();
				}
			});
			return false;
		} else {
			return true;
		}
	}

	public void startSleepTimer(boolean immediate, int remainingTime) {
		this.sleepFinished = true;
		this.sleepActive = true;
		this.remainingCount = remainingTime;
		// When not immediate and already playing, one tick fewer, so the current item counts
		// toward the limit.
		if (!immediate && PlayState.mPlaying) {
			this.remainingCount = remainingTime - 1;
		}
		this.remainingTime = remainingTime;
	}

	public void restartSleepTimer(int sleep) {
		this.handler.removeMessages(134217881);
		scheduleSleep(sleep);
	}

	public void scheduleSleep(int min) {
		ToastUtils.showShortToast(AppConfig.TIP_CANCEL_SLEEP_BEFORE + min
				+ AppConfig.TIP_CANCEL_SLEEP_END);
		Message msg = this.handler.obtainMessage(134217881);
		// Minutes converted to milliseconds, e.g. 30 gives 1800000.
		this.handler.sendMessageDelayed(msg, min * 1000L * 60L);
	}

	public boolean consumeSleepTick() {
		return tickCounter(true);
	}
}
