/*
 * One comment, with counts, timestamps and nested replies, whose author details live in a nested
 * Passport object. The getters read author data through that object. The constructor builds a
 * comment locally, leaving numeric fields such as the id and counts at 0 until set.
 */
package com.solmetec.mkz.bean.cy;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 *     desc   : 畅言评论
 * </pre>
 */
@Keep
public class CyCommentBean implements Serializable {
    private long create_time;
    private boolean top;
    private String ip_location;
    private String metadata;
    private float score;
    private int oppose_count;
    private int support_count;
    private Passport passport;
    private String content;
    private long comment_id;
    private long reply_id;
    private String from;
    private CyCommentBean childComment;
    private List<CyCommentBean> comments;
    private String ip;
    private List<CyCommentBean> attachments;
    private int reply_count;

    /**
     * Creates the Passport the author getters read from. comment_id stays 0, so getCommentId
     * returns "0".
     */
    public CyCommentBean(String content, String userId, String userName, String avatar, long createTime) {
        this.content = content;
        this.passport = new Passport();
        passport.userId = userId;
        passport.nickname = userName;
        passport.imgUrl = avatar;
        this.create_time = createTime;
    }

    /**
     * Returns the long id as text, e.g. 1024 becomes "1024".
     */
    public String getCommentId() {
        return String.valueOf(comment_id);
    }

    public String getContent() {
        return content;
    }

    /**
     * Like the other author getters, this reads through passport and throws NullPointerException
     * if it is null.
     */
    public String getUserId() {
        return passport.userId;
    }

    public String getUserName() {
        return passport.nickname;
    }

    public String getAvatar() {
        return passport.imgUrl;
    }

    /**
     * Always returns false, whatever the comment holds.
     */
    public boolean isVip() {
        return false;
    }

    /**
     * Always returns false, whatever the comment holds.
     */
    public boolean isMyLike() {
        return false;
    }

    /**
     * The like count is the support count; oppose_count is not used.
     */
    public int getLikeCount() {
        return support_count;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setSubCommentList(List<CyCommentBean> comments) {
        this.comments = comments;
    }

    public List<CyCommentBean> getSubCommentList() {
        return comments;
    }

    /**
     * Writes reply_count, the value that getCommentCount returns.
     */
    public void setCommentCount(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getCommentCount() {
        return reply_count;
    }

    @Keep
    private static class Passport implements Serializable {
        public String nickname;
        @SerializedName("userId")
        public String userId;
        @SerializedName("img_url")
        public String imgUrl;
        @SerializedName("profile_url")
        public String profileUrl;
        @SerializedName("is_official")
        public boolean isOfficial;
        @SerializedName("followers_count")
        public int followersCount;
        @SerializedName("passport_id")
        public String passportId;
        @SerializedName("platform_id")
        public int platformId;
        @SerializedName("isv_refer_id")
        public String realId;
        public boolean grant;
        public boolean expired;
        public String from;
        @SerializedName("is_shared")
        public boolean isShared;
    }
}
