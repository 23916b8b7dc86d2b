/*
 * Feedback response whose data is a flat map of strings to strings, with code and message kept
 * from the top level.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.common.retrofit.ConvertData;

import java.util.Map;

@Keep
public class FeedBackResult extends BaseResult implements ConvertData<FeedBackResult> {
   private Map<String,String> data;

    public Map<String, String> getInfo() {
        return data;
    }

    @Override
    public FeedBackResult convert(JsonElement e) throws Exception {
        // Requires "code" and "message" at the top level; if either is missing, json.get returns
        // null and the next call throws. A present "data" must be an object. Gson parses it as a
        // new FeedBackResult, whose map comes from a "data" key inside it, and then copies code
        // and message onto it. Without "data" the receiver is updated and returned.
        JsonObject json = e.getAsJsonObject();
        String code = json.get("code").getAsString();
        String msg = json.get("message").getAsString();
        FeedBackResult backResult = this;
        if (json.has("data")){
            JsonObject tj = json.get("data").getAsJsonObject();
            //解析结构
            Gson gson = new Gson();
            backResult = gson.fromJson(tj, FeedBackResult.class);
            backResult.setMessage(msg);
            backResult.setCode(code);
        }else {
            this.setCode(code);
            this.setMessage(msg);
        }
        return backResult;
    }
}
