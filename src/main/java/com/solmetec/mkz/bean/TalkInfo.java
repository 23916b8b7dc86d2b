/*
 * Holds one danmaku comment: the sender's uid, text, VIP flag and avatar url. It is built either
 * from explicit values or from a TalkInfoCache entry, and it also has a device-side bitmap and two
 * public fields, viewLenth and pageId, that callers set directly.
 */
package com.solmetec.mkz.bean;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCache;

@Keep
public class TalkInfo{
    private String uid;
    private String content;
    private String is_vip;
    // the avatar drawn on this device; never part of a reply, so Gson leaves it alone
    private transient Bitmap bitmap;
    private String avatar;

    public int viewLenth;
    public String pageId;

    public TalkInfo(String _uid, String _content, String _vip, String _icon) {
        this.uid = _uid;
        this.content = _content;
        this.is_vip = _vip;
        this.avatar = _icon;
    }

    public TalkInfo(TalkInfoCache cache) {
        // Copies the same four values out of the cache entry, storing cache.isVip() straight into
        // the string field is_vip.
        this.uid = cache.getUid();
        this.content = cache.getContent();
        this.is_vip = cache.isVip();
        this.avatar = cache.getAvatar();
    }



    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public boolean isVip() {
        // True only when is_vip holds exactly "1".
        return is_vip.contentEquals("1") ? true : false;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatarUrl) {
        this.avatar = avatarUrl;
    }

    public Bitmap getBitMap() {
        return bitmap;
    }
}
