/*
 * Gates ad display: canShowInterstitial lets every channel through except those in a fixed list,
 * which must wait two hours after the first check recorded for the current version code;
 * containsChannel matches a channel against a '|'-separated list, and the other helpers read a
 * system setting or test for empty lists and strings.
 */
package com.melnodex.child.story.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.util.PrefsUtils;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.data.CommonBean;

import java.util.List;

public class AdGate {

    private static String firstTimeKeyPrefix = "first_time_";

    public static boolean acceptBean(CommonBean bean) {
        return true;
    }

    public static boolean shouldShowBean(CommonBean bean, Context ctx, String tag) {
        return true;
    }

    public static boolean canShowInterstitial() {
        boolean result;

        // The match is exact and case-sensitive, so "OPPO" would not count as listed.
        if (!containsChannel(AppConfig.UMENG_CHANNEL, "anzhi|Leshi|oppo|vivo|jinli")) {
            result = true;
        } else {
            result = isIntervalElapsed(2);
        }

        return result;
    }

    // 距本版本首次记录的时间是否已超过指定的小时数
    private static synchronized boolean isIntervalElapsed(int intervalHours) {
        // The key includes the version code, for example version code 25 gives "first_time_25", so
        // each new version restarts the wait.
        return checkIntervalElapsed(firstTimeKeyPrefix + AppConfig.VERSION_CODE, intervalHours);
    }

    private static synchronized boolean checkIntervalElapsed(String prefsKey, int intervalHours) {
        if (intervalHours <= 0) {
            return true;
        }

        long firstStartedTime = PrefsUtils.getLong(prefsKey, 0L);
        long nowTime = System.currentTimeMillis();
        // A stored 0 means no start was recorded: the current time is saved and false returned, so
        // the first call for a key never passes; synchronized keeps two first calls from racing on
        // this branch.
        if (firstStartedTime == 0) {
            PrefsUtils.putLong(prefsKey, nowTime);
            return false;
        } else {
            // With intervalHours 2 this is 2 × 3600 × 1000 = 7,200,000 ms.
            long intervalMillis = intervalHours * 3600 * 1000;
            if ((nowTime - firstStartedTime) >= intervalMillis) {
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressLint("NewApi")
    public static boolean isAlwaysFinishActivities() {
        boolean result = false;
        try {
            // Settings.Global exists from API 17; on older devices, or when the read throws, the
            // result stays false.
            if (Build.VERSION.SDK_INT >= 17) {
                int alwaysFinish = Settings.Global.getInt(App.getContext().getContentResolver(),
                        "always_finish_activities", 0);
                // 1 means the developer option that destroys each activity once the user leaves it
                // is on.
                if (alwaysFinish == 1) {
                    result = true;
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean containsChannel(String targetChannel, String channels) {
        if (StringUtils.isEmpty(channels)) {
            return false;
        }
        // The pipe is a regex metacharacter, so it is escaped; "a||b" yields an empty item, which
        // the loop skips.
        String[] channelArray = channels.split("\\|");
        if (channelArray == null || channelArray.length == 0) {
            return false;
        }

        for (String item : channelArray) {
            if (!StringUtils.isEmpty(item) && item.equals(targetChannel)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isListEmpty(List<?> data) {
        return (data == null || data.size() == 0);
    }

    public static boolean isBlankString(String str) {
        return StringUtils.isEmpty(str);
    }
}
