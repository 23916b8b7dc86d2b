/*
 * Holds one chapter's offline-cache record for a user and comic. create copies chapter data from a
 * ChapterInfo, the cache workflow then tracks page counts and status through setters, and
 * toChapterInfo turns the record back into a ChapterInfo marked as downloaded. A record's identity
 * is the triple uid, comicId and chapterId, which both equals and hashCode use. Three per-quality
 * size fields back diskConsume: setChapterSizeInfo stores a size under a quality key, and
 * setImageQuality copies the stored size for its key into diskConsume. Sizes must therefore be set
 * before the quality if the estimate is to follow them.
 */
package com.solmetec.mkz.business.cache.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solmetec.mkz.bean.ChapterInfo;

import java.io.Serializable;

/**
 * 章节缓存信息描述类
 */
@Keep
public class ChapterCacheInfo implements Serializable{
    // 本地状态
    public static final int LOCAL_STATUS_NONE = 0;
    /**
     * Local flags and cache statuses use separate numeric ranges, 0–1 and 10–50, so a value from
     * one set never equals a value from the other.
     */
    public static final int LOCAL_STATUS_CHECKED = 1;
    // 缓存状态
    public static final int CACHE_STATUS_WAITING = 10;
    public static final int CACHE_STATUS_CACHING = 20;
    public static final int CACHE_STATUS_PAUSE = 30;
    public static final int CACHE_STATUS_FAILURE = 40;
    public static final int CACHE_STATUS_COMPLETE = 50;
    /**
     * Java serialization compares this value when it reads a stored instance, so changing it makes
     * previously serialized instances fail to load.
     */
    static final long serialVersionUID = 536871008L;
    /**
     * Row key, null until one is assigned; it plays no part in equals or hashCode.
     */
    private Long id;
    /** 用户id */
    private String uid;
    /** 漫画id */
    private String comicId;
    /**
     * Third part of the identity key; it must be non-null because equals and hashCode dereference
     * it.
     */
    @SerializedName("chapter_id")
    private String chapterId;
    /** 章节序号 */
    private int number;
    /** 章节排序 */
    private int sort;
    /** 用于显示的章节编号 */
    @SerializedName("title_alias")
    private String titleAlias;
    /** 章节标题 */
    private String title;
    /** 封面 */
    private String cover;
    /** 是否是收费章节 */
    @SerializedName("is_vip")
    private String isVip;
    /** 章节价格 */
    private int price;
    /** 章节浏览次数 */
    @SerializedName("read_count")
    private int readCount;
    /** 开始时间 */
    @SerializedName("start_time")
    private long startTime;
    /** 章节支付情况 */
    @SerializedName("buy_status")
    private String buyStatus;
    /** 是否是特殊章节 */
    @SerializedName("is_theater")
    private String isTheater;
    /** 章节页总数 */
    private int pageSize;
    /** 已缓存页数 */
    private int cachedPage;
    /** 缓存状态 {@link #CACHE_STATUS_WAITING}, {@link #CACHE_STATUS_CACHING},
     * {@link #CACHE_STATUS_PAUSE}, {@link #CACHE_STATUS_FAILURE}, {@link #CACHE_STATUS_COMPLETE} */
    private int status;
    /** 章节在服务器端的修改时间 */
    private long changeTime;

    /**
     * setImageQuality only stores one of its three known keys, but the full constructor and the
     * DAO can pass in any string.
     */
    private String imageQuality;

    /**
     * Estimated size for the chosen quality; it is either set directly or copied from a width_
     * field by setImageQuality.
     */
    private long diskConsume;
    /**
     * 各个画质的大小
     */
    private long width_800;
    private long width_1000;
    private long width_1200;

