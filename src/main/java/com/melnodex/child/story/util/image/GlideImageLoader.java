/*
 * Implements the image-loading engine on top of Glide. Each display call turns the app's
 * ImageOptions into Glide RequestOptions, or falls back to a shared default set. It then checks
 * that the view's context can still host a request and loads the URL or file as a bitmap into the
 * ImageView. Null or empty input gets no request: the view shows the error drawable, or the call
 * just returns. Listener callbacks are bridged from Glide's RequestListener and return false, so
 * Glide still updates the target itself, and exceptions raised while building a request are logged
 * rather than rethrown.
 */
package com.melnodex.child.story.util.image;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import base.common.app.log.Logger;

public class GlideImageLoader implements ImageLoaderEngine {

    private static final String TAG = "GlideUtils";

    /**
     * Maps only the placeholder, the error drawable, center crop and the corner radius; a null
     * options object yields defaultOptions() instead. Resource ids of 0 or below, such as the
     * builder's -1, are skipped, so no placeholder or error drawable is set for them.
     */
    private RequestOptions toRequestOptions(ImageOptions options) {
        if(options == null)
            return defaultOptions();

        final RequestOptions requestOptions = new RequestOptions();

        if (options.getPlaceholderRes() > 0) {
            requestOptions.placeholder(options.getPlaceholderRes());
        }
        if (options.getErrorRes() > 0) {
            requestOptions.error(options.getErrorRes());
        }
        // Center crop only when the options ask for it.
        if(options.isCenterCrop()){
            requestOptions.centerCrop();
        }

        // RoundedCorners extends CenterCrop and crops before rounding, so a positive corner also
        // center-crops the image whether or not isCenterCrop() was set.
        if (options.getCorner() > 0) {
            requestOptions.transform(new RoundedCorners(options.getCorner()));
        }

        return requestOptions;
    }

    /**
     * Uses default_story as both placeholder and error drawable with a corner of 2, which
     * RoundedCorners scales by screen density, e.g. 2 × 3.0 = 6 px on a density-3 screen.
     */
    public static RequestOptions  defaultOptions(){
        return buildOptions(com.melnodex.child.story.R.drawable.default_story, com.melnodex.child.story.R.drawable.default_story, 2, false);
    }

    /**
     * Same drawable for placeholder and error, corner 2, no center crop.
     */
    public static RequestOptions optionsWithResource(int res){
        return buildOptions(res, res, 2,false);
    }

    public static RequestOptions optionsWithResourceAndCorner(int res, int roundCorner){
        return buildOptions(res, res, roundCorner,false);
    }

    public static RequestOptions buildOptions(int placeholderRes, int errorRes,int corner, boolean centerCrop) {
        return createOptions(placeholderRes, errorRes, corner, centerCrop);
    }

    /**
     * Sets only the error drawable, with no placeholder and no transform.
     */
    public static RequestOptions errorOptions(int errorRes) {
        return new RequestOptions()
                .error(errorRes);
    }

    private static RequestOptions createOptions(int placeholderRes, int errorRes,int corner, boolean centerCrop) {
        RequestOptions requestOptions = new RequestOptions();
        if (centerCrop) requestOptions.centerCrop();

        if (placeholderRes > 0) {
            requestOptions.placeholder(placeholderRes);
        }
        if (errorRes > 0) {
            requestOptions.error(errorRes);
        }

        if (corner > 0) {
            requestOptions.transform(new RoundedCorners(corner));
        }

        return requestOptions;
    }

    /**
     * Treats a null, finishing or destroyed activity as unusable. Activity.isDestroyed() exists
     * only from API 17, so on older devices only isFinishing() is consulted.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * Fetches the URL into Glide's caches without a view; DiskCacheStrategy.DATA keeps the
     * downloaded source data on disk so a later display can decode from it. Listener callbacks
     * receive a null view.
     */
    @Override
    public void preload(Context context, final String url, final ImageLoadingListener listener) {
        if(!isContextValid(context))
            return;
        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingComplete(url, null, resource);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Unlike display and displayWithOptions, this path forwards the listener so callers learn of
     * completion or failure.
     */
    @Override
    public void displayWithListener(final ImageView imageView, String url, ImageOptions options, final ImageLoadingListener listener) {
        RequestOptions requestOptions = toRequestOptions(options);
        displayInternal(imageView, url, requestOptions, listener);
    }

    @Override
    public void display(ImageView imageView, String url) {
        RequestOptions requestOptions = defaultOptions();
        displayWithRequest(imageView, url,requestOptions);
    }

    /**
     * Loads a local file path with the mapped options. A null view or empty path returns without
     * touching the view, and no listener is involved.
     */
    @Override
    public void loadFromFile(ImageView imageView, String path, ImageOptions options) {
        if (imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        if(!isContextValid(imageView.getContext())) {
            return;
        }
        RequestOptions requestOptions = toRequestOptions(options);
        try {

            Glide.with(imageView.getContext()).load(new File(path)).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "loadImageF e: " + e);
        }

    }

    @Override
    public void displayWithOptions(ImageView imageView, String url, ImageOptions options) {
        RequestOptions requestOptions = toRequestOptions(options);
        displayWithRequest(imageView, url, requestOptions);
    }



    /**
     * Contexts that are not activities, such as the application context, pass as long as they are
     * not null.
     */
    public boolean isContextValid(Context context) {
        if (context == null
                || (context instanceof Activity && isActivityDestroyed((Activity) context))) {
            return false;
        }
        return true;
    }


    public void displayWithRequest(ImageView imageView, String url, RequestOptions requestOptions) {
        displayInternal(imageView, url, requestOptions, null);
    }


    /**
     * Shared by all URL display methods, and the order of steps matters. Options are defaulted
     * first so the empty-URL branch can still show their error drawable: a null URL with
     * defaultOptions() sets default_story on the view and makes no request. The context check then
     * stops requests for views whose activity is finishing or gone.
     */
    public void displayInternal(final ImageView imageView, final String url, RequestOptions requestOptions, final ImageLoadingListener listener) {
        if(requestOptions == null) {
            requestOptions = defaultOptions();
        }
        // nothing to load: show the error image of the options instead
        if (imageView == null || TextUtils.isEmpty(url)) {
            if (imageView != null && requestOptions != null && requestOptions.getErrorId() > 0)
                imageView.setImageResource(requestOptions.getErrorId());
            return;
        }
        if (!isContextValid(imageView.getContext())) {
            return;
        }
        try {
            Glide.with(imageView.getContext()).asBitmap().load(url).apply(requestOptions == null ? defaultOptions() : requestOptions).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadingFailed(url,imageView);
                    }
                    // Returning false lets Glide go on to show the error drawable on the view.
                    return  false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadingComplete(url,imageView,resource);
                    }
                    return false;
                }
            }).into(imageView);


        } catch (Exception e) {
            // Any exception from building or starting the request is printed and logged instead of
            // reaching the caller.
            e.printStackTrace();
            Logger.d(TAG, "loadImageF e: " + e);
        }
    }


}
