/*
 * Stand-in for the Umeng common SDK (com.umeng.umsdk), which no package registry serves.
 * It has only the members the app calls; it sends and records nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Unlike Umeng's init, this starts nothing.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
