/*
 * Represents one entry in a user's activity feed, parsed from JSON. The dynamic_id key maps onto
 * id, type holds one of the string TYPE_ codes, and extend carries comic and gift details together
 * in one ExtentInfo. create_time is read as seconds: getCreateTime parses it and
 * getCreateTimeInMill scales it to milliseconds.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class UserActiveEvent {

    /**
     * These codes are compared against type as strings, not as numbers.
     */
    public static final String TYPE_COMIC_COMMENT    = "1";//漫画评论
    public static final String TYPE_DONATE_GIFT      = "2";//礼物打赏
    public static final String TYPE_DONATE_MONTH_TICKET      = "3";//月票打赏

    public static final String TYPE_MODE      = "1";

    @com.google.gson.annotations.SerializedName("dynamic_id")
    private String                               id;
    private String                               type;
    private String                               create_time;
    private ExtentInfo                           extend;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }



    public long getCreateTime() {
        // Parsed to long with 0 passed as SafeParser's fallback.
        return SafeParser.parseLong(create_time, 0L);
    }

    /**
     * 返回创建时间，单位毫秒
     */
    public long getCreateTimeInMill() {
        // Scales seconds to milliseconds, so 1500000000 becomes 1500000000000, with the
        // multiplication done in long.
        return getCreateTime() * 1000L;
    }

    public ExtentInfo getExtentInfo() {
        return extend;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Keep
    public class ExtentInfo{
        private String comic_id;
        private String comic_cover;
        private String comic_title;
        private String read_count;
        private String feature;

        private String gift_title;
        private String gift_price;
        private String gift_num;

        private String type;

        public String getType() {
            return type;
        }

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public String getComicId() {
            return comic_id;
        }

        public void setComicId(String comicId) {
            this.comic_id = comicId;
        }

        public String getCover() {
            return comic_cover;
        }

        public void setCover(String cover) {
            this.comic_cover = cover;
        }

        public String getComicName() {
            return comic_title;
        }

        public void setComicName(String comicName) {
            this.comic_title = comicName;
        }

        public int getReadCount() {
            // read_count is text parsed with 0 as the fallback, and setReadCount writes it back
            // through String.valueOf.
            return SafeParser.parseInt(read_count, 0);
        }

        public void setReadCount(int readCount) {
            read_count = String.valueOf(readCount);
        }

        public String getGiftTitle() {
            return gift_title;
        }

        public void setGiftTitle(String giftTitle) {
            gift_title = giftTitle;
        }

        public String getGiftPrice() {
            // The gift price and count stay raw strings and are never parsed.
            return gift_price;
        }

        public void setGiftPrice(String giftPrice) {
            gift_price = giftPrice;
        }

        public String getGiftNum() {
            return gift_num;
        }

        public void setGiftNum(String giftNum) {
            gift_num = giftNum;
        }
    }
}
