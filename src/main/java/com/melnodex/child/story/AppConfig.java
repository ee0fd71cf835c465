package com.melnodex.child.story;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Runtime information about the app and the device, filled by init(). Not the same class as
 * util.AppConfig, which holds constants.
 */
public class AppConfig {

    /**
     * These hold "" or 0 until initAppInfo runs; App.onCreate runs it at startup.
     */
    public static String PACKAGE_NAME = "";
    public static String VERSION_NAME = "";
    /** The version code as text; it is concatenated and compared as a String. */
    public static String VERSION_CODE = "";
    public static int VERSION;
    public static int TARGET_SDK_VER;

    public static String ANDROID_ID = "";
    public static String DEVICE_ID = "";
    /** Nothing reads the device IMEI, so it stays empty and the URLs leave it out. */
    public static String IMEI = "";

    public static String UMENG_CHANNEL = "";
    public static String INSTALL_SOURCE = "";
    /** The code carries no analytics key. */
    public static String UMENG_KEY = "";

    /** Screen size in px: WIDTH is the short side, HEIGHT the long one. */
    public static int WIDTH;
    public static int HEIGHT;

    private static boolean appInfoDone;
    private static boolean inited;

    /**
     * Reads the app, screen and device information. Only the first call does the work.
     */
    public static synchronized void init(Context context) {
        // inited is kept apart from appInfoDone, so init after initAppInfo still reads ANDROID_ID.
        if (inited) {
            return;
        }
        initAppInfo(context);
        // May return null; that is stored as "".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ANDROID_ID = androidId == null ? "" : androidId;
        // DEVICE_ID is always the ANDROID_ID value.
        DEVICE_ID = ANDROID_ID;
        inited = true;
    }

    /**
     * The part of init that reads no device identifier; App runs it before the privacy consent.
     */
    static synchronized void initAppInfo(Context context) {
        if (appInfoDone) {
            return;
        }
        // The application context is preferred, so no Activity is kept through these reads.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PACKAGE_NAME = app.getPackageName();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            // When the package lookup fails, the version fields keep their defaults ("" and 0) and
            // the rest still runs.
            VERSION = info.versionCode;
            VERSION_CODE = String.valueOf(info.versionCode);
            VERSION_NAME = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TARGET_SDK_VER = app.getApplicationInfo().targetSdkVersion;
        // getDefaultChannel uses App.getContext(), not the given context, so App's instance must
        // already be set.
        UMENG_CHANNEL = getDefaultChannel();
        INSTALL_SOURCE = UMENG_CHANNEL;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // min and max keep the fields fixed whatever the orientation at start: 2340x1080 in
        // landscape gives WIDTH 1080 and HEIGHT 2340. They are read once and not updated.
        WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        // Set only after every field is filled, under the class lock.
        appInfoDone = true;
    }

    /**
     * The channel named by the manifest's UMENG_CHANNEL meta-data, or "" when there is none.
     */
    public static String getDefaultChannel() {
        try {
            Context app = App.getContext();
            ApplicationInfo ai = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            // A numeric manifest value comes back as a number, so toString is used rather than a
            // cast.
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getString(int resId) {
        // Needs App's instance; it throws NullPointerException before App.onCreate.
        return App.getContext().getString(resId);
    }
}
