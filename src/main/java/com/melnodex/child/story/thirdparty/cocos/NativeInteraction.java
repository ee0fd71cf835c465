/*
 * Static entry points let callers launch or install another app by package name, read and write
 * named text files in the HTTP cache directory, and forward analytics events. SaveToFile and
 * ReadFile resolve names against the same directory, so a file written by one can be read back by
 * the other. The remaining methods do nothing, and AdEnable reports false.
 */
package com.melnodex.child.story.thirdparty.cocos;

import android.content.Context;

import com.melnodex.child.story.util.FileUtils;
import app.util.SystemUtils;
import app.channel.ChannelManager;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.init.UmengInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeInteraction {

    public static int CURRENT_RID;

    /**
     * The url argument is used as a package name. An installed app is launched directly; otherwise
     * the channel is prepared before the market page opens. A null or empty value does nothing.
     */
    public static void OpenMarket(Context context, String url) {
        if (!StringUtils.isEmpty(url)) {
            if (SystemUtils.isAppInstalled(context, url)) {
                SystemUtils.launchApp(context, url);
            } else {
                ChannelManager.getInstance().prepareChannel(App.getInstance(), url);
                SystemUtils.openMarketForPackage(context, url);
            }
        }
    }

    public static String ReadFile(String name) {
        final String filePath = FileUtils.joinPath(DirMgr.getDirectory(DirMgr.DIR_HTTPCACHE), name);
        return FileUtils.readText(filePath);
    }

    public static void SaveToFile(String name, String content) {
        String filePath = FileUtils.joinPath(DirMgr.getDirectory(DirMgr.DIR_HTTPCACHE), name);
        // Any existing file at the path is removed first, so createNewFile starts from an empty
        // file.
        if (FileUtils.fileExists(new File(filePath).getPath())) {
            FileUtils.deleteRecursively(filePath);
        }
        final File wordFile = new File(filePath);
        try {
            wordFile.createNewFile();
            FileOutputStream out = new FileOutputStream(wordFile);
            try {
                out.write(content.getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            FileUtils.deleteRecursively(filePath);
        }
    }

    public static void UmengEvent(String eventId) {
        UmengInit.onEvent(eventId);
    }

    public static void UmengEvent(String eventId, String label) {
        UmengInit.onEventWithValue(eventId, label);
    }

    public static void PlayVideo() {

    }

    public static void OpenMarket(String str) {

    }

    public static void BuyVip() {

    }

    public static boolean AdEnable() {
        return false;
    }

    public static void showADBanner(boolean bShow, float x, float y) {
    }
}
