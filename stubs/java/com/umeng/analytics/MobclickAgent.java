/*
 * Stand-in for the Umeng analytics SDK (com.umeng.umsdk), which no package registry serves.
 * It has only the members the app calls; it sends and records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {
        LEGACY_AUTO
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /**
     * Unlike Umeng, no session time is counted.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
