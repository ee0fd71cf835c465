/*
 * Parses a list whose paging fields sit on the outer object beside the item array under the given
 * key, e.g. {"hasmore":1,"curpage":2,"items":[...]} with key "items", and serializes items back
 * under "list".
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;
import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuoListParserV2<T> implements IDuoListParser<T> {

	@Override
	public DuoList<T> parse(JSONObject jsonObj, String key, IParseByJson<T> jsonParser, Filter<T> filter,
			Callback<T> callback) {
		if (jsonObj == null)
			return null;
		DuoList<T> list = new DuoList<T>();
		int hasMore = JsonUtils.getInt(jsonObj, "hasmore", 0);
		if (hasMore == 1) {
			list.setHasMore(true);
		} else {
			list.setHasMore(false);
		}
		int page = JsonUtils.getInt(jsonObj, "curpage", 1);
		list.setCurPage(page);
		JSONArray array = null;
		try {
			array = jsonObj.getJSONArray(key);
		} catch (Exception e) {
		}
		// A missing array still returns an empty list that carries the paging state, never null.
		if (array != null) {
			// A failure partway keeps the items already added and returns them.
			try {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					T t = jsonParser.parse(jsonObject);
					if (filter == null || filter.isOk(t)) {
						if (callback != null) {
							t = callback.call(t, null);
						}
						list.add(t);
					}
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	@Override
	public JSONObject serialize(DuoList<T> list, IParseByJson<T> iSerialize) {
		// Only the items are written, under "list" whatever key was parsed, so parsing the result
		// back with key "list" gives hasMore false and page 1.
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (T t : list) {
			JSONObject jsb = iSerialize.serialize(t);
			array.put(jsb);
		}
		try {
			obj.put("list", array);
		} catch (JSONException e) {
		}

		return obj;
	}

}
