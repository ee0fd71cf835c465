/*
 * Parses a list whose JSON array carries paging state in its first element and items in the rest,
 * so [{"hasmore":1,"curpage":3},{..},{..}] yields two items with hasMore true and page 3. Both
 * parse methods share this layout; one looks the array up by key and the other takes it directly.
 * Serialization is not done here.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;
import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuoListParser<T> implements IDuoListParser<T> {

    @Override
    public DuoList<T> parse(JSONObject jsonObj, String key,
                            IParseByJson<T> jsonParser, Filter<T> filter, Callback<T> callback) {
        if (jsonObj == null)
            return null;
        JSONArray array = null;
        try {
            // A missing or non-array value leaves array null, which returns null rather than an
            // empty list.
            array = jsonObj.getJSONArray(key);
        } catch (Exception e) {
        }
        if (array == null)
            return null;
        DuoList<T> list = new DuoList<T>();
        try {
            JSONObject jsonObject = array.getJSONObject(0);
            // Only the value 1 means more pages; 0, 2 or an absent key all clear the flag.
            int hasMore = JsonUtils.getInt(jsonObject, "hasmore", 0);
            if (hasMore == 1) {
                list.setHasMore(true);
            } else {
                list.setHasMore(false);
            }
            int page = JsonUtils.getInt(jsonObject, "curpage", 1);
            list.setCurPage(page);

            int len = array.length();
            // Starting at 1 skips the metadata element. The filter sees the raw parsed item, then
            // the callback may replace it, and the callback's result is what gets added.
            for (int i = 1; i < len; i++) {
                jsonObject = array.getJSONObject(i);
                T t = jsonParser.parse(jsonObject);
                if (filter == null || filter.isOk(t)) {
                    if (callback != null) {
                        t = callback.call(t, null);
                    }
                    list.add(t);
                }
            }
        } catch (Exception e) {
            // Any failure, including an empty array with no metadata element, discards the whole
            // list and yields null.
            return null;
        }
        return list;
    }

    @Override
    public JSONObject serialize(DuoList<T> list, IParseByJson<T> iSerialize) {
        // Returns null for any input, so no JSON is produced.
        return null;
    }

    public DuoList<T> parse(JSONArray jsonArray,
                            IParseByJson<T> jsonParser, Filter<T> filter, Callback<T> callback) {
        if (jsonArray == null)
            return null;
        DuoList<T> list = new DuoList<T>();
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int hasMore = JsonUtils.getInt(jsonObject, "hasmore", 0);
            if (hasMore == 1) {
                list.setHasMore(true);
            } else {
                list.setHasMore(false);
            }
            int page = JsonUtils.getInt(jsonObject, "curpage", 1);
            list.setCurPage(page);

            int len = jsonArray.length();
            for (int i = 1; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                T t = jsonParser.parse(jsonObject);
                if (filter == null || filter.isOk(t)) {
                    if (callback != null) {
                        t = callback.call(t, null);
                    }
                    list.add(t);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

}
