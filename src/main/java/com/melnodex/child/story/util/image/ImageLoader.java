/*
 * Process-wide facade that forwards every ImageLoaderEngine call to a replaceable delegate. The
 * delegate is a GlideImageLoader unless setDelegate installs another. It adds static helpers that
 * build ImageOptions and a fallback display that can skip loading entirely.
 */
package com.melnodex.child.story.util.image;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader implements ImageLoaderEngine {
    private static final int FLAG_FIRST = 1;
    private static final int FLAG_SECOND = 2;

    private static final ImageLoader INSTANCE = new ImageLoader();
    private ImageLoaderEngine delegate = null;
    private int defaultCorner = ImageLoaderEngine.DEFAUT_CORNER;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Passes FLAG_SECOND, whose value 2 becomes the corner radius.
     */
    public static ImageOptions optionsWithPlaceholder(int placeholderRes){
        return buildOptions(placeholderRes,FLAG_SECOND);
    }

    /**
     * A placeholder of 0 or below leaves the builder's -1, which GlideImageLoader ignores; the
     * corner is stored exactly as given.
     */
    public static ImageOptions buildOptions(int placeholderRes, int roundCorner){
        ImageOptions.ImageOptionsBuilder opBuilder =  new ImageOptions.ImageOptionsBuilder();
        if(placeholderRes > 0){
            opBuilder.setPlaceholderRes(placeholderRes);
        }
        opBuilder.setCorner(roundCorner);
        return  opBuilder.build();
    }

    private ImageLoader() {
        delegate = new GlideImageLoader();
    }

    @Override
    public void preload(Context context, String url, ImageLoadingListener listener) {
        delegate.preload(context, url, listener);
    }

    @Override
    public void displayWithListener(ImageView imageView, String url, ImageOptions option, ImageLoadingListener listener) {
        delegate.displayWithListener(imageView, url, option, listener);
    }

    @Override
    public void display(ImageView imageView, String url) {
        delegate.display(imageView, url);
    }

    @Override
    public void loadFromFile(ImageView imageView, String path,ImageOptions option) {
        delegate.loadFromFile(imageView,path,option);
    }


    @Override
    public void displayWithOptions(ImageView imageView, String url, ImageOptions options) {
        delegate.displayWithOptions(imageView, url, options);
    }

    /**
     * A non-zero defaultRes wins outright: the view shows that drawable and the URI is never
     * loaded. Only RES_NULL (0) sends the URI to the delegate with default options.
     */
    public void displayWithFallback(int defaultRes, ImageView imageView, String uri) {
        if(defaultRes != ImageLoaderEngine.RES_NULL) {
            imageView.setImageResource(defaultRes);
        }else {
            delegate.display(imageView, uri);
        }
    }

    /**
     * A null argument is ignored, so a working delegate is never replaced by null.
     */
    public void setDelegate(ImageLoaderEngine delegate) {
        if (delegate != null)
            this.delegate = delegate;
    }
}
