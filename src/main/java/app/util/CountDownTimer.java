package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main thread: after start(interval) the listener is called every interval
 * ms until stop().
 */
public class CountDownTimer {

	public interface TickListener {
		void onTick();
	}

	public interface TimerCallback {
		void onTimer();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TickListener listener;
	private long interval;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			handler.postDelayed(this, interval);
			listener.onTick();
		}
	};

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
		stop();
		interval = intervalMs;
		running = true;
		handler.postDelayed(tick, intervalMs);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
