/*
 * Purchasable item record with id, price, duration, description, duration text, and recommended
 * and contract flags, read and set through plain accessors.
 */
package com.melnodex.child.story.data;

/**
 * 商品
 */
public class DuoGoods {

    private long mGid;
    private double mPrice;
    private int mDuration;
    private String mDes;
    private String mDurDes;
    private boolean mIsRec;
    private boolean mIsContract;

    public boolean IsContract() {
        return mIsContract;
    }

    public String getDes() {
        return mDes;
    }

    public String getDurDes() {
        return mDurDes;
    }

    public int getDuration() {
        return mDuration;
    }

    public long getGid() {
        return mGid;
    }

    public boolean getIsRec() {
        return mIsRec;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public void setDurDes(String durDes) {
        mDurDes = durDes;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setGid(long gid) {
        mGid = gid;
    }

    public void setIsContract(boolean isContract) {
        mIsContract = isContract;
    }

    public void setIsRec(boolean isRec) {
        mIsRec = isRec;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    /**
     * The no-arg form leaves gid 0, price 0.0, duration 0, both flags false and the strings null.
     */
    public DuoGoods() {
    }

    /**
     * Delegates with an empty description; the float price widens to double, so 0.1f is stored as
     * its float approximation rather than exactly 0.1.
     */
    public DuoGoods(long gid, float price) {
        this(gid, price, "");
    }

    public DuoGoods(long gid, float price, String des) {
        mGid = gid;
        mPrice = price;
        mDes = des;
    }

}
