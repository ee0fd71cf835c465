/*
 * Contract for a releasable story cache: it finds, checks, saves and loads CommonBean entries
 * relative to a parent bean, maps a parent bean to a local file Uri, and reports the cached beans
 * and their count.
 */
package com.melnodex.child.story.cache3;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.manager.ReleasableTask;

import java.util.List;

public interface StoryCache extends ReleasableTask {

    CommonBean findBean(CommonBean parentBean, String newPath);

    boolean exists(CommonBean parentBean, String newPath);

    void saveBean(CommonBean parentBean, String url);

    boolean isValid(CommonBean parentBean, String fileName, String newPath);

    /**
     * 按照parentBean的信息，查找本地文件，并转为Uri返回
     */
    Uri getFileUri(CommonBean parentBean, String preCacheFlag);

    CommonBean loadBean(CommonBean parentBean, String orgUrl);

    /**
     * 返回已缓存的CommonBeans
     */
    List<CommonBean> getBeans();

    /**
     * 返回已缓存的数量
     */
    int size();

}
