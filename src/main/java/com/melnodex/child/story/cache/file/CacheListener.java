/*
 * Callbacks for each stage of a cache file. Each one receives the node describing that file.
 */
package com.melnodex.child.story.cache.file;

public interface CacheListener {
     void onCacheProgress(CacheFileNode node, int percent);
     void onCacheCreated(CacheFileNode node);
     void onCacheStopped(CacheFileNode node);
     void onCacheFinished(CacheFileNode node);
     void onCacheLoaded(CacheFileNode node, long filelen);
     void onCacheError(CacheFileNode node, Exception e);
}
