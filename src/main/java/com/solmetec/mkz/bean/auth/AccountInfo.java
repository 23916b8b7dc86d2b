package com.solmetec.mkz.bean.auth;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

/**
 * 登录(注册)结果: the account's uid and sign, and its profile.
 */
@Keep
public class AccountInfo extends BaseResult implements ConvertData<AccountInfo> {
    private String uid;
    private String sign;
    private String username;
    private String avatar;
    private String birthday;
    private String mobile;
    private String sex;

    public String getUid() {
        return uid;
    }

    public String getSign() {
        return sign;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    /**
     * The account comes from "data"; code and message from the response itself.
     */
    @Override
    public AccountInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String code = jsonObject.get("code").getAsString();
        String msg = jsonObject.get("message").getAsString();
        AccountInfo info = this;
        if (jsonObject.has("data") && jsonObject.get("data").isJsonObject()) {
            info = new Gson().fromJson(jsonObject.get("data"), AccountInfo.class);
        }
        info.setCode(code);
        info.setMessage(msg);
        return info;
    }
}
