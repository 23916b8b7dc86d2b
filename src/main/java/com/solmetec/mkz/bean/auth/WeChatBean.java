package com.solmetec.mkz.bean.auth;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat user profile plus the OAuth token, sent as a whole to the server for a WeChat login or
 * binding.
 */
@Keep
public class WeChatBean {
    private String openid;
    private String unionid;
    private String nickname;
    private int sex;
    private String headimgurl;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;
    private String scope;

    public String getNickname() {
        return nickname;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
