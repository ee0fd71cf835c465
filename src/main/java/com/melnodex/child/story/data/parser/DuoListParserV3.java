/*
 * Generic parser that reads the object under fieldName, sets paging from it and parses each list
 * element with the supplied parser, keeping items that pass the filter, each transformed by the
 * processor when one is given; serialize returns null.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;
import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuoListParserV3<T> implements IDuoListParser<T> {

    @Override
    public DuoList<T> parse(JSONObject data, String fieldName,
                            IParseByJson<T> parser, Filter<T> filter,
                            Callback<T> processor) {
        if (data == null) {
            return null;
        }
        // A missing or unreadable fieldName object gives null, not an empty list.
        JSONObject js = null;
        try {
            js = JsonUtils.getJSONObject(data, fieldName);
        } catch (Exception e) {
            return null;
        }
        if (js == null) {
            return null;
        }
        DuoList<T> bookList = new DuoList<T>();
        bookList.setHasMore(JsonUtils.getValue(js, "hasmore", 0) == 1);
        bookList.setCurPage(JsonUtils.getValue(js, "curpage", 1));
        JSONArray arr = null;
        try {
            arr = js.getJSONArray("list");
        } catch (Exception e) {

        }

        // A missing list array leaves an empty DuoList with paging still set.
        if (arr != null) {
            try {
                int size = arr.length();
                for (int i = 0; i < size; i++) {
                    T book = parser.parse(arr.getJSONObject(i));
                    if (filter == null || filter.isOk(book)) {
                        if (processor != null) {
                            book = processor.call(book, null);
                        }
                        bookList.add(book);
                    }
                }
            } catch (Exception e) {

            }
        }
        return bookList;
    }

    @Override
    public JSONObject serialize(DuoList<T> result, IParseByJson<T> parser) {
        return null;
    }
}
