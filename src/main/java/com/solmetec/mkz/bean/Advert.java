package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 轮播广告
 */
@Keep
public class Advert {
    private String title;
    private String image;
    private String link;//跳转地址

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
