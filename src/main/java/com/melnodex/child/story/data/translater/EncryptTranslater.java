/*
 * Turns raw response bytes into a JSONObject wrapped in a TransResult, and turns JSONObject into
 * bytes and back for the cache. getData cuts the text at the first "<script" tag, runs it through
 * ContentDecoder and then CipherUtil.decrypt, and parses the result. The cache methods skip
 * decoding and decryption, so the bytes they handle are plain JSON text as written by writeCache.
 */
package com.melnodex.child.story.data.translater;

import base.core.app.codec.ContentDecoder;
import base.core.util.lang.JsonUtil;
import base.core.util.lang.StringUtil;

import com.melnodex.child.story.net.crypto.CipherUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 极简风格, 功能单一, getData 返回JSONObject
public class EncryptTranslater implements IDataTranslater<JSONObject> {

    // 单例
    private static EncryptTranslater _ins = new EncryptTranslater();

    private EncryptTranslater() {
    }

    // 获取实例
    public static EncryptTranslater getIns() {
        return _ins;
    }

    @Override
    public TransResult<JSONObject> getData(byte[] rawData) {

        TransResult<JSONObject> tranRet = new TransResult<JSONObject>();

        // Decoded with the platform default charset; empty input gives null rather than an empty
        // result.
        String jsons = new String(rawData);
        if (StringUtil.isEmpty(jsons)) {
            return null;
        }

        try {
            // The text is only cut when the tag sits past index 0, so a body that starts with
            // "<script" is kept whole. A failure in decoding or decryption is swallowed, and
            // parsing then runs on whatever text the last successful step produced.
            int endIdx = jsons.indexOf("<script");
            if (endIdx > 0) {
                jsons = jsons.substring(0, endIdx);
            }
            jsons = ContentDecoder.decode(jsons);
            jsons = CipherUtil.decrypt(jsons);
        } catch (Exception e) {
        }

        try {
            JSONObject jsonData = new JSONObject(jsons);
            tranRet.Data = jsonData;
            tranRet.Sig = JsonUtil.getString(jsonData, "sign", "");
            // A missing "sign" reads as "" and a missing "retCode" as 200.
            tranRet.RetCode = JsonUtil.getInt(jsonData, "retCode", 200);
            return tranRet;
        } catch (JSONException ex) {
            // A parse failure returns the result with Data unset and Sig null, unlike empty input,
            // which returns null.
            tranRet.Sig = null;
        } catch (Exception ex) {
        }
        return tranRet;
    }

    @Override
    public JSONObject readCache(byte[] rawData) {
        String jsons = new String(rawData);
        if (StringUtil.isEmpty(jsons)) {
            return null;
        }
        try {
            return new JSONObject(jsons);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] writeCache(JSONObject data) {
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
