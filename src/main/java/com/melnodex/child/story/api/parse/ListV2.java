/*
 * A plain list of CommonBean items that is its own item list and reports no paging: the current
 * page is always 0 and hasMore is always false.
 */
package com.melnodex.child.story.api.parse;

import com.melnodex.child.story.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class ListV2 extends ArrayList<CommonBean> implements IListBean<CommonBean> {

    @Override
    public int getCurPage() {
        return 0;
    }

    @Override
    public List<CommonBean> getList() {
        return this;
    }

    @Override
    public boolean hasMore() {
        return false;
    }
}
