/*
 * A list that is its own item list and whose paging values arrive as the first element of the
 * array. normalizeItem copies curpage and hasmore from that leading element onto the list and then
 * removes the element. Each call strips the leading element whenever its id is 0 or less, so it
 * should run once per parsed list. Until it runs, getCurPage gives 0 and hasMore gives false.
 */
package com.melnodex.child.story.api.parse;

import com.melnodex.child.story.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class ListV1 extends ArrayList<ListV1.CateCommonBean> implements IListBean<ListV1.CateCommonBean> {

    private int curpage;
    private int hasmore;

    @Override
    public int getCurPage() {
        return curpage;
    }

    public boolean hasMore() {
        return hasmore == 1;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    @Override
    public List<CateCommonBean> getList() {
        return this;
    }

    /*
     * json中，最外层的cdnhost、total、curpage、hasmore要作为bean放到最外层数组中。
     * */
    public static void normalizeItem(ListV1 listBean) {
        if (listBean == null || listBean.getList() == null || listBean.getList().size() == 0) {
            return;
        }
        List<ListV1.CateCommonBean> list = listBean.getList();
        ListV1.CateCommonBean item = list.get(0);
        // Example: a first element with id 0, curpage 2 and hasmore 1 makes the list report page 2
        // with more pages, and that element is dropped. A first element with id 7 leaves the list
        // untouched.
        if (item.mRid > 0) return; //不是基本对象都不能这样解析
        listBean.setCurpage(item.getCurpage());
        listBean.setHasmore(item.getHasmore());
        list.remove(0);

    }

    public static class CateCommonBean extends CommonBean {
        private int curpage;
        private int hasmore;

        public int getCurpage() {
            return curpage;
        }

        public int getHasmore() {
            return hasmore;
        }

        public void setCurpage(int curpage) {
            this.curpage = curpage;
        }

        public void setHasmore(int hasmore) {
            this.hasmore = hasmore;
        }
    }
}
