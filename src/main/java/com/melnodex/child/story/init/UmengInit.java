/*
 * Picks a distribution channel and passes it to Umeng analytics, then forwards event counts to
 * MobclickAgent. The channel comes first from ChannelManager given the asset package list, then
 * from the first entry in a directory named after the package, and finally from AppConfig's
 * default. preInit and init each resolve the channel anew, reading the asset again on every call.
 */
package com.melnodex.child.story.init;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.channel.ChannelManager;
import com.melnodex.child.story.util.FileUtils;
import base.common.app.log.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class UmengInit {
    private static final String TAG = "UMENG";
    /**
     * One hour, 3,600,000 ms, passed as the session continuation interval.
     */
    private static final int SESSION_TIMEOUT_MILLIS = 1000 * 60 * 60;
    private static final String DDERGE_INFO_URL = "http://main.example/share/caige/logredirect.php?action=erge&key=ergevip&param=maintab";
    private static final String DEFAULT_CHANNEL_DESC = "最好的儿童类app，免费儿歌、故事、动画、三字经、胎教、绘本资源，一点就播，装一个给宝贝用哦";

    public static void initSession(Context context) {
        MobclickAgent.setSessionContinueMillis(SESSION_TIMEOUT_MILLIS);
    }


    private static String getChannelFromDirectory() {
        String path = FileUtils.joinPath(DirMgr.getDirectory(DirMgr.DIR_ACTIVE), AppConfig.PACKAGE_NAME);
        if (!FileUtils.fileExists(path)) {
            return null;
        } else {
            File dir = new File(path);
            // File.list gives no ordering guarantee, so with several entries the chosen channel
            // may vary. Null covers a path that cannot be listed.
            String[] channels = dir.list();
            if (channels == null || channels.length <= 0) {
                return null;
            }
            return channels[0];
        }
    }

    private static String resolveChannel() {
        String channel = ChannelManager.getInstance().getChannelFrom(App.getInstance(), PkgListLoader.loadPackageList());
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        return getChannelFromDirectory();
    }

    private static String resolveChannelName() {
        String channel = resolveChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = AppConfig.getDefaultChannel();
        }
        Logger.d("TAG", "umeng初始化了，渠道是：" + channel);
        return channel;
    }

    public static void init() {
        String channel = resolveChannelName();
        // The empty final argument fills UMConfigure.init's push secret parameter.
        UMConfigure.init(App.getInstance(), AppConfig.UMENG_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    public static void preInit() {
        String channel = resolveChannelName();
        UMConfigure.preInit(App.getInstance(), AppConfig.UMENG_KEY, channel);
    }

    public static void logError(String msg) {
    }

    /**
     * The stack trace is rendered into text and appended to the message before it is passed to
     * logError.
     */
    public static void logException(String msg, Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        logError(msg + sw.toString());
    }

    public static void onEvent(String eventId) {
        Logger.print(TAG, "UMeng Event: " + eventId);
        MobclickAgent.onEvent(App.getInstance(), eventId);
    }

    /**
     * Unlike onEvent, this method swallows any Throwable from logging or reporting, so a failed
     * report never reaches the caller.
     */
    public static void onEventWithValue(String eventId, String value) {
        try {
            Logger.print(TAG, "UMeng Event: " + eventId + " - " + value);
            MobclickAgent.onEvent(App.getInstance(), eventId, value);
        } catch (Throwable ignored) {
        }
    }

}
