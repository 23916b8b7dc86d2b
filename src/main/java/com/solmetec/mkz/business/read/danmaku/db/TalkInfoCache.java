/*
 * Holds one locally saved danmaku comment as a greenDAO entity row, written by TalkInfoCacheHelper
 * and read back by comic and page.
 */
package com.solmetec.mkz.business.read.danmaku.db;

/**
 * Entity mapped to table TALK_INFO_CACHE.
 */
public class TalkInfoCache {

    /**
     * Null until the row is inserted; the DAO then fills in the new row id.
     */
    private Long id;
    private String uid;
    private String comicId;
    private String pageId;
    private String content;
    /**
     * Stored as text; TalkInfoCacheHelper writes "1" or "0".
     */
    private String isVip;
    private String avatar;
    /**
     * Milliseconds since the epoch at save time; used for newest-first ordering and for the
     * 24-hour expiry.
     */
    private long createTime;

    public TalkInfoCache(Long id, String uid, String comicId, String pageId, String content, String isVip, String avatar, long createTime) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.pageId = pageId;
        this.content = content;
        this.isVip = isVip;
        this.avatar = avatar;
        this.createTime = createTime;
    }

    /**
     * TalkInfoCacheHelper uses this constructor and then sets the fields one by one.
     */
    public TalkInfoCache() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getComicId() {
        return comicId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored string, not a boolean.
     */
    public String isVip() {
        return isVip;
    }

    public void setVip(String vip) {
        isVip = vip;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
