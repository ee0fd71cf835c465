package com.melnodex.child.story.data.parser;

import common.base.core.utils.JsonUtil;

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
        long gid = JsonUtil.getValue(jsonObject, "id", 0L);
        if (gid == 0) {
            return null;
        }

        duoGoods.setGid(gid);// gid
        // Defaults when a field is absent: price 8.0, duration 30, not recommended, not a
        // contract, empty duration text.
        duoGoods.setPrice(JsonUtil.getValue(jsonObject, "price", 8.0));  // price
        duoGoods.setDuration(JsonUtil.getValue(jsonObject, "duration", 30)); // duration
        duoGoods.setIsRec(JsonUtil.getValue(jsonObject, "rec", false));// rec
        duoGoods.setIsContract(JsonUtil.getValue(jsonObject, "iscontract", false));// iscontract
        duoGoods.setDurDes(JsonUtil.getValue(jsonObject, "durdes", ""));// durdes
        return duoGoods;
    }

    @Override
    public JSONObject serialize(DuoGoods result) {
        return null;
    }


}
