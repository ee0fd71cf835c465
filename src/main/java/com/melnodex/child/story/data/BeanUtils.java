/*
 * Joins a CDN host and a path into one address, trimming at most one slash from each side before
 * inserting a single slash.
 */
package com.melnodex.child.story.data;

import android.text.TextUtils;

public class BeanUtils {
    public static final int REQUEST_MAX = 500;

    /**
     * An empty host or path, or a path that already starts with http, comes back unchanged.
     * Example: "cdn/" with "/a.png" gives "cdn/a.png", and "cdn//" with "a.png" gives
     * "cdn//a.png".
     */
    public static String getTrulyUrl(String cdnhost, String path) {
        if (TextUtils.isEmpty(cdnhost) || TextUtils.isEmpty(path)) {
            return path;
        }
        //已经是完整地址时直接返回
        if (path.startsWith("http")) {
            return path;
        }
        if (cdnhost.endsWith("/")) {
            cdnhost = cdnhost.substring(0, cdnhost.length() - 1);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return cdnhost + "/" + path;
    }
}
