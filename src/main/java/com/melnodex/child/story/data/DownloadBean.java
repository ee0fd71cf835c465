/*
 * Plain record of one download: its ids, title, artist, format, folder, signature, status, byte
 * counts and progress, held in public fields that the full constructor or callers set directly.
 * toString lists most of them in one line.
 */
package com.melnodex.child.story.data;

public class DownloadBean {
    public int mBookId;
    public int mRid;
    public int mProgress;
    public int mDuration;
    public long mTotalLen;
    public long mDownloadLen;
    public int mStatus;
    public int mBookType;
    public String directory;
    public String mTitle;
    public String mSig;
    public String mFormat;
    public String mArtist;
    /**
     * Starts as an empty string rather than null, and neither constructor sets it.
     */
    public String mDownloadPath = "";

    /**
     * totalfileLen and downloadLen arrive as int and widen into the long fields, so each length
     * passed here is limited to the int range of about 2.1 billion.
     */
    public DownloadBean(int bookId, int rid, String directory, String title,
                        int status, int totalfileLen, int downloadLen, String sig,
                        int progress, String format, String artist,
                        int duration, int bookType) {
        mBookId = bookId;
        mRid = rid;
        this.directory = directory;
        mTitle = title;
        mStatus = status;
        mTotalLen = totalfileLen;
        mDownloadLen = downloadLen;
        mSig = sig;
        mProgress = progress;
        mFormat = format;
        mArtist = artist;
        mDuration = duration;
        mBookType = bookType;
    }

    public DownloadBean() {
    }

    @Override
    public String toString() {
        // Leaves out the artist, duration, book type and download path.
        return "rid = " + mRid + "; tableId = " + mBookId
                + "; directory = " + directory + "; name = " + mTitle
                + "; status = " + mStatus + "; filelength = " + mTotalLen
                + "; downlength = " + mDownloadLen + "; sig = " + mSig
                + "; format = " + mFormat + "; progress = " + mProgress + ";";
    }
}
