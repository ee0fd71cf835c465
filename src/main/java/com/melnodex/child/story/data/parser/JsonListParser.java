/*
 * Builds a DuoList by running each object of a JSON array through an item parser and an optional
 * filter, and writes a list back as {"list":[...]}. The keyed overloads look the array up by name
 * and delegate to the array version, so every parse path shares its skipping rules.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Filter;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 通用列表解析工具
 * 
 */
public class JsonListParser {

    public static <T, V extends IParseByJson<T>> DuoList<T> parse(JSONArray jary,
                                                                  V parser, Filter<T> filter) {
        // Never returns null: a null or missing array gives an empty list.
        DuoList<T> list = new DuoList<T>();
        T t;
        if (jary != null) {
            for (int i = 0; i < jary.length(); i++) {
                // Errors are caught per element, so a non-object entry or a failing item is
                // skipped and later ones still parse; null results are dropped before the filter
                // runs.
                try {
                    JSONObject jsonObj = jary.getJSONObject(i);
                    t = parser.parse(jsonObj);
                    if (t != null) {
                        if (filter == null || filter.isOk(t)) {
                            list.add(t);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }

        return list;
    }

    public static <T, V extends IParseByJson<T>> JSONObject serialize(DuoList<T> list, V iSerialize) {
        JSONArray array = new JSONArray();
        for (T t : list) {
            JSONObject jsb = iSerialize.serialize(t);
            // Items that serialize to null are left out, so the array can be shorter than the
            // list.
            if (jsb != null) {
                array.put(jsb);
            }
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    // 返回解析出的对象列表
    public static <T, V extends IParseByJson<T>> DuoList<T> parse(JSONObject jsonObj, String jaryName,
                                                                  V parser, Filter<T> filter) {
        JSONArray jAry = null;
        try {
            // jsonObj must not be null; a missing or non-array key leaves jAry null.
            jAry = jsonObj.getJSONArray(jaryName);
        } catch (JSONException e) {
        }
        return parse(jAry, parser, filter);
    }

    // 返回解析出的对象列表
    public static <T, V extends IParseByJson<T>> DuoList<T> parse(JSONObject jsonObj, String jaryName,
                                                                  V parser) {
        return parse(jsonObj, jaryName, parser, null);
    }
}
