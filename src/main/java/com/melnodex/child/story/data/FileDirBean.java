/*
 * File entry with directory and checked flags that sorts by name, plus a helper that tells whether
 * a directory has a visible subfolder.
 */
package com.melnodex.child.story.data;

import base.core.lib.util.StringUtils;

import java.io.File;

public class FileDirBean implements Comparable<FileDirBean> {
    public boolean isDir;
    public boolean checked;
    public File file;
    public String name;

    /**
     * Skips entries whose names start with a dot; a null dir or a null listing gives false.
     */
    public static boolean hasFolder(File dir) {
        if (dir == null) {
            return false;
        }
        boolean has = false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    if (file.isDirectory()) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    @Override
    public int compareTo(FileDirBean another) {
        if (!StringUtils.isEmpty(name)) {
            return StringUtils.isEmpty(another.name) ? 1 : name.compareTo(another.name);
        } else if (StringUtils.isEmpty(another.name)) {
            return 0;
        } else {
            return -1;
        }
    }
}
