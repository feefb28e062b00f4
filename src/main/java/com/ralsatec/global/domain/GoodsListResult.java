/*
 * Maps a goods list reply into GoodsIdBean objects, pairing each store product id with the game's
 * own prop id.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.bean.GoodsIdBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListResult extends BaseResponse {
    // 商品列表
    public List<GoodsIdBean> goodsIds;

    public List<GoodsIdBean> getGoodsIds() {
        return goodsIds;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        try {
            // optString returns an array's JSON text, so "goods" may be a real array or a string
            // holding one. If it is missing, parsing "" throws, and goodsIds keeps its previous
            // value, which is null on a fresh object.
            JSONArray jsonArray = new JSONArray(json.optString("goods", ""));
            goodsIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject goodJson = jsonArray.optJSONObject(i);
                GoodsIdBean bean = new GoodsIdBean();
                bean.setGoogleGoodsId(goodJson.optString("goodsId", ""));
                bean.setGameGoodsId(goodJson.optString("propId", ""));
                goodsIds.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
