/*
 * Holds one page of recommended items with a host string, the current page number and a more-pages
 * flag. The constructor keeps the caller's list reference as it is, and each field has a plain
 * getter and setter.
 */
package com.melnodex.child.story.api.bean;

import com.melnodex.child.story.data.RecommendBean;

import java.util.List;

public class RecBean {

    private String host;
    private List<RecommendBean> list;

    private int hasmore;
    private int curpage;

    public RecBean(String host, int hasmore, int curpage, List<RecommendBean> dataList) {
        super();

        this.host = host;
        this.hasmore = hasmore;
        this.curpage = curpage;

        this.list = dataList;
    }

    public int getCurpage() {
        return curpage;
    }

    public int getHasmore() {
        return hasmore;
    }

    public String getHost() {
        return host;
    }

    public List<RecommendBean> getList() {
        return list;
    }

    /**
     * Only the exact value 1 counts as more pages, so 0, negatives and 2 all read as false.
     */
    public boolean hasMore() {
        return hasmore == 1;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setList(List<RecommendBean> list) {
        this.list = list;
    }

}
