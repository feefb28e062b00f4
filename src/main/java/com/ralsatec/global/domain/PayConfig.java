/*
 * Parses the payment configuration: a url, two channel lists, the region found from the IP plus a
 * list of regions, and an optional detainment message. Every parsed channel goes into
 * allPayChannels and also into either paytypeChannels or morePaytypeChannels, depending on the
 * array it came from. getValidChannels filters allPayChannels for the device and prunes the two
 * display lists in place, so calling it before buildJson or toString changes what they write.
 * buildJson writes the same keys that parseJson reads.
 */
package com.ralsatec.global.domain;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayRegion;
import com.ralsatec.global.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig extends BaseResponse {
    public String url;
    public String payDetainmentType;
    public String payDetainmentContent;

    /**
     * 支付区域
     * 根据ip获取的
     */
    public PayRegion ipRegion;

    /**
     * parseJson only appends to the four lists and never clears them, so parsing twice into one
     * instance doubles the entries.
     */
    public List<PayRegion> regions = new ArrayList<>();

    public List<PayChannel> allPayChannels = new ArrayList<>();

    /**
     * 支付渠道
     */
    public final List<PayChannel> paytypeChannels = new ArrayList<>();

    /**
     * 更多支付渠道
     */
    public final List<PayChannel> morePaytypeChannels = new ArrayList<>();

    /**
     * 获取有效支付渠道列表
     * 1. 渠道开启
     * 2. 包含在ipRegion中
     */
    public List<PayChannel> getValidChannels(Context context) {
        // A channel is kept only if its type is supported and isValid accepts this region code.
        // Any other channel is removed from both display lists. For example, an unsupported
        // channel B from morePaytypeList is not returned and is later missing from buildJson. The
        // returned list is new on each call.
        int ipCode = DeviceUtils.getIpRegionCode(context);
        List<PayChannel> payChannels = new ArrayList<>();
        for (PayChannel payChannel : allPayChannels) {
            // 1. 渠道开启
            if (payChannel.getType().isSupport()) {
                // 2. 包含在ipRegion中
                if (payChannel.isValid(ipCode)) {
                    payChannels.add(payChannel);
                    continue;
                }
            }
            // remove does nothing on a list that lacks the channel, so both calls can run without
            // tracking which array the channel came from.
            paytypeChannels.remove(payChannel);
            morePaytypeChannels.remove(payChannel);
        }
        return payChannels;
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray paytypeChannelsJsonArray = new JSONArray();
        for (PayChannel payChannel : paytypeChannels) {
            paytypeChannelsJsonArray.put(payChannel.buildJson());
        }

        JSONArray morePaytypeChannelsJsonArray = new JSONArray();
        for (PayChannel payChannel : morePaytypeChannels) {
            morePaytypeChannelsJsonArray.put(payChannel.buildJson());
        }

        JSONObject regionList = new JSONObject();
        // ipRegion is omitted when null, but regionList itself is always written, possibly as {}.
        if (ipRegion != null) {
            regionList.put("ipRegion", ipRegion.buildJson());
        }
        if (regions != null) {
            JSONArray regionsArray = new JSONArray();
            for (PayRegion region : regions) {
                regionsArray.put(region.buildJson());
            }
            regionList.put("regions", regionsArray);
        }

        // Detainment is written only when content is non-empty, as a nested object. parseJson
        // reads it back through optString, which yields the object's JSON text, so that part
        // round-trips.
        if (!TextUtils.isEmpty(payDetainmentContent)) {
            JSONObject jObject = new JSONObject();
            jObject.put("type", payDetainmentType);
            jObject.put("content", payDetainmentContent);
            jsonObject.put("payDetainmentConf", jObject);
        }
        jsonObject.put("url", url);
        jsonObject.put("paytypeList", paytypeChannelsJsonArray);
        jsonObject.put("morePaytypeList", morePaytypeChannelsJsonArray);
        jsonObject.put("regionList", regionList);

        return jsonObject;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        url = jsonObject.optString("url");

        JSONArray paytypeJsonArray = jsonObject.optJSONArray("paytypeList");
        if (paytypeJsonArray != null) {
            for (int i = 0, paytypeJsonArrayLength = paytypeJsonArray.length(); i < paytypeJsonArrayLength; i++) {
                PayChannel payChannel = new PayChannel();
                payChannel.parseJson(paytypeJsonArray.optJSONObject(i));
                allPayChannels.add(payChannel);
                paytypeChannels.add(payChannel);
            }
        }

        JSONArray morePaytypeJsonArray = jsonObject.optJSONArray("morePaytypeList");
        if (morePaytypeJsonArray != null) {
            for (int i = 0, morePaytypeJsonArrayLength = morePaytypeJsonArray.length(); i < morePaytypeJsonArrayLength; i++) {
                PayChannel payChannel = new PayChannel();
                payChannel.parseJson(morePaytypeJsonArray.optJSONObject(i));
                allPayChannels.add(payChannel);
                morePaytypeChannels.add(payChannel);
            }
        }
        // A missing regionList leaves ipRegion null and regions empty.
        JSONObject regionListJson = jsonObject.optJSONObject("regionList");
        if (regionListJson != null) {
            JSONObject ipRegionJson = regionListJson.optJSONObject("ipRegion");
            if (ipRegionJson != null) {
                ipRegion = new PayRegion();
                ipRegion.parseJson(ipRegionJson);
            }

            JSONArray regionsArray = regionListJson.optJSONArray("regions");
            if (regionsArray != null) {
                for (int i = 0, length = regionsArray.length(); i < length; i++) {
                    PayRegion region = new PayRegion();
                    region.parseJson(regionsArray.optJSONObject(i));
                    regions.add(region);
                }
            }
        }


        String payDetainmentConfStr = jsonObject.optString("payDetainmentConf");
        if (!TextUtils.isEmpty(payDetainmentConfStr)) {
            try {
                JSONObject jObject = new JSONObject(payDetainmentConfStr);
                payDetainmentType = jObject.optString("type");
                payDetainmentContent = jObject.optString("content");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the buildJson text, or "" if building fails.
     */
    @Override
    public String toString() {
        try {
            return buildJson().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
