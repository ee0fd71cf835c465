package lib.core.ui.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Drawables looked up by resource name.
 */
public class DrawableUtils {
    /** The drawable named name; null when there is none. */
    public static Drawable getDrawable(Context context, String name) {
        // getIdentifier returns 0 when this package has no drawable of that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
