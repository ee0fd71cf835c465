package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image can also be set by drawable name (setStatusImage).
 */
public class DuoImageView extends ImageView {
    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the drawable of the given resource name; an unknown name leaves the image unchanged.
     */
    public void setStatusImage(String drawableName) {
        // getIdentifier returns 0 when no drawable has that name, and the image is then left as it
        // is.
        int resId = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
        if (resId != 0) {
            setImageResource(resId);
        }
    }
}
