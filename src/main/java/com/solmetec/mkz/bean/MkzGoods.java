/*
 * Shop item with titles, covers and sale, original and discount prices, all strings parsed in the
 * getters. getPriceInGold picks the discount or sale price by comparing the current Unix time in
 * seconds with the discount window, and getPriceInRMB is derived from that price.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class MkzGoods {
    private String goods_id;
    private String goods_title;
    private String title;
    private String remark;
    private String goods_cover;
    private String cover;
    private String price_sale;
    private String price_original;
    private String price_special;
    private String special_start_time;
    private String special_end_time;

    public String getGoodsId() {
        return goods_id;
    }

    public String getGoodsTitle() {
        return goods_title;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getGoodsCover() {
        return goods_cover;
    }

    public String getCover() {
        return cover;
    }

    public int getSalePrice() {
        return SafeParser.parseInt(price_sale, 0);
    }

    public int getOriginalPrice() {
        return SafeParser.parseInt(price_original,0);
    }

    public int getDiscountPrice() {
        return SafeParser.parseInt(price_special, 0);
    }

    public long getDiscountStartTime() {
        // Parsed as an int and widened to long.
        return SafeParser.parseInt(special_start_time, 0);
    }

    public long getDiscountEndTime() {
        return SafeParser.parseLong(special_end_time, 0);
    }

    public int getPriceInGold() {
        long currTime = System.currentTimeMillis() / 1000;
        long startTime = getDiscountStartTime();
        long endTime = getDiscountEndTime();
        // The window includes both ends: with start 100 and end 200, times 100 to 200 get the
        // discount price and 201 gets the sale price. When both are 0, the current time is past
        // the end, so the sale price applies.
        boolean isInDiscount = currTime >= startTime && currTime <= endTime;
        return isInDiscount ? getDiscountPrice() : getSalePrice();
    }

    public int getPriceInRMB() {
        // Integer division truncates, so 250 gives 2.
        return getPriceInGold()/ 100;
    }
}
