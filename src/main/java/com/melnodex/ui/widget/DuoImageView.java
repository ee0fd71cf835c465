package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image can also be set by drawable name (setStatusImage).
 */
public class DuoImageView extends ImageView {
    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the drawable of the given resource name; an unknown name leaves the image unchanged.
     */
    public void setStatusImage(String drawableName) {
        int resId = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
        if (resId != 0) {
            setImageResource(resId);
        }
    }
}
