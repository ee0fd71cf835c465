/*
 * Keeps an ArrayList of loaded items together with paging state: a host, a title, the current page
 * number and whether more pages exist. Callers merge each newly loaded page with appendList, which
 * also takes over the more-pages flag, and prune items in place with delete.
 */
package com.melnodex.child.story.data;

import frame.core.common.func.Filter;

import java.util.ArrayList;

public class DuoList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;
    private String _host;
    private String _title;
    private boolean _hasMore = false;
    private int _curPage = 0;

    public DuoList() {
    }

    public boolean HasMore() {
        return this._hasMore;
    }

    /**
     * A null other leaves both the items and the more flag unchanged.
     */
    public void appendList(DuoList<T> other) {
        if (other != null) {
            addAll(other);
            this._hasMore = other._hasMore;
        }
    }

    public void appendList(DuoList<T> other,boolean more) {
        if (other != null) {
            addAll(other);
            this._hasMore = more;
        }
    }

    public void delete(Filter<T> pick) {
        if (size() == 0) {
            return;
        }
        for (int i = 0; i < size(); ) {
            T dl = this.get(i);
            if (pick != null) {
                if (pick.isOk(dl)) {
                    // The index is not advanced after a removal, because the next item has shifted
                    // into slot i; with items [a, b, c] where a and b match, both are removed.
                    remove(i);
                    continue;
                }
            }
            ++i;
        }
    }

    public int getCurPage() {
        return _curPage;
    }

    public String getHost() {
        return this._host;
    }

    public String getTitle() {
        return this._title;
    }

	@Override
	public boolean isEmpty() {
        return size() == 0;
    }

    public void setCurPage(int cur_page) {
        this._curPage = cur_page;
    }

    public void setHasMore(boolean flag) {
        this._hasMore = flag;
    }

    public void setHost(String host) {
        this._host = host;
    }

    public void setTitle(String title) {
        this._title = title;
    }
}
