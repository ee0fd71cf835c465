/*
 * Two-way conversion between one JSON object and a T.
 */
package com.melnodex.child.story.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

//解析接口
public interface IParseByJson<T>{
	public T parse(JSONObject jsonObj) throws JSONException;
	public JSONObject serialize(T t);
}
