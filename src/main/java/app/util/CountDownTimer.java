package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main thread: after start(interval) the listener is called every interval
 * ms until stop() or cancel(); start(interval, count) stops by itself after count ticks.
 */
public class CountDownTimer {

	public interface TickListener {
		default void onTick() {
		}

		/** Called on each tick with the timer that ticked; by default hands on to onTick(). */
		default void onTick(CountDownTimer timer) {
			onTick();
		}
	}

	public interface TimerCallback {
		void onTimer();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TickListener listener;
	private long interval;
	private int maxTicks;
	private int tickCount;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick that was already taken from the queue when stop() ran ends here without
			// calling the listener.
			if (!running) {
				return;
			}
			tickCount++;
			// maxTicks of 0 or less never ends. On the last tick running is cleared before the
			// listener runs, so isRunning() already reads false there.
			if (maxTicks > 0 && tickCount >= maxTicks) {
				running = false;
			} else {
				// The next tick is posted before the listener runs, so a stop() inside the
				// listener removes it.
				handler.postDelayed(this, interval);
			}
			listener.onTick(CountDownTimer.this);
		}
	};

	/**
	 * The listener is stored without a null check; a null listener fails at the first tick.
	 */
	public CountDownTimer(TickListener listener) {
		this.listener = listener;
	}

	public CountDownTimer(final TimerCallback callback) {
		this(new TickListener() {
			@Override
			public void onTick() {
				callback.onTimer();
			}
		});
	}

	/**
	 * Starts again from now when already running.
	 */
	public void start(long intervalMs) {
		start(intervalMs, 0);
	}

	public void start(long intervalMs, int count) {
		// Removes any pending tick so that a restart never leaves two posts of the same runnable.
		stop();
		interval = intervalMs;
		maxTicks = count;
		tickCount = 0;
		running = true;
		handler.postDelayed(tick, intervalMs);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void cancel() {
		stop();
	}

	public boolean isRunning() {
		return running;
	}

	public int getTickCount() {
		return tickCount;
	}
}
