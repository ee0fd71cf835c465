package base.lib.ui.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import lib.core.ui.res.DrawableUtils;

/**
 * Pressed/normal selectors built from a drawable looked up by name.
 */
public class StateDrawableUtil {

    /** The named drawable when normal, the same drawable darkened when pressed. */
    public static StateListDrawable createStateDrawable(Context context, String name) {
        Drawable normal = DrawableUtils.getDrawable(context, name);
        // A second lookup plus mutate() keeps the colour filter off the normal drawable, which may
        // share its state.
        Drawable pressed = DrawableUtils.getDrawable(context, name).mutate();
        // Multiplying by 0xBB grey darkens each channel to about 73 % (187/255).
        pressed.setColorFilter(0xFFBBBBBB, PorterDuff.Mode.MULTIPLY);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed set comes first, because the empty set matches every state and the first
        // match wins.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
