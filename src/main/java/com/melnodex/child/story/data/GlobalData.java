/*
 * Holds process-wide mutable settings as static fields: a package count, mobile-network play and
 * download prompt flags, a pending push action with its JSON, and an activity request code.
 */
package com.melnodex.child.story.data;

import org.json.JSONObject;

public class GlobalData {

    public static int SUB_FILE_COUNT; // 分包个数

    public static boolean PLAY_MOBILE_TIP;
    // 非WIFI环境下是否启用下载提醒
    public static boolean DOWNLOAD_MOBILE_TIP;
    // 是否确认过3G、4G网络下播放
    public static boolean PLAY_MOBILE_CONFIRM;

    public static String PushAction = "";
    public static JSONObject PushJson;

    public static class ActResultCode {
        public final static int REQUEST_IMAGE_CAPTURE = 123;
    }
}
