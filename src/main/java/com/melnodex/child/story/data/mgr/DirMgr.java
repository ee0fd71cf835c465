/*
 * Resolves the app's storage folders, which lie under the app-specific external files directory
 * except for the shared storage root. init chooses the home folder from five candidate names and
 * marks it with a hidden .sig file, so later launches pick the same one. getDirectory maps an id
 * constant to a path, adds a trailing separator and creates the folder; calls made before init use
 * the unnumbered default home. getStorageDirectories separately lists raw storage roots taken from
 * environment variables.
 */
package com.melnodex.child.story.data.mgr;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.child.story.util.FileUtils;
import frame.core.common.func.Filter;
import base.core.lib.util.StringUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.init.UmengInit;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class DirMgr {
    /**
     * These are ids for getDirectory; DIR_MVCACHE and KWDIR_CACHE resolve to the same cache
     * folder, and DIR_ACTIVE lies under the root rather than the home folder.
     */
    public static final int DIR_ROOT = 0;
    public static final int DIR_DOWNLOAD = 2;
    public static final int DIR_HTTPCACHE = 11;
    public static final int DIR_GAME = 12;
    public static final int DIR_MVCACHE = 13;
    public static final int DIR_GAME_DOWNLOAD = 14;
    public final static int DIR_SD_CARD = 15;
    public final static int DIR_RECORD = 16;
    public final static int DIR_TEMP = 17;
    public final static int DIR_IMG_CACHE = 18;
    public final static int DIR_ACTIVE = 19;
    public final static int SVIDEO_CACHE = 20;

    public static final int KWDIR_HOME = 1;
    public static final int KWDIR_CACHE = 3;
    public static final int KWDIR_LYRIC = 4;
    public static final int KWDIR_PLAYLISTS = 5;
    public static final int KWDIR_CODECS = 6;
    public static final int KWDIR_PLAYCACHE = 7;
    public static final int KWDIR_CRASH = 8;
    public static final int KWDIR_AD = 9;
    public static final int DIR_LOG = 10;

    /**
     * Cached shared storage path; it stays null until a mounted card is found, so an unmounted
     * state is checked again on each call.
     */
    public static String mSdcardPath;



    /**
     * Computed once at class load, so App.getInstance() must already be set when DirMgr is first
     * used.
     */
    private final static String ROOT_PATH = App.getInstance().getExternalFilesDir(null)
            .getAbsolutePath();
    /**
     * Reassigned by init to the chosen candidate, so it is not final.
     */
    private static String HOME_PATH = FileUtils.joinPath(ROOT_PATH,
            "MelnoDexLight");

    /**
     * Marker file whose presence tells init that a candidate folder was already claimed.
     */
    private static String SIG_FILE = ".sig";
    private final static Pattern DIR_SEPORATOR = Pattern.compile("/");

    /**
     * Tries HOME_PATH, then HOME_PATH1 to HOME_PATH4, for example "MelnoDexLight", then
     * "MelnoDexLight1"; returns the first the checker accepts, or null.
     */
    private static String enumerate(Filter<String> pick) {

        for (int i = 0; i < 5; i++) {
            String hp = HOME_PATH + (i > 0 ? String.valueOf(i) : "");
            // A null checker accepts nothing, so enumerate then returns null.
            if (pick != null && pick.isOk(hp)) {
                return hp;
            }
        }
        return null;
    }

    public static String getDirectory(int which) {
        String dir = "";
        switch (which) {
            case DIR_ROOT: {
                dir = ROOT_PATH;
                break;
            }
            case KWDIR_HOME: {
                dir = HOME_PATH;
                break;
            }
            case KWDIR_CACHE: {
                dir = FileUtils.joinPath(HOME_PATH, "cache");
                break;
            }
            case KWDIR_LYRIC: {
                dir = FileUtils.joinPath(HOME_PATH, "lyrics");
                break;
            }

            case KWDIR_PLAYLISTS: {
                dir = FileUtils.joinPath(HOME_PATH, "playlists");
                break;
            }

            case DIR_DOWNLOAD: {
                dir = FileUtils.joinPath(HOME_PATH, "download");
                break;
            }
            case KWDIR_CODECS: {
                dir = FileUtils.joinPath(HOME_PATH, "codecs");
                break;
            }
            case KWDIR_PLAYCACHE: {
                dir = FileUtils.joinPath(HOME_PATH, "playcache");
                break;
            }
            case KWDIR_CRASH: {
                dir = FileUtils.joinPath(HOME_PATH, "crash");
                break;
            }
            case KWDIR_AD: {
                dir = FileUtils.joinPath(HOME_PATH, "ad");
                break;
            }
            case DIR_LOG: {
                dir = FileUtils.joinPath(HOME_PATH, "log");
                break;
            }
            case DIR_HTTPCACHE:
                dir = FileUtils.joinPath(HOME_PATH, "xml");
                break;
            case DIR_GAME:
                dir = FileUtils.joinPath(HOME_PATH, "gamesv4");
                break;
            case DIR_GAME_DOWNLOAD:
                dir = FileUtils.joinPath(HOME_PATH, "gamesv4", "download");
                break;
            case DIR_MVCACHE:
                dir = FileUtils.joinPath(HOME_PATH, "cache");
                break;
            case DIR_SD_CARD:
                // May be null when no card is mounted; an empty string is used then.
                dir = getSDCardPath();
                if (dir == null) {
                    dir = "";
                }
                break;
            case DIR_RECORD:
                dir = FileUtils.joinPath(HOME_PATH, "record");
                break;
            case DIR_TEMP:
                dir = FileUtils.joinPath(HOME_PATH, "temp");
                break;
            case DIR_IMG_CACHE:
                dir = FileUtils.joinPath(HOME_PATH, "cache", "img");
                break;
            case DIR_ACTIVE:
                dir = FileUtils.joinPath(ROOT_PATH, "MelnoDexGame", "active");
                break;
            case SVIDEO_CACHE:
                dir = FileUtils.joinPath(HOME_PATH, "cache", "svideo");
                break;
            // Unknown ids leave dir empty, and an empty path skips the separator step below.
            default:
                break;
        }
        // The trailing separator lets callers append a file name directly; for example the log id
        // yields a path ending in MelnoDexLight/log/.
        if (!TextUtils.isEmpty(dir) && !dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File file = new File(dir);
        // A failed mkdirs is only recorded as a create_failed_dir event with the path; the path is
        // still returned, so callers cannot assume the folder exists.
        if (!file.exists() && !file.mkdirs()) {
            UmengInit.onEventWithValue("create_failed_dir", dir);
        }
        return dir;
    }

    /*
     * 获取相对目录。
     */
    public static String getRelativeDirPath(int which) {
        // Going through getDirectory also tries to create the folder.
        String abs = DirMgr.getDirectory(which);
        if (!StringUtils.isEmpty(abs)) {
            // Removes the root prefix, for example ROOT_PATH + "/MelnoDexLight/log/" becomes
            // "/MelnoDexLight/log/". DIR_SD_CARD does not lie under the root, so it comes back
            // unchanged.
            return abs.replace(ROOT_PATH, "");
        }
        // An empty result, as for an unknown id, comes back empty.
        return abs;
    }

    private static String getSDCardPath() {
        if (mSdcardPath == null) {
            // 判断sd卡是否存在
            boolean sdcardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
            // Only the mounted state is accepted; read-only or removed media leave the cache null.
            if (sdcardExist) {
                // 获取跟目录
                File sdcardDir = Environment.getExternalStorageDirectory();
                if (sdcardDir != null) {
                    mSdcardPath = sdcardDir.toString();
                }
            }
        }

        return mSdcardPath;
    }

    /**
     * Builds a deduplicated set of storage roots: either EXTERNAL_STORAGE with a fixed fallback,
     * or the emulated target with a user folder, plus every entry of SECONDARY_STORAGE. The array
     * order follows the HashSet and is not defined.
     */
    public static String[] getStorageDirectories() {
        Set<String> rawExternalStorages = new HashSet<>();
        String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");
        String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
        String EMULATED_STORAGE_TARGET = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(EMULATED_STORAGE_TARGET)) {
            if (TextUtils.isEmpty(EXTERNAL_STORAGE)) {
                // With no emulated target and no EXTERNAL_STORAGE variable, a fixed default path
                // is assumed.
                rawExternalStorages.add("/storage/sdcard0");
            } else {
                rawExternalStorages.add(EXTERNAL_STORAGE);
            }
        } else {
            String rawUserId = "";
            // The user folder is read from the last segment of the primary storage path only on
            // API 17 and up; for example /storage/emulated/0 ends in "0", which parses as a
            // number, so the result is the target plus /0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = DIR_SEPORATOR.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                // A non-numeric last segment, such as "sdcard", yields no user id, and the bare
                // target is used.
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0
            if (TextUtils.isEmpty(rawUserId)) {
                rawExternalStorages.add(EMULATED_STORAGE_TARGET);
            } else {
                rawExternalStorages.add(EMULATED_STORAGE_TARGET + File.separator + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(SECONDARY_STORAGE)) {
            // All Secondary SD-CARDs split into array
            String[] rawSecondaryStorages = SECONDARY_STORAGE.split(File.pathSeparator);
            Collections.addAll(rawExternalStorages, rawSecondaryStorages);
        }
        return rawExternalStorages.toArray(new String[rawExternalStorages.size()]);
    }


    /**
     * Returns true once HOME_PATH is set; on false, HOME_PATH keeps its previous value. Each of
     * the three passes scans all five candidates before the next, weaker pass runs.
     */
    public static boolean init() {

        // 有签名存在的，直接返回
        String hp = enumerate(new Filter<String>() {
            @Override
            public boolean isOk(String path) {
                File hd = new File(path);
                File sig = new File(path, SIG_FILE);
                return hd.exists() && hd.isDirectory() && hd.canWrite() && sig.exists();
            }
        });
        if (hp != null) {
            HOME_PATH = hp;
            return true;
        }


        // 无签名，但存在
        hp = enumerate(new Filter<String>() {
            @Override
            public boolean isOk(String path) {
                File hd = new File(path);
                if (hd.exists() && hd.isDirectory() && hd.canWrite()) {
                    String sig = FileUtils.joinPath(path, SIG_FILE);
                    return FileUtils.createFileWithSize(sig, 0l);
                }
                return false;
            }
        });
        if (hp != null) {
            HOME_PATH = hp;
            return true;
        }


        // 不存在
        hp = enumerate(new Filter<String>() {
            @Override
            public boolean isOk(String path) {
                File hd = new File(path);
                if (hd.exists() || hd.mkdirs()) {
                    String sig = FileUtils.joinPath(path, SIG_FILE);
                    return FileUtils.createFileWithSize(sig, 0l);
                }
                return false;
            }
        });
        if (hp != null) {
            HOME_PATH = hp;
            return true;
        }

        // Every candidate failed in all three passes.
        return false;
    }
}