    /**
     * Builds a new record. A null or empty uid becomes "visitor", so every signed-out record
     * shares that uid. status and cachedPage stay 0.
     */
    public static ChapterCacheInfo create(String uid, String comicId, ChapterInfo chapterInfo, String imageQuality){
        ChapterCacheInfo cacheInfo = new ChapterCacheInfo();
        cacheInfo.uid = TextUtils.isEmpty(uid) ? "visitor" : uid;
        cacheInfo.comicId = comicId;
        cacheInfo.chapterId = chapterInfo.getChapterId();
        // fill copies the fields that update also refreshes; pageSize and the size data are set
        // only here.
        cacheInfo.fill(chapterInfo);
        cacheInfo.pageSize = chapterInfo.getPageSize();
        // The width_ fields are still 0 at this point, so for a known key setImageQuality sets
        // diskConsume to 0. The next line then overwrites it with the value from chapterInfo.
        cacheInfo.setImageQuality(imageQuality);
        cacheInfo.setDiskConsume(chapterInfo.getDiskConsume(imageQuality));
        // The array needs at least three entries, or an index exception is thrown: index 0 goes to
        // width_800, 1 to width_1000 and 2 to width_1200.
        long [] sizeArray = chapterInfo.getWidthArray();
        cacheInfo.width_800 = sizeArray[0];
        cacheInfo.width_1000 = sizeArray[1];
        cacheInfo.width_1200 = sizeArray[2];
        return cacheInfo;
    }

    /**
     * Refreshes display and purchase data from a newer ChapterInfo. It leaves identity, pageSize,
     * cachedPage, status, quality and size data unchanged.
     */
    public void update(ChapterInfo chapterInfo){
        fill(chapterInfo);
    }

    /**
     * Booleans from ChapterInfo are stored as "1" or "0", the same strings that isVip, hasBought
     * and isSpecialChapter test for.
     */
    private void fill(ChapterInfo chapterInfo){
        this.number = chapterInfo.getNumber();
        this.sort = chapterInfo.getSort();
        this.titleAlias = chapterInfo.getShowNumber();
        this.title = chapterInfo.getTitle();
        this.cover = chapterInfo.getCover();
        this.isVip = chapterInfo.isVip() ? "1" : "0";
        this.price = chapterInfo.getPrice();
        this.readCount = chapterInfo.getReadCount();
        this.startTime = chapterInfo.getStartTime();
        this.buyStatus = chapterInfo.hasBought() ? "1" : "0";
        this.isTheater = chapterInfo.isSpecialChapter() ? "1" : "0";
        this.changeTime = chapterInfo.getChangeTime();
    }

