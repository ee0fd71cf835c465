/*
 * Shows toasts with the App context from any thread, posting to the handler from
 * App.getMainThread() when called off the thread named main.
 */
package app.util;

import android.widget.Toast;

import com.melnodex.child.story.App;

public class ToastUtils {

	private static void showToast(final String str, final int duration) {
		try {
			// Toasts need the looper thread, so other threads post instead; any exception is only
			// printed.
			if ("main".equals(Thread.currentThread().getName())) {
				Toast.makeText(App.getContext(), str, duration).show();
			} else {
				// 非主线程时切换到主线程显示
				App.getMainThread().getHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(App.getContext(), str, duration).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void showLongToast(final String str) {
		showToast(str, Toast.LENGTH_LONG);
	}

	static public void showShortToast(final String str) {
		showToast(str, Toast.LENGTH_SHORT);
	}

}
