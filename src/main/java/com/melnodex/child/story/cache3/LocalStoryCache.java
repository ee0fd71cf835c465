/*
 * Resolves a story resource to a downloaded mp4 file and holds a bean list that execute creates.
 * getFileUri first tries a file keyed by the resource's rid and file size, deletes it if it is
 * 1024 bytes or smaller, and then falls back to any download whose name starts with the rid. size
 * and getBeans read the list built by execute, so before execute size reports 0 and getBeans
 * returns null.
 */
package com.melnodex.child.story.cache3;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.storage.FilePaths;

import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStoryCache implements StoryCache {
    List<CommonBean> beans;

    /**
     * Joins rid and path with an underscore, e.g. rid 42 and "a.mp3" give "42_a.mp3"; getFileUri
     * builds a different, hyphen-joined key.
     */
    public static String makeKey(long rid, String newPath) {
        return rid + "_" + newPath;
    }

    @Override
    public void execute() {
        // Each call replaces the list, so beans from an earlier run are dropped.
        beans = new ArrayList<>();
        setUp();
    }

    private void setUp() {

    }

    @Override
    public void release() {

    }

    @Override
    public CommonBean findBean(CommonBean parentBean, String newPath) {
        return null;
    }

    @Override
    public boolean exists(CommonBean parentBean, String newPath) {
        return true;
    }

    @Override
    public void saveBean(CommonBean parentBean, String url) {
    }

    @Override
    public boolean isValid(CommonBean bean, String suffix, String newPath) {
        return (bean != null);
    }


    @Override
    public CommonBean loadBean(CommonBean parentBean, String newPath) {
        return null;
    }

    @Override
    public int size() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Uri getFileUri(CommonBean parentBean, String preCacheFlag) {
        if (parentBean == null) {
            return null;
        }

        // Key is rid, hyphen, expected size, e.g. rid 7 and size 5000 give "7-5000", passed with
        // "mp4" to FilePaths.getDownloadFile to build the path.
        String key = parentBean.mRid + "-" + parentBean.mFileSize;
        File file = new File(FilePaths.getDownloadFile(key, "mp4"));
        if (file.exists()) {
            // A file of 1024 bytes or less counts as a broken download: it is deleted and the
            // lookup falls through to the pattern search.
            if (file.length() > 1024) {
                return Uri.fromFile(file);
            } else {
                file.delete();
            }
        }
        try {
            // fall back to any cached file of this resource, whatever its size suffix
            File[] files = FileUtils.listFilesByRegex(DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD), parentBean.mRid + "-.*.mp4", null);
            // Only the first entry returned is used, and its length is not checked; any exception
            // from the listing is swallowed and yields null below.
            if (files != null && files.length > 0) {
                return Uri.fromFile(files[0]);
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public List<CommonBean> getBeans() {
        return beans;
    }
}
