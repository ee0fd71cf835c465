/*
 * A CommonBean that groups further CommonBean items in a public list, which starts empty so
 * getList is non-null until setList is given null, plus a stored scroll position.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;

public class RecommendBean extends CommonBean {

    public ArrayList<CommonBean> getList() {
        return list;
    }

    public void setList(ArrayList<CommonBean> list) {
        this.list = list;
    }


    public ArrayList<CommonBean> list = new ArrayList<>();


    public RecommendBean() {
    }

    public int getmScrollPos() {
        return mScrollPos;
    }

    public void setmScrollPos(int mScrollPos) {
        this.mScrollPos = mScrollPos;
    }

    public int mScrollPos;



}
