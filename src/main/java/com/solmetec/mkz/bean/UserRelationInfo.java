package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.a.a.j;
import com.a.a.m;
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
     * Copies only the two counts; code and message are not copied.
     */
    public void copyTo(UserRelationInfo otherUserRelationInfo){
        otherUserRelationInfo.fans_count=fans_count;
        otherUserRelationInfo.attentions_count=attentions_count;
    }


    /**
     * Counts are kept as strings and parsed with 0 as the default argument. Setters write the
     * decimal form, so a set value reads back unchanged.
     */
    public int getFansCount() {
        return SafeParser.parseInt(fans_count, 0);
    }

    public void setFansCount(int count) {
        fans_count = String.valueOf(count);
    }


    public int getFollowCount() {
        return SafeParser.parseInt(attentions_count, 0);
    }

    public void setFollowCount(int count) {
        attentions_count = String.valueOf(count);
    }

    @Override
    public UserRelationInfo convert(j jsonElement) throws Exception {
        m jsonObject = jsonElement.k();
        String code = jsonObject.b(("code")).b();
        String msg = jsonObject.b(("message")).b();
        if (jsonObject.a("data")) {
            m dataObject = jsonObject.b("data").k();
            UserRelationInfo userRelationInfo = new com.a.a.e_2().a(dataObject, UserRelationInfo.class);
            userRelationInfo.setMessage(msg);
            userRelationInfo.setCode(code);
            return userRelationInfo;
        }
        setCode(code);
        setMessage(msg);
        return this;
    }
}
