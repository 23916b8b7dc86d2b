package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 打赏礼物
 */
@Keep
public class MkzGift {
    private String id;
    private String title;
    private String price;//元宝
    private String cover;
    private String thumb;
    private String intro;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        try {
            return Integer.parseInt(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
