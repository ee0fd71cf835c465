/*
 * Collects display formatting helpers: byte sizes with B/K/M/G units, counts abbreviated with 万
 * and 亿, elapsed seconds or milliseconds as mm:ss, timestamps as text and relative time labels,
 * plus showing and hiding the soft keyboard. The helpers are independent static methods;
 * getPlayCount and the three-argument getLisCount only add a threshold before calling the base
 * getLisCount.
 */
package com.melnodex.child.story.data.translater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import base.common.util.time.DateTime;
import base.core.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {

    private static int TEN_THOUTHEND = 10000;
    public static String TAG;
    /**
     * Captured once when the class loads, so the count formatters keep that locale even if the
     * default changes later, unlike formatSize, which reads the locale on each call.
     */
    private static Locale mLocale = Locale.getDefault();

    /**
     * 格式化文件大小
     */

    public static String formatSize(int size) {
        String strSize = null;

        // Each unit is used until the value reaches 1024 of it, so 1536 gives "1.50 K" and 1023
        // stays "1023B"; negative sizes also take the bytes branch.
        if (size < 1024) {
            strSize = size + "B";
        } else if (size < 1024 * 1024) {
            strSize = String.format(Locale.getDefault(), "%.2f K", ((double) size * 1.0 / 1024.0));
        } else if (size < 1024 * 1024 * 1024) {
            strSize = String.format(Locale.getDefault(), "%.2f M", ((double) size * 1.0 / 1024 / 1024));
        } else
            strSize = String.format(Locale.getDefault(), "%.2f G", ((double) size * 1.0 / 1024 / 1024 / 1024));

        return strSize;
    }

    /**
     * 格式化时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String parrent, long time) {

        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(parrent);
        // The zone is pinned to Asia/Shanghai, so the same instant formats the same whatever the
        // device zone is.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(date);
    }

    public static String getCTime(String time) {
        if (StringUtils.isEmpty(time))
            return "";

        DateTime strTime = new DateTime(time);
        Date tmpPlus1Hour = new DateTime(time).plusSeconds(60 * 60);
        DateTime now = new DateTime();
        // Adding one hour and comparing with now labels anything from the last hour, or later than
        // now, as just now.
        if (tmpPlus1Hour.after(now)) {
            return "刚刚";
        } else {
            if (now.dayString().equals(strTime.dayString())) {// 是同一天
                return "今天" + strTime.format("HH:mm");
            } else {// 不是同一天
                // 31536000 秒即一年
                if (now.diff(strTime, 31536000) == 0) {
                    return strTime.format("MM-dd");
                } else {
                    return strTime.dayString();
                }
            }
        }
    }

    public static String getFormatedTime(long value) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", value).toString();
    }

    /**
     * 将总数描述成 n万,n亿
     */
    public static String getLisCount(long likeCount) {
        // Thresholds are strict: 10000 stays "10000", while 123456 becomes "12.3万" and 250000000
        // becomes "2.5亿".
        if (likeCount > 100000000) {
            return String.format(mLocale, "%.1f亿", likeCount * 1.0 / TEN_THOUTHEND / TEN_THOUTHEND);
        } else if (likeCount > TEN_THOUTHEND) {
            return String.format(mLocale, "%.1f万", likeCount * 1.0 / TEN_THOUTHEND);
        } else {
            return String.valueOf(likeCount);
        }

    }

    public static String getLisCount(long likeCount, String above1000, int minEnableAbove) {
        // Below minEnableAbove the caller's text is returned as given instead of the number.
        if (likeCount < minEnableAbove)
            return above1000;

        return getLisCount(likeCount);
    }

    public static String getPlayCount(long playCount) {
        if (playCount < 100)
            return "少于100";

        return getLisCount(playCount);
    }

    public static String getTime(long time) {
        // Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
        int min = (int) (time / 60);
        String minStr = min < 10 ? "0" + min : "" + min;

        int second = (int) (time % 60);
        String secondStr = second < 10 ? "0" + second : "" + second;
        return minStr + ":" + secondStr;
    }

    /**
     * 以毫秒为单位输入一个时间长度
     */
    public static String getTimeStr(int timeLong) {
        // Milliseconds are truncated to whole seconds first, so 65999 gives "01:05".
        int des = timeLong / 1000;
        int second = des % 60;
        int minute = des / 60;
        String secondStr = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        return secondStr;
    }

    public static void hideSoftInputFromWindow(FragmentActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 把毫秒格式化成分:秒的字符串
     */
    public static String makeTimeString(long time) {
        // The value is cast to int before the division by 1000 and then formatted as whole
        // seconds, so 90500 gives "01:30".
        return makeTimeString((int) time / 1000);
    }

    /**
     * 把秒数格式化成分:秒的字符串
     */
    public static String makeTimeString(int time) {
        StringBuffer sb = new StringBuffer();
        int min = time / 60;
        sb.append(min < 10 ? "0" : "").append(min).append(":");
        int sec = time % 60;
        sb.append(sec < 10 ? "0" : "").append(sec);
        return sb.toString();
    }

    public static void showSoftInputFromWindow(FragmentActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard instead of targeting the given view, so calling it while the
        // keyboard is already shown hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
