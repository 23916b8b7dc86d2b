package com.solmetec.mkz.business.detail.comment.db;

/**
 * Entity mapped to table COMMENT_CACHE_BEAN: one comment the user posted, kept as JSON.
 */
public class CommentCacheBean {

    private Long id;
    private String uid;
    private String comicId;
    /**
     * Milliseconds since the epoch at save time. CommentCacheManager drops entries a day old.
     */
    private long createTime;
    private String content;

    /**
     * Parameter order matches the column order that CommentCacheBeanDao reads from the cursor.
     */
    public CommentCacheBean(Long id, String uid, String comicId, long createTime, String content) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.createTime = createTime;
        this.content = content;
    }

    public CommentCacheBean() {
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

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
