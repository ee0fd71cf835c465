package lib.core.ui.util;

import android.app.Activity;

/**
 * Status bar height, from the system dimen status_bar_height.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Resource ids are positive; 0 means the system has no such dimen.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
