/*
 * Process-wide entry point to the on-disk cache. A lazily created single instance forwards every
 * call to one DiskCache, where a category (called tag on the write methods) picks a subdirectory
 * and a key picks the file. Writes carry a duration as a count plus a unit, which DiskCache turns
 * into an expiry time held in memory. Those times last across restarts only through
 * saveExpireTimes and come back through loadExpireTimes, so loadExpireTimes should run before
 * isExpired or getExpireInfo are relied on.
 */
package com.melnodex.child.story.cache;

import android.os.Handler;

import base.common.app.log.Logger;
import base.common.util.time.DateTime;

public class CacheManager {
    private static CacheManager instance;
    private DiskCache diskCache;

    private CacheManager() {
        diskCache = new DiskCache();
    }

    /**
     * Creates the instance on the first call; later calls return that same object and its
     * DiskCache.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * put, putBytes, saveFile, clearCategory, clearAll, remove, getString and getBytes lock on
     * this manager; the other forwarding methods call DiskCache without taking the lock.
     */
    public synchronized void put(String tag, int timeCount, int timeUnit, String key, String value) {
        diskCache.put(tag, timeCount, timeUnit, key, value);
    }

    public synchronized void putBytes(String tag, int timeCount, int timeUnit, String key, byte[] bytes) {
        diskCache.putBytes(tag, timeCount, timeUnit, key, bytes);
    }

    public synchronized String saveFile(String tag, int timeCount, int timeUnit, String key, String filepath) {
        return diskCache.saveFile(tag, timeCount, timeUnit, key, filepath);
    }

    public synchronized void clearCategory(String tag) {
        Logger.info("CacheMgr", "[cleanCategory] clean " + tag);
        diskCache.clearCategory(tag);
    }

    /**
     * Deletes only files that earlier removals renamed to the .delay suffix; it does not look at
     * expiry times.
     */
    public void clearExpired() {
        diskCache.clearDelays();
    }

    /**
     * Removes every category; a null category is the whole cache directory.
     */
    public synchronized void clearAll() {
        Logger.info("CacheMgr", "[cleanCategory] clean all category");
        diskCache.clearCategory(null);
    }

    public synchronized void remove(String tag, String key) {
        diskCache.remove(tag, key);
    }

    public DateTime getExpireInfo(String category, String key) {
        return diskCache.getExpireInfo(category, key);
    }

    public String getPath(String category, String key) {
        return diskCache.getPath(category, key);
    }

    public void calculateSizes(final String[] names, final SizeCallback callback, Handler handler) {
    }

    public void loadExpireTimes() {
        diskCache.loadExpireTimes();
    }

    public boolean contains(String category, String key) {
        return diskCache.contains(category, key);
    }

    public boolean isExpired(String category, String key) {
        return diskCache.isExpired(category, key);
    }

    public void saveExpireTimes() {
        diskCache.saveExpireTimes();
    }

    public interface SizeCallback {
        void onSizes(String[] names, long[] sizes);
    }

    public synchronized String getString(String category, String key) {
        return diskCache.getString(category, key);
    }

    public synchronized byte[] getBytes(String category, String key) {
        return diskCache.getBytes(category, key);
    }
}
