/*
 * Parses a list nested one level down: the key names an object holding "hasmore", "curpage" and a
 * "data" array of items, as in {"k":{"hasmore":0,"curpage":1,"data":[...]}}. Writing lists back
 * returns null.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;
import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuoListParserV4<T> implements IDuoListParser<T> {

	@SuppressWarnings("unchecked")
	@Override
	public DuoList<T> parse(JSONObject jsonObj, String key,
			IParseByJson<T> jsonParser, Filter<T> filter, Callback<T> callback) {
		if (jsonObj == null)
			return null;
        JSONObject jsonObject;
		try {
			jsonObject = JsonUtils.getJSONObject(jsonObj, key);
        } catch (Exception e) {
            return null;
		}
		// A missing nested object returns null, while a missing "data" array below it returns an
		// empty list with the paging state.
		if (jsonObject == null)
			return null;
		DuoList<T> list = new DuoList<T>();
			int hasMore = JsonUtils.getInt(jsonObject, "hasmore", 0);
			if (hasMore == 1) {
				list.setHasMore(true);
			} else {
				list.setHasMore(false);
			}
			int page = JsonUtils.getInt(jsonObject, "curpage", 1);
		list.setCurPage(page);
		JSONArray array = null;
		try {
				array = jsonObject.getJSONArray("data");
		} catch (Exception e) {
		}
		if (array != null) {
			// Items start at index 0 because the metadata lives on the object; an error midway
			// keeps the items parsed so far.
			try {
				int len = array.length();
				for (int i = 0; i < len; i++) {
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
			}
		}
		return list;
	}

	@Override
	public JSONObject serialize(DuoList<T> DuoList, IParseByJson<T> iSerialize) {

		return null;
	}


}
