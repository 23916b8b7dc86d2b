/*
 * One entry of a comic's fan ranking: activity value, level, user details and follow flags stored
 * as "1" or other strings.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class ComicFans {

    private String active;// 活跃度
    private String uid;
    private String rank;//等级
    private String username;
    private String avatar;
    private String is_follow;//是否关注
    private String is_fans;//是否是粉丝

    public String getUid() {
        return uid;
    }

    /**
     * The score is the parsed activity value, with 0 as the SafeParser default.
     */
    public int getScore() {
        return SafeParser.parseInt(active, 0);
    }

    public int getRank() {
        return SafeParser.parseInt(rank, 0);
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isFollow() {
        return "1".equals(is_follow);
    }

    /**
     * Writes "1" or "0", so isFollow reads back the same value after a local toggle.
     */
    public void setFollow(boolean isFollow) {
        is_follow = isFollow ? "1" : "0";
    }

    public boolean isFans() {
        return "1".equals(is_fans);
    }
}