    /**
     * Rebuilds a record from stored columns. The three width_ fields are not parameters and stay
     * 0, so calling setImageQuality on such an instance sets diskConsume to 0 unless
     * setChapterSizeInfo ran first.
     */
    public ChapterCacheInfo(Long id, String uid, String comicId, String chapterId, int number, int sort,
            String titleAlias, String title, String cover, String isVip, int price, int readCount, long startTime,
            String buyStatus, String isTheater, int pageSize, int cachedPage, int status, long changeTime,
            String imageQuality, long diskConsume) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.number = number;
        this.sort = sort;
        this.titleAlias = titleAlias;
        this.title = title;
        this.cover = cover;
        this.isVip = isVip;
        this.price = price;
        this.readCount = readCount;
        this.startTime = startTime;
        this.buyStatus = buyStatus;
        this.isTheater = isTheater;
        this.pageSize = pageSize;
        this.cachedPage = cachedPage;
        this.status = status;
        this.changeTime = changeTime;
        this.imageQuality = imageQuality;
        this.diskConsume = diskConsume;
    }

    public ChapterCacheInfo() {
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

    public int getNumber() {
        return this.number;
    }

    public int getSort() {
        return this.sort;
    }

    public String getShowNumber() {
        return this.titleAlias;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCover() {
        return this.cover;
    }

    /**
     * Any value other than "1", including null, reads as false.
     */
    public boolean isVip() {
        return "1".equals(isVip);
    }

    public int getPrice() {
        return this.price;
    }

    public int getReadCount() {
        return this.readCount;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public boolean hasBought() {
        return "1".equals(buyStatus);
    }

    /**
     * Marks the chapter as bought locally by writing the same "1" that fill stores.
     */
    public void setHasBought() {
        this.buyStatus = "1";
    }

    public boolean isSpecialChapter() {
        return "1".equals(isTheater);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCachedPage() {
        return cachedPage;
    }

    public void setCachedPage(int cachedPage) {
        this.cachedPage = cachedPage;
    }

    public void setStatus(int newStatus) {
        this.status = newStatus;
    }

    public int getStatus() {
        return this.status;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitleAlias() {
        return this.titleAlias;
    }

    public void setTitleAlias(String titleAlias) {
        this.titleAlias = titleAlias;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIsVip() {
        return this.isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getBuyStatus() {
        return this.buyStatus;
    }

    public void setBuyStatus(String buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getIsTheater() {
        return this.isTheater;
    }

    public void setIsTheater(String isTheater) {
        this.isTheater = isTheater;
    }

    public long getChangeTime() {
        return this.changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else {
            if (o != null && this.getClass() == o.getClass()) {
                ChapterCacheInfo example = (ChapterCacheInfo) o;
                // Equal when uid, comicId and chapterId match, ignoring id, status, page counts
                // and sizes. A stored row and a freshly created record for the same chapter
                // therefore compare equal. All three fields must be non-null here.
                result = this.uid.equals(example.uid) && this.comicId.equals(example.comicId) && this.chapterId.equals(
                        example.chapterId);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, combined with the 31 multiplier, so equal
        // records get equal hashes.
        int result = this.uid.hashCode();
        result = result * 31 + this.comicId.hashCode();
        result = result * 31 + this.chapterId.hashCode();
        return result;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Carries over chapter data and pageSize, but not uid, comicId, changeTime, quality or sizes.
     * setDownload(true) marks the result as downloaded.
     */
    public ChapterInfo toChapterInfo() {
        ChapterInfo info = new ChapterInfo();
        info.setChapterId(this.chapterId);
        info.setNumber(this.number);
        info.setSort(this.sort);
        info.setTitleAlias(this.titleAlias);
        info.setTitle(this.title);
        info.setCover(this.cover);
        info.setIsVip(this.isVip);
        info.setPrice(this.price);
        info.setReadCount(this.readCount);
        info.setStartTime(this.startTime);
        info.setBuyStatus(this.buyStatus);
        info.setIsTheater(this.isTheater);
        info.setDownload(true);
        info.setPageSize(this.pageSize);
        return info;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    /**
     * A null or empty input changes nothing, and so does an unknown key, since no case matches.
     * For a known key, diskConsume becomes the size stored for that key; for example,
     * "!page-1000-x" copies width_1000.
     */
    public void setImageQuality(String imageQuality) {
        if (TextUtils.isEmpty(imageQuality))
            return;
        switch (imageQuality) {
            case "!page-1200-x":
                diskConsume = width_1200;
                this.imageQuality = imageQuality;
                break;
            case "!page-1000-x":
                diskConsume = width_1000;
                this.imageQuality = imageQuality;
                break;
            case "!page-800-x":
                diskConsume = width_800;
                this.imageQuality = imageQuality;
                break;
        }
    }

    /**
     * Stores a size without touching diskConsume, so call setImageQuality afterwards to refresh
     * the estimate. Any unlisted key is stored under width_800. Both arguments must be non-null,
     * because a switch on a null String and unboxing a null Long both throw.
     */
    public void setChapterSizeInfo(String imageQuality, Long diskSize){
        switch (imageQuality){
            case "!page-1200-x":
                width_1200 = diskSize;
                break;
            case "!page-1000-x":
                width_1000 = diskSize;
                break;
            case "!page-800-x":
                width_800 = diskSize;
                break;
            default:
                width_800 = diskSize;
                break;
        }
    }

    public long getDiskConsume() {

        return diskConsume;
    }

    public void setDiskConsume(long diskConsume) {
        this.diskConsume = diskConsume;
    }
}
