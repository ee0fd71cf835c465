/*
 * Mutable record of one cache file's identity, quality, path and sizes, filled in by the cache
 * store and handed to listener callbacks.
 */
package com.melnodex.child.story.cache.file;

/**
 * 类描述：记录单个缓存文件的结点信息
 */
public final class CacheFileNode {
    /**
     * Set from the bean's mRid whenever a file is created, loaded or fails.
     */
    public long cacheId;

    /**
     * 音质（规格）
     */
    public String quality;

    /**
     * 缓存文件的路径
     */
    public String cacheFile;

    /**
     * 缓存文件的大小
     */
    public long cacheFileSize;
    /**
     * 缓存的url的中内容总的大小
     */
    public long urlContentSize;


    @Override
    public String toString() {
        // Multi-line text for logging, with each field after the first on its own line.
        return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality
                + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize="
                + cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
    }


}
