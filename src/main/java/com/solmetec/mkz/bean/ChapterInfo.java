package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 章节信息 (the server's chapter; ChapterCacheInfo is its stored copy).
 */
@Keep
public class ChapterInfo implements Serializable {
    @SerializedName("chapter_id")
    private String chapterId;
    /** 章节序号 */
    private int number;
    /** 章节排序 */
    private int sort;
    /** 用于显示的章节编号 */
    @SerializedName("title_alias")
    private String titleAlias;
    private String title;
    private String cover;
    /** "1": 收费章节 */
    @SerializedName("is_vip")
    private String isVip;
    private int price;
    @SerializedName("read_count")
    private int readCount;
    @SerializedName("start_time")
    private long startTime;
    /** "1": 已购买 */
    @SerializedName("buy_status")
    private String buyStatus;
    /** "1": 特殊章节 */
    @SerializedName("is_theater")
    private String isTheater;
    @SerializedName("change_time")
    private long changeTime;
    /** 章节页总数 */
    private int pageSize;
    /** 已下载到本地 */
    private boolean download;
    /** 各个画质的大小 */
    private long width_800;
    private long width_1000;
    private long width_1200;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getShowNumber() {
        return titleAlias;
    }

    public void setTitleAlias(String titleAlias) {
        this.titleAlias = titleAlias;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isVip() {
        return "1".equals(isVip);
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean hasBought() {
        return "1".equals(buyStatus);
    }

    public void setHasBought(boolean bought) {
        this.buyStatus = bought ? "1" : "0";
    }

    public void setBuyStatus(String buyStatus) {
        this.buyStatus = buyStatus;
    }

    public boolean isSpecialChapter() {
        return "1".equals(isTheater);
    }

    public void setIsTheater(String isTheater) {
        this.isTheater = isTheater;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    /**
     * Stores the size the server gives for one image quality; unknown qualities count as the 800
     * width, as in ChapterCacheInfo. A
     * missing or non-numeric size counts as 0.
     */
    public void setChapterSizeInfo(String imageQuality, String size) {
        long diskSize = 0;
        try {
            diskSize = Long.parseLong(size);
        } catch (NumberFormatException e) {
        }
        switch (imageQuality) {
            case "!page-1200-x":
                width_1200 = diskSize;
                break;
            case "!page-1000-x":
                width_1000 = diskSize;
                break;
            default:
                width_800 = diskSize;
                break;
        }
    }

    public long getDiskConsume(String imageQuality) {
        if ("!page-1200-x".equals(imageQuality)) {
            return width_1200;
        } else if ("!page-1000-x".equals(imageQuality)) {
            return width_1000;
        }
        return width_800;
    }

    /**
     * The sizes of the 800, 1000 and 1200 widths, in that order.
     */
    public long[] getWidthArray() {
        return new long[]{width_800, width_1000, width_1200};
    }
}
