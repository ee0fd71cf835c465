/*
 * Turns a paged JSON list of items into a DuoList of CommonBean, in one of two layouts. V1 expects
 * an array whose first element is a paging header followed by the items. V2 expects an object
 * holding hasmore, curpage and a list array. Each item goes through CommonBeanParser, then the
 * optional filter, then the optional callback, and the callback's return value is what gets
 * stored.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;
import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONObject;

public enum CommonBeanListParser {
    V1 {
        @Override
        public DuoList<CommonBean> parse(JSONObject root, String key, Filter<CommonBean> filter,
                                                    Callback<CommonBean> callback) {
            if (root == null) {
                return null;
            }
            JSONArray array = null;
            try {
                array = root.getJSONArray(key);
            } catch (Exception ex) {
            }
            if (array == null) {
                // A null root or a missing array under key yields null, not an empty list.
                return null;
            }
            DuoList<CommonBean> list = new DuoList<CommonBean>();
            try {
                int length = array.length();

                // The header must exist and carry an integer hasmore; otherwise the catch below
                // makes the whole result null, and an empty array does the same.
                JSONObject header = array.getJSONObject(0);
                int hasMore = header.getInt("hasmore");
                if (hasMore == 1) {
                    list.setHasMore(true);
                } else {
                    list.setHasMore(false);
                }
                int pageNo = JsonUtils.getInt(header, "curpage", 1);
                // Server pages start at 1 and DuoList pages at 0, so curpage 1 is stored as 0.
                list.setCurPage(pageNo - 1);

                // Starts at 1 to skip the header.
                for (int i = 1; i < length; ++i) {
                    JSONObject json = array.getJSONObject(i);
                    CommonBean bean = CommonBeanParser.getIns().parse(json);
                    if (filter == null || filter.isOk(bean)) {
                        if(callback != null){
                            // The callback's return value replaces the parsed bean and is added as
                            // is.
                            bean = callback.call(bean,null);
                        }
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                // Any failure discards the items already parsed.
                return null;
            }
            return list;
        }
    },

    V2 {

        @Override
        public DuoList<CommonBean> parse(JSONObject root, String key, Filter<CommonBean> filter,
                                                    Callback<CommonBean> callback) {
            if (root == null) {
                return null;
            }
            JSONObject jobj = null;
            try {
                jobj = root.getJSONObject(key);
            } catch (Exception ex) {
            }
            if (jobj == null) {
                return null;
            }
            DuoList<CommonBean> mCurList = new DuoList<CommonBean>();
            // Paging fields are read leniently here, and a missing hasmore means no more pages.
            int hasMore = JsonUtils.getInt(jobj, "hasmore", 0);
            mCurList.setHasMore(hasMore == 1);
            int pageNo = JsonUtils.getInt(jobj, "curpage", 1);
            mCurList.setCurPage(pageNo - 1);
            JSONArray array = null;
            try {
                array = jobj.getJSONArray("list");
            } catch (Exception ex) {
            }
            // A missing list still returns an empty list with paging set.
            if (array != null) {
                try {
                    int length = array.length();
                    for (int i = 0; i < length; ++i) {
                        JSONObject json = array.getJSONObject(i);
                        CommonBean bean = CommonBeanParser.getIns().parse(json);
                        if (filter == null || filter.isOk(bean)) {
                            if(callback != null){
                                bean = callback.call(bean,null);
                            }
                            mCurList.add(bean);
                        }
                    }
                } catch (Exception e2) {
                }
            }
            // A bad item stops the loop, but the items parsed before it are kept.
            return mCurList;
        }
    };

    public abstract DuoList<CommonBean> parse(JSONObject root, String key, Filter<CommonBean> filter,
                                              Callback<CommonBean> callback);

    /**
     * Returns null for both layouts.
     */
    public JSONObject serialize(DuoList<CommonBean> list) {
        return null;
    }
}
