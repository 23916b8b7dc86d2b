package com.solmetec.mkz.business.cache.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solmetec.mkz.bean.ComicBean;

import java.io.Serializable;

/**
 * 已缓存的漫画
 */
@Keep
public class ComicCacheBean implements Serializable {

    private Long id;
    /** 用户id */
    private String uid;
    /** 漫画id */
    @SerializedName("comic_id")
    private String comicId;
    @SerializedName("title")
    private String comicName;
    private String cover;
    /** 要缓存的章节数 */
    private int totalChapter;
    /** 已缓存完成的章节数 */
    private int cachedChapter;
    /** 缓存状态: 0 等待, 10 缓存中, 20/30 暂停, 40 已完成 */
    private int cacheStatus;
    /** 开始缓存的时间, 列表按它排序 */
    private long cacheTime;
    /** 最新章节 */
    @SerializedName("chapter_num")
    private String chapterNum;
    @SerializedName("read_chapter_id")
    private String lastReadChapterId;
    @SerializedName("read_chapter_num")
    private String lastReadChapterTitle;
    @SerializedName("read_time")
    private long readTime;
    /** 漫画状态, 0 为已下架 */
    private int status;

    /**
     * An empty uid is stored as "visitor", by the same rule as ChapterCacheInfo.create.
     */
    public static ComicCacheBean create(String uid, ComicBean comic) {
        ComicCacheBean cacheBean = new ComicCacheBean();
        cacheBean.uid = TextUtils.isEmpty(uid) ? "visitor" : uid;
        cacheBean.comicId = comic.getComicId();
        cacheBean.update(comic);
        return cacheBean;
    }

    public ComicCacheBean(Long id, String uid, String comicId, String comicName, String cover, int totalChapter,
            int cachedChapter, int cacheStatus, long cacheTime, String chapterNum, String lastReadChapterId,
            String lastReadChapterTitle, long readTime, int status) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.comicName = comicName;
        this.cover = cover;
        this.totalChapter = totalChapter;
        this.cachedChapter = cachedChapter;
        this.cacheStatus = cacheStatus;
        this.cacheTime = cacheTime;
        this.chapterNum = chapterNum;
        this.lastReadChapterId = lastReadChapterId;
        this.lastReadChapterTitle = lastReadChapterTitle;
        this.readTime = readTime;
        this.status = status;
    }

    public ComicCacheBean() {
    }

    /**
     * Refreshes the name, cover and status from the server's comic.
     */
    public void update(ComicBean comic) {
        this.comicName = comic.getComicName();
        this.cover = comic.getCover();
        this.status = comic.getStatus();
    }

    /**
     * Goes through the JSON names the fields share with ComicBean, like ChapterCachePage.toChapterPage.
     */
    public ComicBean toComicBean() {
        Gson converter = new Gson();
        return converter.fromJson(converter.toJson(this), ComicBean.class);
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

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(int totalChapter) {
        this.totalChapter = totalChapter;
    }

    public int getCachedChapter() {
        return cachedChapter;
    }

    public void setCachedChapter(int cachedChapter) {
        this.cachedChapter = cachedChapter;
    }

    public int getCacheStatus() {
        return cacheStatus;
    }

    public void setCacheStatus(int cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public void setLastReadChapterId(String lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public String getLastReadChapterTitle() {
        return lastReadChapterTitle;
    }

    public void setLastReadChapterTitle(String lastReadChapterTitle) {
        this.lastReadChapterTitle = lastReadChapterTitle;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * One comic is one entry: identity is the comic id, so a row reloaded from the store replaces
     * the list item it was shown as.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ComicCacheBean && TextUtils.equals(comicId, ((ComicCacheBean) o).comicId));
    }

    @Override
    public int hashCode() {
        return comicId != null ? comicId.hashCode() : 0;
    }
}
