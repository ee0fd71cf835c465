package com.melnodex.child.story.util.image;

import a.a.h0;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import b.a.a.q.p.i;
import b.a.a.q.p.p;
import b.a.a.u.g_2;
import b.a.a.u.k.n;

import java.io.File;

public class GlideImageLoader implements ImageLoaderEngine {

    private static final String TAG = "GlideUtils";

    /**
     * Null options fall back to the default story placeholder with a 2 dp corner.
     */
    private g_2 toRequestOptions(ImageOptions options) {
        if(options == null)
            return defaultOptions();

        final g_2 requestOptions = new g_2();

        if (options.getPlaceholderRes() > 0) {
            requestOptions.H0(options.getPlaceholderRes());
        }
        if (options.getErrorRes() > 0) {
            requestOptions.y(options.getErrorRes());
        }
        // Center crop is always set explicitly, to true or false.
        if(options.isCenterCrop()){
            requestOptions.V0(true);
        }else {
            requestOptions.V0(false);
        }

        if (options.getCorner() > 0) {
            requestOptions.a1(new RoundedCorners(options.getCorner()));
        }

        return requestOptions;
    }

    /**
     * Placeholder and error both use default_story, with a 2 dp corner and no center crop.
     */
    public static g_2  defaultOptions(){
        return buildOptions(com.melnodex.child.story.R.drawable.default_story, com.melnodex.child.story.R.drawable.default_story, 2, false);
    }

    public static g_2 optionsWithResource(int res){
        return buildOptions(res, res, 2,false);
    }

    public static g_2 optionsWithResourceAndCorner(int res, int roundCorner){
        return buildOptions(res, res, roundCorner,false);
    }

    public static g_2 buildOptions(int placeholderRes, int errorRes,int corner, boolean centerCrop) {
        return createOptions(placeholderRes, errorRes, corner, centerCrop);
    }

    /**
     * Sets only the error drawable: no placeholder, no corner, no center crop.
     */
    public static g_2 errorOptions(int errorRes) {
        return new g_2()
                .y(errorRes);
    }

    private static g_2 createOptions(int placeholderRes, int errorRes,int corner, boolean centerCrop) {
        g_2 requestOptions = new g_2().V0(centerCrop);

        if (placeholderRes > 0) {
            requestOptions.H0(placeholderRes);
        }
        if (errorRes > 0) {
            requestOptions.y(errorRes);
        }

        if (corner > 0) {
            requestOptions.a1(new RoundedCorners(corner));
        }

        return requestOptions;
    }

    /**
     * Treats null and finishing activities as destroyed; isDestroyed only exists from API 17 on,
     * so below that only isFinishing is checked.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    @Override
    public void preload(Context context, final String url, final ImageLoadingListener listener) {
        if(!isContextValid(context))
            return;
        // Only the original data goes to the disk cache, so later loads with other transforms can
        // reuse it.
        b.a.a.c_2
                .D(context)
                .v()
                .c(url)
                .a(new g_2().n(i.DATA))
                .B(new b.a.a.u.f_2<Bitmap>() {
                    @Override
                    public boolean f(@h0 p e, Object model, n<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean c(Bitmap resource, Object model, n<Bitmap> target, b.a.a.q.a_2 dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingComplete(url, null, resource);
                        }
                        return false;
                    }
                })
                .N();
    }

    @Override
    public void displayWithListener(final ImageView imageView, String url, ImageOptions options, final ImageLoadingListener listener) {
        g_2 requestOptions = toRequestOptions(options);
        displayInternal(imageView, url, requestOptions, listener);
    }

    @Override
    public void display(ImageView imageView, String url) {
        g_2 requestOptions = defaultOptions();
        displayWithRequest(imageView, url,requestOptions);
    }

    /**
     * A null view or empty path is dropped silently; no error image is shown.
     */
    @Override
    public void loadFromFile(ImageView imageView, String path, ImageOptions options) {
        if (imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        if(!isContextValid(imageView.getContext())) {
            return;
        }
        g_2 requestOptions = toRequestOptions(options);
        try {

            b.a.a.c_2.D(imageView.getContext()).k(new File(path)).a(requestOptions).z(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            b.c.a.f.a_2.d(TAG, "loadImageF e: " + e);
        }

    }

    @Override
    public void displayWithOptions(ImageView imageView, String url, ImageOptions options) {
        g_2 requestOptions = toRequestOptions(options);
        displayWithRequest(imageView, url, requestOptions);
    }



    /**
     * Prevents starting a Glide load on a destroyed activity.
     */
    public boolean isContextValid(Context context) {
        if (context == null
                || (context instanceof Activity && isActivityDestroyed((Activity) context))) {
            return false;
        }
        return true;
    }


    public void displayWithRequest(ImageView imageView, String url, g_2 requestOptions) {
        displayInternal(imageView, url, requestOptions, null);
    }


    public void displayInternal(final ImageView imageView, final String url, g_2 requestOptions, final ImageLoadingListener listener) {
        // A null request falls back to the defaults here, so the null checks further down always
        // see non-null options.
        if(requestOptions == null) {
            requestOptions = defaultOptions();
        }
        // nothing to load: show the error image of the options instead
        if (imageView == null || TextUtils.isEmpty(url)) {
            if (imageView != null && requestOptions != null && requestOptions.U() > 0)
                imageView.setImageResource(requestOptions.U());
            return;
        }
        // A load started on a finishing or destroyed activity is skipped, and the listener is not
        // called.
        if (!isContextValid(imageView.getContext())) {
            return;
        }
        try {
            // Exceptions from starting the load are logged and swallowed, so the view keeps
            // whatever it showed before.
            b.a.a.c_2.D(imageView.getContext()).v().c(url).a(requestOptions == null ? defaultOptions() : requestOptions).B(new b.a.a.u.f_2<Bitmap>() {
                @Override
                public boolean f(@h0 p e, Object model, n<Bitmap> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadingFailed(url,imageView);
                    }
                    // Returning false lets Glide still show the error drawable after the listener
                    // runs.
                    return  false;
                }

                @Override
                public boolean c(Bitmap resource, Object model, n<Bitmap> target, b.a.a.q.a_2 dataSource, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadingComplete(url,imageView,resource);
                    }
                    return false;
                }
            }).z(imageView);


        } catch (Exception e) {
            e.printStackTrace();
            b.c.a.f.a_2.d(TAG, "loadImageF e: " + e);
        }
    }


}
