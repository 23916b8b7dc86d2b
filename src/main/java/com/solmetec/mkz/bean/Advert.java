package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.mkz.common.views.autopager.BannerItem;

/**
 * 轮播广告
 */
@Keep
public class Advert implements BannerItem {
    private String title;
    private String image;
    private String link;//跳转地址

    public String getTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public String getLink() {
        return link;
    }
}
