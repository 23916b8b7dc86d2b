package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 漫画作者-基本信息
 */
@Keep
public class AuthorInfo {
    private String title;
    private String avatar;
    //是否认证了身份信息, "1"
    private String identify;

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isIdentity() {
        return "1".equals(identify);
    }
}
