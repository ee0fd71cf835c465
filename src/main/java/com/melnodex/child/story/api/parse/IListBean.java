/*
 * Common view of a paged list: its items, its current page and whether more pages follow.
 */
package com.melnodex.child.story.api.parse;

import com.melnodex.child.story.data.CommonBean;

import java.util.List;

public interface IListBean<T extends CommonBean> {

    int getCurPage();

    List<T> getList();

    boolean hasMore();

}
