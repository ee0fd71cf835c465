/*
 * Callback adapter with empty bodies, so callers override only what they need. GlideImageLoader
 * invokes just onLoadingComplete and onLoadingFailed, passing a null view when preloading.
 */
package com.melnodex.child.story.util.image;

import android.graphics.Bitmap;
import android.view.View;

public class ImageLoadingListener {
    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    public void onLoadingFailed(String imageUri, View view) {
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }
}
