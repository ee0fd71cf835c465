package base.core.lib.util;

import android.text.TextUtils;

/**
 * String helpers shared by the app.
 */
public class StringUtils {

    /** True for null or "" (same rule as TextUtils.isEmpty). */
    public static boolean isEmpty(String s) {
        // A string of spaces counts as not empty.
        return TextUtils.isEmpty(s);
    }
}
