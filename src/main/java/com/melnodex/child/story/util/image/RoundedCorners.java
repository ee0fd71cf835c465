/*
 * Glide bitmap transformation that first center-crops to the requested size through CenterCrop,
 * then redraws the result with rounded corners. The radius is converted to pixels once, when the
 * object is created, using the system display density.
 */
package com.melnodex.child.story.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCorners extends CenterCrop {
    private float radius;

    public RoundedCorners() {
        this(4);
    }

    /**
     * Paints the source through a clamped BitmapShader onto a same-sized ARGB_8888 bitmap, taken
     * from the pool when one is available. Only the rounded rectangle is filled, so the cut-off
     * corners stay transparent.
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0.0F, 0.0F, (float) source.getWidth(), (float) source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping runs first, so the corners are rounded at the final output size.
        return roundCorners(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    /**
     * For example, 2 on a density-2.0 screen gives a radius of 4 px.
     */
    public RoundedCorners(int pixelRadius) {
        radius = pixelRadius * Resources.getSystem().getDisplayMetrics().density;
    }
}
