/*
 * Abstract base for local or original audio and video items; subclasses only supply the media
 * type, and toCommonBean turns any item into a CommonBean.
 */
package com.melnodex.child.story.data;

public abstract class DuoMedia {
    public String Title = "";
    public String Artist = "";
    public int Duration = 0;
    public String Path = "";
    public String Pinyin = "";

    public int BzId = 0;
    public int EffectId = 0;
    public SrcType Src = SrcType.Local;

    public String MediaId = "";
    public int OnlineId = 0;
    public String OnlineDesc = "";
    public String OnlineImg = "";

    public String coverPath;
    public String firstFrameImagePath;
    public int recordType;

    public abstract MediaType getMediaType();

    public enum MediaType {
        Audio, Video
    }

    public enum SrcType {
        Original, Local
    }

    /**
     * Marks the result as fully downloaded (flag 1, progress 100) and uses Path as both the file
     * path and the URL.
     */
    public CommonBean toCommonBean() {
        CommonBean commonBean = new CommonBean();
        commonBean.mName = Title;
        commonBean.mDuration = Duration;
        commonBean.mDownload = 1;
        commonBean.mDlProgress = 100;
        commonBean.mFilePath = Path;
        commonBean.mSnapshot = coverPath;
        commonBean.mUrl = Path;
        return commonBean;
    }
}
