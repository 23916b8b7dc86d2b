/*
 * Holds an account's email plus the binding status and nickname for QQ, WeChat and Weibo, built
 * from a JSON response. convert reads code and message first. If a "data" object is present, Gson
 * maps it into a fresh instance and code and message are copied onto it; otherwise they are set on
 * this and this is returned. copyTo writes the seven binding fields, but not code or message, into
 * an existing instance, so that object takes the new values without its reference being replaced.
 * A platform counts as bound only when its stored status string equals "1".
 */
package com.solmetec.mkz.bean.update;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class UserThridPartBindInfo extends BaseResult implements ConvertData<UserThridPartBindInfo> {

    /**
     * These snake_case field names are what Gson matches against the JSON keys in convert, so
     * renaming a field stops that key from being filled.
     */
    private String email;
    private String qq_bind_status;
    private String wechat_bind_status;
    private String weibo_bind_status;
    private String qq_nickname;
    private String wechat_nickname;
    private String weibo_nickname;

    public void copyTo(UserThridPartBindInfo userResult) {
        userResult.email = this.email;
        userResult.qq_bind_status = this.qq_bind_status;
        userResult.wechat_bind_status = this.wechat_bind_status;
        userResult.weibo_bind_status = this.weibo_bind_status;
        userResult.qq_nickname = this.qq_nickname;
        userResult.wechat_nickname = this.wechat_nickname;
        userResult.weibo_nickname = this.weibo_nickname;
    }

    @Override
    public UserThridPartBindInfo convert(JsonElement element) throws Exception {
        UserThridPartBindInfo info;
        JsonObject jsonObject = element.getAsJsonObject();
        String code = jsonObject.get("code").getAsString();
        String message = jsonObject.get("message").getAsString();
        if (jsonObject.has("data")) {
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            // The result is a new object rather than this, so callers must use the returned value;
            // the code and message read above overwrite anything Gson mapped for them.
            info = new Gson().fromJson(data, UserThridPartBindInfo.class);
            info.setMessage(message);
            info.setCode(code);
        }else{
            // Without "data", the binding fields on this keep whatever values they already held.
            info = this;
            info.setCode(code);
            info.setMessage(message);
        }
        return info;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A null or any non-"1" status reads as unbound.
     */
    public boolean isQqBind() {
        return "1".equals(qq_bind_status);
    }

    public void setQqBindStatus(String qq_bind_status) {
        this.qq_bind_status = qq_bind_status;
    }

    public boolean isWechatBind() {
        return "1".equals(wechat_bind_status);
    }

    public void setWechatBindStatus(String wechat_bind_status) {
        this.wechat_bind_status = wechat_bind_status;
    }

    public boolean isWeiboBind() {
        return "1".equals(weibo_bind_status);
    }

    public void setWeiboBindStatus(String weibo_bind_status) {
        this.weibo_bind_status = weibo_bind_status;
    }

    public String getQqNickname() {
        return qq_nickname;
    }

    public void setQqNickname(String qq_nickname) {
        this.qq_nickname = qq_nickname;
    }

    public String getWechatNickname() {
        return wechat_nickname;
    }

    public void setWechatNickname(String wechat_nickname) {
        this.wechat_nickname = wechat_nickname;
    }

    public String getWeiboNickname() {
        return weibo_nickname;
    }

    public void setWeiboNickname(String weibo_nickname) {
        this.weibo_nickname = weibo_nickname;
    }
}
