/*
 * Contract for turning the keyed part of a JSON object into a paged DuoList, converting each item
 * through an IParseByJson and optionally filtering and transforming it.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONObject;

public interface IDuoListParser<T> {
	public DuoList<T> parse(JSONObject jsonObj, String key, IParseByJson<T> jsonParser, Filter<T> filter,
                            Callback<T> callback);

	public JSONObject serialize(DuoList<T> DuoList, IParseByJson<T> iSerialize);
}
