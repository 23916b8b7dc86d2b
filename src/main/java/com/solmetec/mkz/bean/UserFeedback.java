/*
 * Holds one feedback record read from JSON: who sent it and from which platform and app version,
 * the message with an optional image and contact details, and the admin's reply and status.
 * Everything is kept as a string and returned raw, except the two timestamps. getCreateTime and
 * getUpdateTime parse those to long with 0 as SafeParser's fallback.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class UserFeedback {

    private String id;
    private String uid;
    /**
     * 平台类型
     */
    private String platform_type;
    private String platform_version;
    private String app_version;
    private String type;
    private String title;
    private String content;
    /**
     * 图片 url
     */
    private String image;
    private String email;
    private String mobile;
    private String qq;
    /**
     * 管理员id
     */
    private String admin_id;
    /**
     * 回复内容
     */
    private String reply_content;
    private String remark;
    /**
     * Returned as the raw string; no status codes are defined here.
     */
    private String status;
    private String create_time;
    private String update_time;


    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }

    public String getPlatformType() {
        return platform_type;
    }

    public String getPlatformVersion() {
        return platform_version;
    }

    public String getAppVersion() {
        return app_version;
    }

    public String getAdminId() {
        return admin_id;
    }

    public String getReplyContent() {
        return reply_content;
    }

    public String getStatus() {
        return status;
    }

    public long getCreateTime() {
        // The value is returned as parsed, with no scaling, so it stays in whatever unit the
        // server sent.
        return SafeParser.parseLong(create_time, 0L);
    }
    public long getUpdateTime(){
        return SafeParser.parseLong(update_time, 0L);
    }

}
