/*
 * CommonBean extended with mRid, mPosition and mIndex fields.
 */
package com.melnodex.child.story.data;

public class RecentBean extends CommonBean {

    public int mRid;
    public int mPosition;
    public int mIndex;

    public RecentBean() {}

}
