/*
 * Frees cache space: first deletes the recent-play records, then deletes the regular files
 * directly inside three cache directories. It totals their bytes and count and returns a Chinese
 * summary. Only the top level of each directory is emptied, so the HTTP_CACHE subfolder is listed
 * on its own for its files to be removed.
 */
package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.data.mgr.FavDataMgr;

import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CacheCleaner {
    public static String clearCache(final Context context) {

        // Runs before the file pass; these records are not included in the returned file count or
        // size.
        FavDataMgr.instance().deleteAllRecents();


        List<File> clearFiles = new ArrayList<File>();
        clearFiles.add(new File(DirMgr.getDirectory(DirMgr.KWDIR_CACHE)));
		clearFiles.add(new File(DirMgr.getDirectory(DirMgr.DIR_HTTPCACHE)));
        clearFiles.add(new File(FileUtils.joinPath(DirMgr.getDirectory(DirMgr.DIR_HTTPCACHE), "HTTP_CACHE")));// 网络缓存


        List<CleanStats> statsList = new ArrayList<CleanStats>();
        for (File file : clearFiles) {
            // A missing or empty directory contributes zero bytes and a count of zero rather than
            // failing.
            statsList.add(clearDirectory(file));
        }

        long clearBytes = 0;
        int clearCount = 0;
        for(CleanStats st : statsList) {
            clearBytes += st.bytes;
            clearCount += st.count;
        }
        return "已清除" + clearCount + "个文件,为您清理" + formatSize(clearBytes) + "空间";
    }

    /**
     * Divides by 1048576 and keeps two decimals, e.g. 5242880 bytes gives "5.00M"; the default
     * locale may print a comma as the decimal separator.
     */
    public static String formatSize(long clearBytes) {
        double size = clearBytes / (1024.0 * 1024.0);
        return String.format(Locale.getDefault(), "%.2f", size) + "M";
    }

    public static String formatSizeWithCount(long clearBytes, int clearCount) {
        double size = (clearCount * clearBytes / (1024.0 * 1024.0 * 100));
        return String.format(Locale.getDefault(), "%.2f", size) + "M" + " / " + formatSize(clearBytes);
    }

    static class CleanStats {
        public long bytes;
        public int count;
    }

    private static CleanStats clearDirectory(File dir) {
        CleanStats stats = new CleanStats();
        if (dir == null) {
            return stats;
        }
        File[] allFs = dir.listFiles();
        if (allFs == null || allFs.length == 0) {
            return stats;
        }
        for (final File f : allFs) {
            if (!f.isDirectory()) {
                // The length is read before deleting, since a deleted file reports a length of 0.
                stats.bytes += f.length();
                ++stats.count;
                f.delete();
            }
        }
        return stats;
    }
}
