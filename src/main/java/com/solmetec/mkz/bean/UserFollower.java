/*
 * One entry in a follower or following list parsed from JSON, holding the user's id, name, avatar,
 * sex, city, birthday and relation flags. is_fans, is_follow, is_vip and identify are strings
 * where only "1" means true. The boolean setters write "1" or "0", so the matching getters read
 * the value back.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.solmetec.library.util.SafeParser;

@Keep
public class UserFollower{
    private String uid;
    private String username;
    private String fans_count;
    private String avatar;
    private String sex;
    private String city_name;
    private String birthday;
    private String is_fans;//是否我的粉丝：1,0
    private String is_follow;//是否我的关注：1:0
    private String is_vip;
    private String identify;

    /**
     * Only "1" counts, so null, "0" or anything else gives false.
     */
    public boolean isIdentity() {
        return TextUtils.equals(identify, "1");
    }

    public void setIsIdentity(boolean identify) {
        if (identify) {
            this.identify = "1";
        } else {
            this.identify = "0";
        }
    }

    public String getCityname() {
        return city_name;
    }

    /**
     * The accessor is named cityname, but the field and its JSON key are city_name.
     */
    public void setCityname(String cityname) {
        this.city_name = cityname;
    }

    public int getFansCount() {
        // fans_count is text parsed with 0 as the fallback, and this class has no setter for it.
        return SafeParser.parseInt(fans_count, 0);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public void setIsVip(boolean isVip){
        if(isVip){
            this.is_vip = "1";
        } else {
            this.is_vip = "0";
        }
    }

    public boolean isVip() {
        return TextUtils.equals(is_vip, "1");
    }

    /**
     * 返回生日时间戳毫秒
     */
    public long getBirthdayTimeInMillions() {
        // Treats birthday as seconds and multiplies by 1000, so "631152000" gives 631152000000.
        // Null or non-numeric text throws NumberFormatException, which is caught, leaving 0.
        long birthLong = 0;
        try {
            birthLong = Long.parseLong(birthday);
        } catch (NumberFormatException e) {

        }
        return birthLong * 1000;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Writes "1" or "0" so that isFollow, which compares against "1", reads the value back.
     */
    public void setIsFollow(boolean isFollow) {
        if (isFollow) {
            this.is_follow = "1";
        } else {
            this.is_follow = "0";
        }
    }

    public boolean isFollow() {
        return TextUtils.equals(is_follow, "1");
    }
}
