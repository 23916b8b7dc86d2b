/*
 * Records one page of a cached chapter, keyed by user, comic, chapter and page id, with its image
 * URL string, quality and a per-page status running from STATUS_WAITING to STATUS_COMPLETE. create
 * fills it from a ChapterPage, ChapterCachePageDao stores and reloads it, and toChapterPage
 * converts it back through JSON.
 */
package com.solmetec.mkz.business.cache.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solmetec.mkz.bean.ChapterPage;

/**
 * 章节的缓存页
 */
@Keep
public class ChapterCachePage {

    /** 就绪，等待开始缓存 */
    public static final int STATUS_WAITING = 0;
    /** 正在缓存 */
    public static final int STATUS_CACHING = 10;
    /** 缓存失败 */
    public static final int STATUS_FAILURE = 20;
    /** 缓存完成 */
    public static final int STATUS_COMPLETE = 30;

    /**
     * A null or empty uid becomes "visitor", as in ChapterCacheInfo.create. imageQuality stays
     * null and status stays 0, which is STATUS_WAITING.
     */
    public static ChapterCachePage create(String uid, String comicId, String chapterId, ChapterPage chapterPage){
        ChapterCachePage chapterCachePage = new ChapterCachePage();
        chapterCachePage.uid = TextUtils.isEmpty(uid) ? "visitor" : uid;
        chapterCachePage.comicId = comicId;
        chapterCachePage.chapterId = chapterId;
        chapterCachePage.pageId = chapterPage.getPageId();
        chapterCachePage.image = chapterPage.getImage();
        return chapterCachePage;
    }

    /**
     * Row key, set by the DAO after insert; it is not used by equals or hashCode.
     */
    private Long id;
    /** 用户id */
    private String uid;
    /** 漫画id */
    private String comicId;
    /** 章节id */
    private String chapterId;
    /** 页id */
    @SerializedName("page_id")
    private String pageId;
    /** 页面图片 */
    private String image;
    /** 图片画质 */
    private String imageQuality;
    /** 章节缓存页缓存状态 */
    private int status;

    /**
     * Used by ChapterCachePageDao.readEntity; the parameter order follows the table's column
     * order.
     */
    public ChapterCachePage(Long id, String uid, String comicId, String chapterId, String pageId, String image, String imageQuality, int status) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.pageId = pageId;
        this.image = image;
        this.imageQuality = imageQuality;
        this.status = status;
    }

    public ChapterCachePage() {
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getComicId() {
        return this.comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageQuality() {
        return this.imageQuality;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Produces a separate ChapterPage from the string that converter.toJson(this) returns, rather than
     * by copying fields one at a time.
     */
    public ChapterPage toChapterPage() {
        Gson converter = new Gson();
        // Gson writes each non-null field under its field name, and pageId under "page_id". When
        // reading, it skips properties that ChapterPage does not declare, so only names the two
        // classes share carry over.
        String json = converter.toJson(this);
        return converter.fromJson(json, ChapterPage.class);
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ChapterCachePage that = (ChapterCachePage) o;
            // Compares uid, comicId, chapterId and pageId, with null equal only to null. id,
            // image, imageQuality and status are ignored, so two records of the same page at
            // different qualities compare equal.
            if ((this.uid != null ? this.uid.equals(that.uid) : that.uid == null)
                    && (this.comicId != null ? this.comicId.equals(that.comicId) : that.comicId == null)
                    && (this.chapterId != null ? this.chapterId.equals(that.chapterId) : that.chapterId == null)) {
                if (this.pageId != null) {
                    result = this.pageId.equals(that.pageId);
                } else {
                    result = that.pageId == null;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, matching how equals treats nulls, so equal pages get equal
        // hashes.
        int result = this.uid != null ? this.uid.hashCode() : 0;
        result = 31 * result + (this.comicId != null ? this.comicId.hashCode() : 0);
        result = 31 * result + (this.chapterId != null ? this.chapterId.hashCode() : 0);
        result = 31 * result + (this.pageId != null ? this.pageId.hashCode() : 0);
        return result;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
