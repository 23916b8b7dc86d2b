/*
 * Turns an order-creation response into a code, a message and a flat string map. convert copies
 * the top-level "code" and "message" and every entry of "data" into a new instance, and getCode
 * parses the stored code string to an int.
 */
package com.solmetec.mkz.bean.pay;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.util.SafeParser;
import com.solmetec.mkz.common.retrofit.ConvertData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description：订单生成实体
 */
@Keep
public class OrderInfo implements ConvertData<OrderInfo> {

    private String mCode;
    private String mMessage;
    private Map<String, String> mInfoMap;

    public int getCode() {
        // Passes 0 as SafeParser's fallback argument for the stored code string.
        return SafeParser.parseInt(mCode, 0);
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, String> getInfo() {
        return mInfoMap;
    }

    @Override
    public OrderInfo convert(JsonElement jsonElement) throws Exception {
        // A fresh instance is filled and returned; the receiver is left untouched.
        OrderInfo orderInfo = new OrderInfo();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        //code
        String code = jsonObject.get("code").getAsString();
        String message = jsonObject.get("message").getAsString();
        orderInfo.mCode = code;
        orderInfo.mMessage = message;
        //info
        HashMap<String, String> map = new HashMap<>();
        // Without a "data" key the map is empty rather than null, and each value present is read
        // with getAsString.
        if (jsonObject.has("data")) {
            Set<Map.Entry<String, JsonElement>> set = jsonObject.getAsJsonObject("data").entrySet();
            for (Map.Entry<String, JsonElement> entry : set) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        orderInfo.mInfoMap = map;
        return orderInfo;
    }

}
