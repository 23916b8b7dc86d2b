/*
 * Holds one user's profile and extends the shared result type with a response code and message.
 * convert reads a JSON envelope with code, message and an optional data object, and copyTo moves
 * the profile fields onto another instance. Flags arrive as strings and count as true only when
 * equal to 1. @Keep stops code shrinking from removing or renaming the class and its members,
 * which reflection-based JSON mapping relies on.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class UserInfo extends BaseResult implements ConvertData<UserInfo> {
    private String mobile;
    private String username;
    private String nickname;
    /**
     * Filled from the JSON key username_x rather than from a key matching the field name.
     */
    @com.google.gson.annotations.SerializedName("username_x")
    private String canModifyName;
    private String avatar;
    private String sex;
    private String birthday;
    private String citycode;
    private String cityname;
    /**
     * needSetNewPassword is true only when this holds 1.
     */
    private String password_x;
    //是否认证了身份信息状态
    private String  identify;

    /**
     * Copies every profile field declared in this class by reference, but not the code or message
     * inherited from the result type, so the target keeps its own response status.
     */
    public void copyTo(UserInfo otherUserInfo) {
        otherUserInfo.mobile = mobile;
        otherUserInfo.username = username;
        otherUserInfo.nickname = nickname;
        otherUserInfo.canModifyName = canModifyName;
        otherUserInfo.avatar = avatar;
        otherUserInfo.sex = sex;
        otherUserInfo.citycode = citycode;
        otherUserInfo.cityname = cityname;
        otherUserInfo.birthday = birthday;
        otherUserInfo.password_x = password_x;
        otherUserInfo.identify = identify;
    }


    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean canModifyUserName() {
        return "1".equals(canModifyName);
    }


    public void setCanModifyName(String canModifyName) {
        this.canModifyName = canModifyName;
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

    public String getCityName() {
        return cityname;
    }

    public void setCityName(String cityname) {
        this.cityname = cityname;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * birthday holds whole seconds as text and is scaled to milliseconds: 86400 becomes 86400000.
     * A null, empty or non-numeric value makes parseLong throw NumberFormatException, which is
     * swallowed, so the result is 0.
     */
    public long getBirthdayTimeInMillions() {
        long time = 0;
        try {
            time = Long.parseLong(birthday);
        } catch (NumberFormatException e) {
        }
        return time * 1000;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public UserInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String code = jsonObject.get(("code")).getAsString();
        String msg = jsonObject.get(("message")).getAsString();
        if (jsonObject.has("data")) {
            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
            UserInfo userInfo = new Gson().fromJson(dataObject, UserInfo.class);
            userInfo.setMessage(msg);
            userInfo.setCode(code);
            return userInfo;
        }
        setCode(code);
        setMessage(msg);
        return this;
    }

    public boolean needSetNewPassword() {
        return "1".equals(password_x);
    }

    public void setPasswordX(String password_x) {
        this.password_x = password_x;
    }

    public boolean isIdentify() {
        // TextUtils.equals treats null as unequal to 1, so an unset value reads as not verified.
        return TextUtils.equals(identify, "1");
    }

    /**
     * Stores the flag as 1 or 0 so that isIdentify reads it back the same way.
     */
    public void setIdentify(boolean identify) {
        if(identify)
            this.identify = "1";
        else
            this.identify = "0";
    }

}
