/*
 * Declares a download-and-cache controller for beans at a given quality. It covers starting a
 * download, querying cache paths and completeness, creating, appending and saving caches, and
 * pausing, resuming, stopping or cancelling the run.
 */
package com.melnodex.child.story.cache2;

import com.melnodex.child.story.data.CommonBean;

public interface CacheController {

    /**
     * Numbered error causes 1 to 4, each value distinct.
     */
    int ERROR_URL_EMPTY = 1;
    int ERROR_LOCALURL_EMPTY = 2;
    int ERROR_NETWORK_ERROR = 3;
    int ERROR_FILEIO_ERROR = 4;

    boolean startDownload(CommonBean bean, String quality);

    String getCachePath(CommonBean bean, String quality);

    boolean hasCompleteCache(CommonBean bean, String quality);

    boolean isCacheValid(CommonBean bean);

    boolean hasCache(CommonBean bean);

    void createCache(CommonBean bean, String quality);

    void saveUnfinished(CommonBean bean, String quality);

    void saveCache(CommonBean bean, String quality);

    boolean appendCache(CommonBean bean, String quality, long breakpos);

    int getErrorCode();

    boolean isCaching();

    boolean isFinished();

    boolean isRunning();

    void stop();

    void cancel();

    boolean isPaused();

    void pause();

    boolean isPlaying();

    void resume();

    boolean canResume(CommonBean bean, String quality);
}
