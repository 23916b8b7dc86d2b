/*
 * Partner advert holding title, image, link and remark strings, read by Gson; getComicName returns
 * the title field.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

@Keep
public class CooperationAdvert {
    private String remark;
    private String title; //整个标题
    private String image; // 图片
    private String link;//跳转地址

    public String getComicName() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public  String getLink() {
        return link;
    }

    public String getRemark() {
        return remark;
    }
}
