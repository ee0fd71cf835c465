package base.core.reader.book.ui.bar;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen reading: hides the status and navigation bars (immersive sticky), again on resume
 * since the system shows them after the page was left.
 */
public class StatusBarHelper {

    public static void apply(Activity activity) {
        hideBars(activity);
    }

    public static void resume(Activity activity) {
        hideBars(activity);
    }

    private static void hideBars(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
