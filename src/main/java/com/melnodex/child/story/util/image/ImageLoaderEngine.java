/*
 * Contract for image loaders, plus shared constants. RES_NULL (0) marks "no resource" for
 * ImageLoader.displayWithFallback, and DEFAUT_CORNER matches the corner of 2 that
 * GlideImageLoader's default options use.
 */
package com.melnodex.child.story.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.melnodex.child.story.R;

public interface ImageLoaderEngine {
    boolean DEFAULT_SKIP_MEMORY = false;
    int DEFAULT_RES = R.drawable.default_story;
    int RES_NULL = 0;
    int DEFAUT_CORNER = 2;

    void preload(Context context, String url, ImageLoadingListener listener);

    void displayWithListener(ImageView imageView, String url,ImageOptions option, ImageLoadingListener listener);

    void display(ImageView imageView, String url);

    void loadFromFile(ImageView imageView, String path, ImageOptions option);

    void displayWithOptions(ImageView imageView, String url, ImageOptions options);




}
