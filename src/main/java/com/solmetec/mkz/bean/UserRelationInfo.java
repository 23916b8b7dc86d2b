/*
 * Holds a user's fan and follow counts, received as strings and exposed as ints. The envelope's
 * code and message go on the inherited result fields. convert reads the envelope, and copyTo moves
 * only the two counts onto another instance.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.util.SafeParser;
import com.solmetec.mkz.common.retrofit.ConvertData;

/**
 * Description: 获取当前用户的关注数及粉丝数
 */
@Keep
public class UserRelationInfo extends BaseResult implements ConvertData<UserRelationInfo> {

    //粉丝数量
    private String fans_count;
    //关注数量
    private String attentions_count;

    /**
     * Copies only the two count strings and leaves the target's code and message untouched.
     */
    public void copyTo(UserRelationInfo otherUserRelationInfo){
        otherUserRelationInfo.fans_count=fans_count;
        otherUserRelationInfo.attentions_count=attentions_count;
    }


    public int getFansCount() {
        // Parsed on each call, with 0 passed to SafeParser as the fallback value.
        return SafeParser.parseInt(fans_count, 0);
    }

    public void setFansCount(int count) {
        // Stored back as text so that getFansCount parses it the same way, e.g. 12 becomes "12".
        fans_count = String.valueOf(count);
    }


    public int getFollowCount() {
        return SafeParser.parseInt(attentions_count, 0);
    }

    public void setFollowCount(int count) {
        attentions_count = String.valueOf(count);
    }

    @Override
    public UserRelationInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String code = jsonObject.get(("code")).getAsString();
        String msg = jsonObject.get(("message")).getAsString();
        if (jsonObject.has("data")) {
            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
            UserRelationInfo userRelationInfo = new Gson().fromJson(dataObject, UserRelationInfo.class);
            userRelationInfo.setMessage(msg);
            userRelationInfo.setCode(code);
            return userRelationInfo;
        }
        setCode(code);
        setMessage(msg);
        return this;
    }
}
