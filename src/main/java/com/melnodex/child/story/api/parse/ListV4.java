/*
 * A paged list read from an object with curpage, hasmore, listtype and data fields. getList
 * returns the data list itself, which stays null if it is never set.
 */
package com.melnodex.child.story.api.parse;

import com.melnodex.child.story.data.CommonBean;

import java.util.List;

public class ListV4 implements IListBean {

    private int curpage;
    private int hasmore;
    private String listtype;
    private List<CommonBean> data;

    /**
     * The interface form of getCurpage; both return the same field.
     */
    public int getCurPage() {
        return curpage;
    }

    public int getCurpage() {
        return curpage;
    }

    public List<CommonBean> getData() {
        return data;
    }

    public int getHasmore() {
        return hasmore;
    }

    @Override
    public List<CommonBean> getList() {
        return data;
    }

    public String getListtype() {
        return listtype;
    }

    @Override
    public boolean hasMore() {
        return hasmore == 1;
    }


    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setData(List<CommonBean> data) {
        this.data = data;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public void setListtype(String listtype) {
        this.listtype = listtype;
    }


}
