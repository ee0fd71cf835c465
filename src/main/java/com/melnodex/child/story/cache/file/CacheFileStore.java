/*
 * Declares the operations for caching one target's media data on disk: choosing the target,
 * creating or reopening a partial file, appending chunks at offsets, saving it as partial or
 * finished, and querying or moving the resulting files.
 */
package com.melnodex.child.story.cache.file;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;

import java.io.File;

public interface CacheFileStore {
    /**
     * Suffixes that tell a partial download apart from a completed one.
     */
    String EXT_UNFINISH = ".cat";
    String EXT_FINISH = ".mp4";


    void reset(boolean setToNull);

    Uri getFinishedUri();

    void appendToFile(CommonBean mv, byte[] buffer, int size, long beginPos);

    Uri getUnfinishedUri();

    void loadUnfinishedFile(CommonBean mv, int seek, long requestUrlLen);

    void detach();

    void setTarget(CommonBean mv,String quality);

    String moveFinishedFile();

    void saveUnfinishFile(CommonBean mv);

    void createCacheFile(CommonBean mv, byte[] buffer, long requestUrlLen, long beginPos);

    boolean hasUnfinishedFile(CommonBean mv);

    File getUnfinishedFile(CommonBean mv);

    void saveFinishFile(CommonBean mv);

    void breakCache();
}
