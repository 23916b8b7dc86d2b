/*
 * One comment or reply, filled by Gson and changed locally. Counts and flags arrive as strings and
 * are converted in the getters. The int and boolean setters write back the same string forms, so a
 * later getter returns what was set. isIdentify and isMyLike are plain booleans holding local
 * state through their setters.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solmetec.library.util.SafeParser;

import java.io.Serializable;

/**
 * 评论的bean。
 */

@Keep
public class CommentBean implements Serializable {


    /**
     * Without SerializedName, Gson fills these only from keys with exactly these names; otherwise
     * they stay false until a setter runs.
     */
    private boolean isIdentify;
    private boolean isMyLike;
    private String comment_id;
    private String uid;
    private String username;
    private String avatar;
    private String is_vip;
    private String is_author;
    private String role;
    private String content;
    private String image;
    private String like_count;
    private String reply_count;
    private String create_time;
    private String is_stick;

    /**
     * Read from either "id" or "reply_id"; getCommentReplyId returns it.
     */
    @SerializedName(value = "id", alternate = "reply_id")
    private String reply_id;

    public CommentBean() {

    }

    public void setCommentId(String commentId) {
        comment_id = commentId;
    }

    public String getCommentId() {
        return comment_id;
    }

    public String getCommentReplyId() {
        return reply_id;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUsername(String name) {
        username = name;
    }

    public String getUserName() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }


    public String getImage() {
        return image;
    }

    public void setLikeCount(int count) {
        // Stored as text so that getLikeCount parses it back; setLikeCount(5) stores "5", which
        // then reads as 5.
        like_count = String.valueOf(count);
    }

    public int getLikeCount() {
        return SafeParser.parseInt(like_count, 0);
    }

    public void setReplyCount(int count) {
        reply_count = String.valueOf(count);
    }

    public int getReplyCount() {
        return SafeParser.parseInt(reply_count, 0);
    }

    /**
     * Parsed to a long with 0 as the SafeParser default.
     */
    public long getCreateTime() {
        return SafeParser.parseLong(create_time, 0);
    }


    public boolean isMyLike() {
        return isMyLike;
    }

    public void setLikeStatus(boolean isLike) {
        isMyLike = isLike;
    }

    public void setIsVip(boolean vip) {
        // Writes "1" or "0", the forms isVip compares against.
        this.is_vip = vip ? "1" : "0";
    }

    public boolean isVip() {
        return "1".equals(is_vip);
    }

    public boolean isSticky() {
        // Flags here are true only for "1"; a missing key leaves null, which gives false.
        return "1".equals(is_stick);
    }

    public boolean isIdentify() {
        return isIdentify;
    }

    public void setIsIdentify(boolean identify) {
        isIdentify = identify;
    }

    public boolean isAuthor() {
        return "1".equals(is_author);
    }

    public boolean isOfficial() {
        return "1".equals(role);
    }
}
