/*
 * Shared singleton that turns a JSON object into DuoGoods, filling missing fields with defaults;
 * serialize always returns null.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.DuoGoods;

import org.json.JSONException;
import org.json.JSONObject;

public class DuoGoodsParser implements IParseByJson<DuoGoods> {

    private static DuoGoodsParser mIns = new DuoGoodsParser();

    public static DuoGoodsParser getIns() {
        return mIns;
    }

    @Override
    public DuoGoods parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        DuoGoods duoGoods = new DuoGoods();
        // An absent or zero id rejects the whole object, so callers get null just as they do for
        // null input.
        long gid = JsonUtils.getValue(jsonObject, "id", 0L);
        if (gid == 0) {
            return null;
        }

        duoGoods.setGid(gid);// gid
        // Missing fields default to price 8.0, duration 30, both flags false and an empty duration
        // text; the description is never set here.
        duoGoods.setPrice(JsonUtils.getValue(jsonObject, "price", 8.0));  // price
        duoGoods.setDuration(JsonUtils.getValue(jsonObject, "duration", 30)); // duration
        duoGoods.setIsRec(JsonUtils.getValue(jsonObject, "rec", false));// rec
        duoGoods.setIsContract(JsonUtils.getValue(jsonObject, "iscontract", false));// iscontract
        duoGoods.setDurDes(JsonUtils.getValue(jsonObject, "durdes", ""));// durdes
        return duoGoods;
    }

    @Override
    public JSONObject serialize(DuoGoods result) {
        return null;
    }


}
