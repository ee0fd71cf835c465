/*
 * Serializable record holding id, path, coverImagePath, desc and uname.
 */
package com.melnodex.child.story.data;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public int id;
    public String path;
    public String coverImagePath;
    public String desc;
    public String uname;
}
