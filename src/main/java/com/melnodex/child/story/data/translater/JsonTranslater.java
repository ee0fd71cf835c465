/*
 * Turns response bytes into a JSONObject wrapped with its "sign" and "ret" values, and stores or
 * restores a JSONObject as cache bytes. Bytes become text with the platform default charset in
 * both directions, and the single shared instance comes from getIns.
 */
package com.melnodex.child.story.data.translater;

import frame.core.base.text.TextConverter;
import frame.core.common.utils.JsonUtils;
import frame.core.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTranslater implements IDataTranslater<JSONObject> {
    private static JsonTranslater _ins = new JsonTranslater();

    private JsonTranslater() {
    }

    public static JsonTranslater getIns() {
        return _ins;
    }

    public TransResult<JSONObject> getData(byte[] data) {
        TransResult<JSONObject> transResult = new TransResult<JSONObject>();
        String str = new String(data);
        // Empty input yields null rather than an empty result.
        if (StringUtils.isEmpty(str))
            return null;
        try {
            str = TextConverter.convert(str);
            int scriptIndex = str.indexOf("<script");
            // Text from the first "<script" onward is cut off, unless the tag opens the text at
            // index 0.
            if (scriptIndex > 0) {
                str = str.substring(0, scriptIndex);
            }
        } catch (Exception e) {
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(str);
            transResult.Data = jsonObj;
            transResult.Sig = JsonUtils.getString(jsonObj, "sign", "");
            transResult.RetCode = JsonUtils.getInt(jsonObj, "ret", 200);

        } catch (JSONException e) {
            // On invalid JSON a result still comes back, with Data and Sig null and RetCode left
            // at 0.
            transResult.Sig = null;
        }
        return transResult;
    }

    @Override
    public JSONObject readCache(byte[] data) {
        String str = new String(data);
        if (StringUtils.isEmpty(str))
            return null;
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(str);
            return jsonObj;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] writeCache(JSONObject jsonObj) {
        if (null == jsonObj)
            return null;

        try {
            // An OutOfMemoryError while building the string or bytes gives null.
            return jsonObj.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
