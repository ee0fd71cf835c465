/*
 * Builds a DuoList of CommonBean straight from the response's own list field through Gson in one
 * step, ignoring the fieldName, parser, filter and processor arguments; serialize goes the other
 * way through the given parser.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.func.Callback;
import frame.core.common.func.Filter;
import frame.core.common.utils.JsonUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.gson.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuoListParserRec implements IDuoListParser<CommonBean> {

    @Override
    public DuoList parse(JSONObject data, String fieldName,
                         IParseByJson<CommonBean> parser, Filter<CommonBean> filter,
                         Callback<CommonBean> processor) {
        if (data == null) {
            return null;
        }
        DuoList<CommonBean> DuoList = new DuoList<CommonBean>();
        // hasmore counts as true only when it is exactly 1; curpage defaults to 1.
        DuoList.setHasMore(JsonUtils.getValue(data, "hasmore", 0) == 1);
        DuoList.setCurPage(JsonUtils.getValue(data, "curpage", 1));
        // A JSONException from the reads below is printed, and the list is returned with whatever
        // was set before it, so the paging fields survive a failed list read.
        try {
            String host = JsonUtils.getString(data, "host");
            DuoList.setHost(host);
            String s = JsonUtils.getString(data, "list");
            Type type = new TypeToken<List<CommonBean>>() {
            }.getType();
            // The list value is read as a JSON string and decoded to List<CommonBean> by the
            // shared Gson instance before being appended.
            DuoList.addAll((ArrayList<CommonBean>) GsonHelper.getGson().fromJson(s, type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DuoList;
    }

    @Override
    public JSONObject serialize(DuoList<CommonBean> result,
                                IParseByJson<CommonBean> parser) {
        JSONObject obj = new JSONObject();
        JSONArray list = new JSONArray();
        Iterator<CommonBean> iterator = result.iterator();
        while (iterator.hasNext()) {
            list.put(parser.serialize(iterator.next()));
        }
        try {
            obj.put("list", list);
        } catch (JSONException e) {
        }
        return obj;
    }

}
