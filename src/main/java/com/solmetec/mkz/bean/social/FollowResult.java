/*
 * Reads a follow or unfollow response into a BaseResult with a follow flag. convert takes the
 * required top-level "code" and "message", then looks for data.is_follow. The flag ends true only
 * when that value is the string "1", and stays false when data or the key is missing or holds
 * anything else.
 */
package com.solmetec.mkz.bean.social;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

/**
 * 关注、取消关注用户结果实体
 */
@Keep
public class FollowResult extends BaseResult implements ConvertData<FollowResult> {

    private boolean isFollow;       //是否已关注

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Builds and returns a new result; the receiver is not modified.
     */
    @Override
    public FollowResult convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String code = jsonObject.get("code").getAsString();
        String msg = jsonObject.get("message").getAsString();
        FollowResult result = new FollowResult();
        if (jsonObject.has("data")) {
            JsonObject object = jsonObject.getAsJsonObject("data");
            if (object.has("is_follow")) {
                String isFollow = object.get("is_follow").getAsString();
                result.isFollow = "1".equals(isFollow);
            }
        }
        result.setCode(code);
        result.setMessage(msg);
        return result;
    }
}
