/*
 * Static wrappers that hand each value straight to the View setter of the same name, adding
 * nothing.
 */
package lib.core.ui.util;

import android.view.View;

/**
 * Sets a view's animation properties (scale, alpha, translation, pivot).
 */
public class ViewAnimUtil {

    /**
     * Scale is a factor, where 1 is normal size, applied about the pivot set with setPivotX and
     * setPivotY.
     */
    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setPivotX(View view, float pivotX) {
        view.setPivotX(pivotX);
    }

    public static void setPivotY(View view, float pivotY) {
        view.setPivotY(pivotY);
    }
}
