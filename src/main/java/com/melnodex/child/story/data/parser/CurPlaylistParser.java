/*
 * Reads and writes a playlist as JSON: an object with a "list" array of items, an optional
 * "parent" item, a "curindex" and a "hasMore" flag. The shared item parser handles both the parent
 * and each list entry, and the enum's single constant is the instance to use.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.playlist.Playlist;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements IParseByJson<Playlist> {
	Ins;

	public Playlist parse(JSONObject jsonObj) throws JSONException {
		// Without "list" no playlist is built at all, even if the other keys are present.
		if (jsonObj == null || !jsonObj.has("list"))
			return null;
		CommonBean pband = CommonBeanParser.getIns().parse(JsonUtils.getJSONObject(jsonObj, "parent"));
		DuoList<CommonBean> list = JsonListParser.parse(jsonObj, "list", CommonBeanParser.getIns());
		// true and 0 are passed as the fallbacks for absent keys.
		boolean hasMore = JsonUtils.getBoolean(jsonObj, "hasMore", true);
		int index = JsonUtils.getInt(jsonObj, "curindex", 0);
		Playlist playlist = new Playlist(pband, list, index);
		playlist.setHasMore(hasMore);
		return playlist;
	}

	public JSONObject serialize(Playlist playlist) {
		if (playlist == null)
			return null;
		JSONObject jsonObject = JsonListParser.serialize(playlist, CommonBeanParser.getIns());
		// A JSON error here skips the remaining keys, but the partly filled object is still
		// returned.
		try {
			if (playlist.current != null)
				jsonObject.put("parent", CommonBeanParser.getIns().serialize(playlist.current));
			jsonObject.put("curindex", playlist.normalizeIndex());
			jsonObject.put("hasMore", playlist.HasMore());
		} catch (JSONException e) {
		}
		return jsonObject;
	}
}
