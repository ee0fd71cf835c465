/*
 * Result of a story-list request: HTTP code, the downloaded XML file, paging flags, signature and
 * URL; toString reports only the file and the HTTP code.
 */
package com.melnodex.child.story.data;

import java.io.File;

/**
 * 获取故事列表的结构体
 */
public class StoryListResult {
    public int mHttpResult;
    public File mXmlFile;
    public boolean justNoResult;
    public boolean hasMore;
    public String mSig;
    public String mUrl;

    public String mContent;

    public String toString() {
        String str = "mXmlFile: " + mXmlFile + "; connRet: " + mHttpResult;
        return str;
    }
}
