/*
 * ArrayList of CommonBean that also tracks paging state (whether more pages exist, the current
 * page), a title and an icon id; appendList calls grow the list and take hasMore from the newest
 * page.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;
import java.util.List;

// 保存一个列表，通用于排行榜，分类
public class CommonBeanList extends ArrayList<CommonBean> {

    public int IconRid;
    private boolean _hasMore = false;

    // 请求状态
    private int _curPage = 0;

    private String _title;

    private static final long serialVersionUID = 1L;

    public boolean HasMore() {
        return _hasMore;
    }

    /**
     * A null list is ignored and leaves _hasMore unchanged; otherwise the source list's flag
     * replaces this one's.
     */
    public void appendList(CommonBeanList list) {
        if (list != null) {
            this.addAll(list);
            _hasMore = list._hasMore;
        }
    }

    public int getCurPage() {
        return _curPage;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    public void setCurPage(int curPage) {
        this._curPage = curPage;
    }

    public void setHasMore(boolean hasMore) {
        this._hasMore = hasMore;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public void appendList(List<CommonBean> list, boolean hasmore) {
        if (list != null) {
            this.addAll(list);
            _hasMore = hasmore;
        }
    }
}
