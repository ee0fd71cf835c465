/*
 * Hands out shared instances of three cache and controller types. Each is built on its first
 * request and kept in a static field for every later call.
 */
package com.melnodex.child.story.manager;

import android.app.Activity;

import com.melnodex.child.story.drawer.MainPlayController;

public final class CacheFactory {


    private static MainPlayController cache;

    private static com.melnodex.child.story.cache2.CacheController delegate;
    private static com.melnodex.child.story.cache3.StoryCache controller;

    public static com.melnodex.child.story.cache3.StoryCache getDelegate() {
        if(controller==null){
            // LocalStoryCache is the implementation returned as the StoryCache.
            controller = new com.melnodex.child.story.cache3.LocalStoryCache();
        }
        return controller;

    }

    public static com.melnodex.child.story.cache2.CacheController getMvCache() {
        if(delegate==null){
            // MvCacheManager is the implementation returned as the CacheController.
            delegate = new com.melnodex.child.story.cache2.MvCacheManager();
        }
        return delegate;

    }


    /**
     * The activity is used only on the first call; later calls return the stored controller
     * whatever activity is passed.
     */
    public static MainPlayController getActivityCache(Activity activity) {
        if(cache==null){
            cache = MainPlayController.getInstance(activity);
        }
        return cache;
    }

}
