/*
 * Carries another user's profile parsed from JSON, with every value kept as a string. The
 * is_follow, is_fans, is_author and is_vip flags hold "1" or "0" and are exposed as booleans that
 * are true only for exactly "1". The boolean setters write "1" or "0", so the matching getter
 * reads the value back. Counts are stored as text and parsed to int with 0 as SafeParser's
 * fallback. Their int setters write the value back through String.valueOf, so a count that is set
 * and then read returns the same number.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.solmetec.library.util.SafeParser;

@Keep
public class OtherUserInfo{

    /**
     * 关注数
     */
    private String attentions_count;
    /**
     * 是否已关注,1是,0,否
     */
    private String is_follow;

    /**
     * 头像
     */
    private String avatar;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 城市名
     */
    private String cityname;
    /**
     * 城市id
     */
    private String citycode;
    /**
     * 漫画总数
     */
    private String comic_count;
    /**
     * 粉丝数
     */
    private String fans_count;
    /**
     * 是否我的粉丝,1是,0,否
     */
    private String is_fans;
    /**
     * 是否是作者,1是,0,否
     */
    private String is_author;
    /**
     * 是否vip,1是,0,否
     */
    private String is_vip;
    /**
     * 性别
     */
    private String sex;
    /**
     * 用户名
     */
    private String username;

    /**
     * Read by isIdentifyUser, where only "1" marks an identified user. Unlike the other flags, it
     * is set from a raw string rather than from a boolean.
     */
    private String identify;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    /**
     * 返回生日时间戳的毫秒
     */
    public long getBirthdayTimeInMillions() {
        // Treats birthday as a timestamp in seconds and scales it by 1000, so "946684800" gives
        // 946684800000. Null, empty or non-numeric text makes Long.parseLong throw
        // NumberFormatException, which is caught, leaving 0.
        long birthdayLong = 0;
        try {
            birthdayLong = Long.parseLong(birthday);
        } catch (NumberFormatException e) {
        }
        return birthdayLong * 1000;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 返回是否是vip
     */
    public boolean isVip() {
        // TextUtils.equals accepts a null is_vip and then returns false.
        return TextUtils.equals(is_vip, "1");
    }

    public void setIsVip(boolean isVip) {
        // Stores "1" or "0" so that isVip, which compares against "1", reads the value back.
        if (isVip) {
            this.is_vip = "1";
        } else {
            this.is_vip = "0";
        }
    }

    /**
     * 返回是否是认证用户
     */
    public boolean isIdentifyUser() {
        return TextUtils.equals(identify, "1");
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public int getAttentionsCount() {
        // Passes 0 as SafeParser's fallback. setAttentionsCount stores the number back as text, so
        // setting 12 and reading it again gives 12.
        return SafeParser.parseInt(attentions_count, 0);
    }

    public void setAttentionsCount(int attentionsCount) {
        attentions_count = String.valueOf(attentionsCount);
    }

    public int getFansCount() {
        return SafeParser.parseInt(fans_count, 0);
    }

    public void setFansCount(int fansCount) {
        fans_count = String.valueOf(fansCount);
    }

    public boolean isFans() {
        return TextUtils.equals(is_fans, "1");
    }

    /**
     * Only "1" is written for true, matching the exact comparison in isFans.
     */
    public void setIsFans(boolean isFans) {
        if (isFans) {
            this.is_fans = "1";
        } else {
            this.is_fans = "0";
        }
    }

    public boolean isFollow() {
        return TextUtils.equals(is_follow, "1");
    }

    public void setIsFollow(boolean isFollow) {
        if (isFollow) {
            this.is_follow = "1";
        } else {
            this.is_follow = "0";
        }
    }

    public int getComicCount() {
        int comicCount = 0;
        // Null or empty text skips the parser entirely and leaves the count at 0.
        if (!TextUtils.isEmpty(comic_count)) {
            comicCount = SafeParser.parseInt(comic_count, 0);
        }
        return comicCount;
    }

    /**
     * Stored as text through String.valueOf, so the field stays in the string form that
     * getComicCount parses.
     */
    public void setComicCount(int comicCount) {
        comic_count = String.valueOf(comicCount);
    }

    public boolean isAuthor() {
        return TextUtils.equals(is_author, "1");
    }

    public void setIsAuthor(boolean isAuthor) {
        if (isAuthor) {
            this.is_author = "1";
        } else {
            this.is_author = "0";
        }
    }
}
