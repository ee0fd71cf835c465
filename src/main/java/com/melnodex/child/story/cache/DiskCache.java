/*
 * Stores cache entries as files at root/category/key.hashCode() and tracks each entry's expiry in
 * a SparseArray keyed by that same hash. A write first retires any existing file, then writes or
 * moves the new content and records now plus the given duration as the expiry. Removals never
 * delete at once: deleteRecursive renames files to random .delay names, and clearDelays deletes
 * those later. The expiry map lives in memory and is written to, and read back from, its own entry
 * in the expireTime category through saveExpireTimes and loadExpireTimes.
 */
package com.melnodex.child.story.cache;

import android.util.SparseArray;

import com.melnodex.child.story.util.FileUtils;
import base.core.lib.util.StringUtils;
import base.common.util.time.DateTime;

import com.melnodex.child.story.data.mgr.DirMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

public class DiskCache {
    /**
     * Computed once when the class loads, with a trailing separator so that category names can be
     * appended directly.
     */
    private static String cacheDir = DirMgr.getDirectory(DirMgr.DIR_HTTPCACHE) + File.separator;
    private static String DELAY_SUFFIX = ".delay";
    private static String[] DELAY_SUFFIXES = {DELAY_SUFFIX};
    private static String EXPIRE_TIME_KEY = "expireTime";
    private static String EXPIRE_TIME_FILE = "expireTime";
    /**
     * Holds expiry times by key hash only, so the category plays no part in the lookup; filled by
     * putBytes, saveFile and loadExpireTimes.
     */
    private SparseArray<DateTime> expireTimes = new SparseArray<DateTime>();
    /**
     * Supplies the numeric part of the .delay names chosen in deleteRecursive.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Returns an empty path when key or category is empty. Otherwise, for category HTTP_CACHE and
     * key abc, it yields root + HTTP_CACHE/96354, since the hash of abc is 96354; negative hashes
     * give names starting with a minus sign.
     */
    private String buildPath(String category, String key) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(category)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(cacheDir);
        builder.append(category).append(File.separator).append(key.hashCode());
        return builder.toString();
    }

    /**
     * Expiry times are stored under key.hashCode(), the same hash that names the entry's file.
     */
    private DateTime getExpireTime(String name) {
        int key = name.hashCode();
        return expireTimes.get(key);
    }

    /**
     * Returns null rather than a File when nothing exists at the built path, so callers test for
     * null before using the result.
     */
    private File findFile(String category, String key) {
        String path = buildPath(category, key);
        File file = new File(path);
        if(file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Never removes directories, including the one passed in; only plain files are retired.
     * Retiring takes a file off its hash path at once, so findFile no longer sees it.
     */
    private void deleteRecursive(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                // All entries are listed, since data files are stored under bare hash names;
                // files already renamed to ".delay" names are left for clearDelays.
                File[] files = file.listFiles();
                for (File f : files) {
                    if (f.getName().endsWith(DELAY_SUFFIX)) {
                        continue;
                    }
                    deleteRecursive(f.getPath());
                }
            } else {
                // rename to an unused .delay name in the same directory; clearDelays() removes it later
                String dirPath = FileUtils.getParentPath(path) + File.separator;
                // On a name clash another random number is prepended: if 12.delay is taken and -7
                // is drawn, the next try is -712.delay, and this repeats until the name is free.
                String newName = random.nextInt() + DELAY_SUFFIX;
                while (FileUtils.fileExists(dirPath + newName)) {
                    newName = random.nextInt() + newName;
                }
                file.renameTo(new File(dirPath + newName));
            }
        }
    }

    /**
     * Encodes with the platform default charset; an OutOfMemoryError is swallowed and the call
     * simply returns.
     */
    public void put(String category, int timeCount, int timeUnit, String key, String value) {
        try {
            putBytes(category, timeCount, timeUnit, key, value.getBytes());
        }catch (OutOfMemoryError error) { }
    }

    public void putBytes(String category, int timeCount, int timeUnit, String key, byte[] value) {
        // The category directory must exist before createNewFile; any old file is retired first so
        // the new content lands on a free path.
        FileUtils.makeDirs(cacheDir + category);
        File file = findFile(category, key);
        boolean exists = file != null && FileUtils.fileExists(file.getPath());
        if (exists) {
            deleteRecursive(file.getPath());
        }
        String path = buildPath(category, key);
        File newFile = new File(path);

        try {
            newFile.createNewFile();
            FileOutputStream writer = new FileOutputStream(newFile);
            try {
                writer.write(value);
            }finally {
                writer.close();
            }
            // The expiry is recorded only after the write has completed.
            expireTimes.put(key.hashCode(), new DateTime().add(timeCount, timeUnit));
        } catch (IOException e) {
            e.printStackTrace();
            deleteRecursive(path);
        }
    }

    /**
     * Moves the file at filePath into the cache instead of copying bytes, then returns the cache
     * path it was moved to.
     */
    public String saveFile(String category, int timeCount, int timeUnit, String key, String filePath) {
        FileUtils.makeDirs(cacheDir + category);
        File file = findFile(category, key);
        boolean exists = file != null && FileUtils.fileExists(file.getPath());
        if (exists) {
            deleteRecursive(file.getPath());
        }
        String path = buildPath(category, key);
        FileUtils.moveFile(filePath, path, true);
        expireTimes.put(key.hashCode(), new DateTime().add(timeCount, timeUnit));
        return path;
    }

    /**
     * A null or empty category retires every file under the cache root, including the stored
     * expiry times.
     */
    public void clearCategory(String category) {
        String path = cacheDir;
        if(!StringUtils.isEmpty(category)) {
            path += category;
        }
        deleteRecursive(path);
    }

    /**
     * Scans only the direct subdirectories of the cache root, which is where deleteRecursive
     * leaves the renamed files.
     */
    public void clearDelays() {
        Iterator<File> iterator = FileUtils.listSubDirectories(cacheDir).iterator();
        while (iterator.hasNext()) {
            File dirFile = iterator.next();
            File[] removedFiles = FileUtils.listFilesWithSuffixes(dirFile.getPath(), DELAY_SUFFIXES);
            for (File removedFile : removedFiles) {
                removedFile.delete();
            }
        }
    }

    /**
     * Each file name without the .delay suffix is parsed back to a key hash to find its expiry. A
     * name that is not a number, a hash with no entry, or a time before now all retire the file.
     * Because the map starts empty, loadExpireTimes should run first; otherwise every such file
     * counts as expired.
     */
    public void clearExpired() {
        Iterator<File> iterator = FileUtils.listSubDirectories(cacheDir).iterator();
        while (iterator.hasNext()) {
            File dirFile = iterator.next();
            File[] removedFiles = dirFile.listFiles();
            for (File removedFile : removedFiles) {
                if (removedFile.getName().endsWith(DELAY_SUFFIX)) {
                    continue;
                }
                DateTime time = null;
                try {
                    time = expireTimes.get(Integer.parseInt(removedFile.getName()));
                } catch (NumberFormatException ignored) {
                }
                if (time == null || time.before(new DateTime())) {
                    deleteRecursive(removedFile.getPath());
                }
            }
        }
    }

    /**
     * Does nothing when no file exists for the key; the expiry entry stays in the map either way.
     */
    public void remove(String category, String key) {
        File file = findFile(category, key);
        if(file == null) {
            return;
        }
        boolean exists = FileUtils.fileExists(file.getPath());
        if(exists) {
            deleteRecursive(file.getPath());
        }
    }

    /**
     * Returns null when the entry file is gone, even if an expiry time is still held for its key.
     */
    public DateTime getExpireInfo(String category, String key) {
        File file = findFile(category, key);
        if(file == null || !FileUtils.fileExists(file.getPath())) {
            return null;
        }
        return getExpireTime(key);
    }

    public String getPath(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !FileUtils.fileExists(file.getPath())) {
            return null;
        }
        return file.getPath();
    }

    /**
     * The stored text holds lines such as 96354*formatted-time, separated by CRLF. Lines without a
     * star part, or that fail to parse, are skipped, and loaded entries overwrite any same-hash
     * entries already in memory.
     */
    public void loadExpireTimes() {
        byte[] bytes = getBytes(EXPIRE_TIME_KEY, EXPIRE_TIME_FILE);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        String v = new String(bytes);
        String[] values = v.split("\r\n");
        if (values != null) {
            for (String value : values) {
                try {
                    String[] pair = value.split("\\*");
                    if (pair.length > 1) {
                        int key = Integer.parseInt(pair[0]);
                        expireTimes.put(key, new DateTime(pair[1]));
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public boolean contains(String category, String key) {
        File file = findFile(category, key);
        if (file == null) {
            return false;
        }
        return FileUtils.fileExists(file.getPath());
    }

    /**
     * Counts an entry as expired when its file is missing, when no expiry is held, or when the
     * expiry is before now; an expiry exactly equal to now is still valid.
     */
    public boolean isExpired(String category, String key) {
        File file = findFile(category, key);
        if (file != null && file.exists()) {
            // Looks up by key.hashCode(), the same form putBytes stores.
            DateTime time = getExpireTime(key);
            DateTime nowTime = new DateTime();
            if (time != null && !time.before(nowTime)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * With an empty map nothing is written, so an earlier saved file stays as it was. The text is
     * built before putBytes runs, and putBytes then adds an entry for the expireTime key itself,
     * which only the next save writes out.
     */
    public void saveExpireTimes() {
        if (expireTimes.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < expireTimes.size(); i++) {
            int key = expireTimes.keyAt(i);
            DateTime time = expireTimes.get(key);
            if (time != null) {
                buffer.append(key);
                buffer.append("*");
                buffer.append(time.format());
                buffer.append("\r\n");
            }
        }
        String v = buffer.toString();
        putBytes(EXPIRE_TIME_KEY, 31536000, 2, EXPIRE_TIME_FILE, v.getBytes());
    }

    /**
     * Decodes with the platform default charset and returns null if the entry is missing or
     * decoding runs out of memory.
     */
    public String getString(String category, String key) {
        byte[] bytes = getBytes(category, key);
        if (bytes == null) {
            return null;
        }
        String v = null;
        try {
            v = new String(bytes);
        }catch (OutOfMemoryError error) { }
        return v;
    }

    /**
     * Reads the whole file into a buffer sized by available(); any Throwable, including
     * OutOfMemoryError, yields null, the same result as a missing entry.
     */
    public byte[] getBytes(String category, String key) {
        File file = findFile(category, key);
        if (file == null || !FileUtils.fileExists(file.getPath())) {
            return null;
        }
        byte[] bytes = null;
        try {
            FileInputStream reader = new FileInputStream(file.getPath());
            try {
                bytes = new byte[reader.available()];
                reader.read(bytes);
            }finally {
                reader.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }
}
