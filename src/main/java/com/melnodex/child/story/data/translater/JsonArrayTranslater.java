/*
 * Same shape as the object translator, but for JSON arrays and with no decryption: getData decodes
 * the text with ContentDecoder, cuts it at the first "<script" tag and parses a JSONArray. The
 * cache methods write and read plain array text.
 */
package com.melnodex.child.story.data.translater;

import base.core.app.codec.ContentDecoder;
import base.core.util.lang.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

// 极简风格, 功能单一, getData 返回JSONArray
public class JsonArrayTranslater implements IDataTranslater<JSONArray> {

    // 单例
    private static JsonArrayTranslater _ins = new JsonArrayTranslater();

    private JsonArrayTranslater() {
    }

    // 获取实例
    public static JsonArrayTranslater getIns() {
        return _ins;
    }

    @Override
    public TransResult<JSONArray> getData(byte[] rawData) {

        TransResult<JSONArray> ret = new TransResult<JSONArray>();
        String raw = new String(rawData);
        if (StringUtil.isEmpty(raw)) {
            return null;
        }

        try {
            try {
                // Decoding runs before the "<script" cut here, the reverse of the object
                // translator; if decoding throws, the cut is skipped as well and the undecoded
                // text is parsed as is.
                raw = ContentDecoder.decode(raw);
                int endIdx = raw.indexOf("<script");
                if (endIdx > 0) {
                    raw = raw.substring(0, endIdx);
                }
            } catch (Exception e) {
            }
            JSONArray jsonData = new JSONArray(raw);
            ret.Data = jsonData;
            // Arrays carry no sign or code fields, so each successful parse reports an empty
            // signature and code 200.
            ret.Sig = "";
            ret.RetCode = 200;
            return ret;
        } catch (JSONException ex) {
            // A parse failure returns the result with Data unset and Sig null, while empty input
            // returns null.
            ret.Sig = null;
        }
        return ret;
    }

    @Override
    public JSONArray readCache(byte[] rawData) {
        String jsons = new String(rawData);
        if (StringUtil.isEmpty(jsons)) {
            return null;
        }
        // Any parse error gives null, so a damaged cache entry reads the same as a missing one.
        try {
            return new JSONArray(jsons);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] writeCache(JSONArray data) {
        if (data == null) {
            return null;
        }
        try {
            return data.toString().getBytes();
        } catch (OutOfMemoryError err) {
            return null;
        }
    }
}
