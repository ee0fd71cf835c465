/*
 * Describes a single resource at the top level of a result, next to ListV4 list, nav and ad lists,
 * together with the cdnhost used to turn relative image paths into full addresses. getCdnHost
 * replaces the base class's null with the stored host. toCommonBean copies the descriptive fields
 * into a new CommonBean and joins pic and navpic to cdnhost through BeanUtils.getTrulyUrl.
 */
package com.melnodex.child.story.api.parse;

import com.melnodex.child.story.data.BeanUtils;
import com.melnodex.child.story.data.CommonBean;

public class ResultV4 extends IResult<ListV4, ListV4, ListV4> {

    private String area;
    /**
     * The base address that relative pic and navpic paths are joined to; when it is empty, the
     * paths are used unchanged.
     */
    private String cdnhost;
    private String desc;
    private int id;
    private int method;
    private String name;
    private String navpic;
    private String pic;
    private String pic_h;
    private long playcnt;
    private String restype;
    private String score;
    private int tracks;
    private String tvYear;

    public String getArea() {
        return area;
    }

    @Override
    public String getCdnHost() {
        return cdnhost;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getNavpic() {
        return navpic;
    }

    public String getPic() {
        return pic;
    }

    public String getPic_h() {
        return pic_h;
    }

    public long getPlaycnt() {
        return playcnt;
    }

    public String getRestype() {
        return restype;
    }

    public String getScore() {
        return score;
    }

    public int getTracks() {
        return tracks;
    }

    public String getTvYear() {
        return tvYear;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavpic(String navpic) {
        this.navpic = navpic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPic_h(String pic_h) {
        this.pic_h = pic_h;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setTvYear(String tvYear) {
        this.tvYear = tvYear;
    }

    /**
     * id becomes mRid, method becomes mRequestType, tvYear becomes mCreateYear and tracks becomes
     * mChildNum. Example: cdnhost "cdn/" with pic "/a.jpg" gives mImgUrl "cdn/a.jpg", while a pic
     * that already starts with http is kept as it is. pic_h and restype are not copied, so the
     * bean keeps its default resource type.
     */
    public CommonBean toCommonBean() {
        CommonBean bean = new CommonBean();
        bean.mRid = this.id;
        bean.mName = this.name;
        bean.mRequestType = this.method;
        bean.mCreateYear = tvYear;
        bean.mScore = score;
        bean.mArea = area;
        bean.mDesc = desc;
        bean.mPlayCount = playcnt;
        bean.mImgUrl = BeanUtils.getTrulyUrl(cdnhost, pic);
        bean.mNavPic = BeanUtils.getTrulyUrl(cdnhost, navpic);
        bean.mChildNum = tracks;
        return bean;
    }

}
