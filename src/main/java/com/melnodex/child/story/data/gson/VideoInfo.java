/*
 * Describes one playable stream of a video: quality code, format code, size, address and a VIP
 * flag. Instances sort best-first through compareTo, travel between Android components as a
 * Parcelable, and can be written to a JSONObject that uses the field names as keys.
 */
package com.melnodex.child.story.data.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.child.story.data.Resolution;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoInfo implements Parcelable, Comparable {

    // 视频质量，标清1、高清2、超清4
    private int vq;

    // 视频格式
    private int vc;

    // 视频大小
    private int size;

    // 视频url
    private String url;


    // 是否需要vip，1表示需要
    private int showvip;

    public VideoInfo() {
    }

    @Override
    public int compareTo(Object another) {
        Integer q = vq;
        VideoInfo rhs = (VideoInfo) another;
        int cmpq = -q.compareTo(rhs.vq);
        if (cmpq == 0) {
            Integer c = vc;
            return -c.compareTo(rhs.vc);
        }
        return cmpq;
    }

    public Resolution getQuality() {
        // Codes other than 2 and 4 come back as NORMAL.
        return Resolution.getQuality(vq);
    }

    public int getShowvip() {
        return showvip;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public int getVc() {
        return vc;
    }

    public int getVq() {
        return vq;
    }

    public boolean isShowVip() {
        // Only the value 1 counts as requiring VIP.
        return showvip ==1;
    }

    public void setShowvip(int showvip) {
        this.showvip = showvip;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public void setVq(int vq) {
        this.vq = vq;
    }

    public JSONObject toJSONObject() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vq", vq);
        map.put("vc", vc);
        map.put("size", size);
        map.put("url", url);
        map.put("showvip", showvip);
        return new JSONObject(map);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order vq, vc, size, url, showvip must match the read order in the Parcel
        // constructor; changing one without the other misreads fields.
        dest.writeInt(this.vq);
        dest.writeInt(this.vc);
        dest.writeInt(this.size);
        dest.writeString(this.url);
        dest.writeInt(this.showvip);
    }

    public VideoInfo(int vq, int vc, int size, String url, int showvip) {
        this.vq = vq;
        this.vc = vc;
        this.size = size;
        this.url = url;
        this.showvip = showvip;
    }

    protected VideoInfo(Parcel in) {
        this.vq = in.readInt();
        this.vc = in.readInt();
        this.size = in.readInt();
        this.url = in.readString();
        this.showvip = in.readInt();
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
