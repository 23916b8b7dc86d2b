package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节的一页. The server gives page_id and image; the rest is set by the reader.
 */
@Keep
public class ChapterPage implements Serializable {
    @SerializedName("page_id")
    private String pageId;
    private String image;
    private String imageQuality;
    private String chapterId;
    /** 章节在列表中的位置 */
    private int chapterIndex;
    /** 本页在章节中的序号 */
    private int pageIndex;
    private int totalPageCount;
    /** 占位页: 章节标题、价格、是否VIP章节 */
    private String title;
    private int price;
    private boolean vip;
    private boolean loadFailure;
    private long failTime;
    /** 本页的弹幕; not saved with the page */
    public transient List<TalkInfo> talkInfoList = new ArrayList<>();

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isLoadFailure() {
        return loadFailure;
    }

    /**
     * A failure also records when it happened (getFailTime), so the reader can retry later.
     */
    public void setLoadFailure(boolean loadFailure) {
        this.loadFailure = loadFailure;
        if (loadFailure) {
            failTime = System.currentTimeMillis();
        }
    }

    public long getFailTime() {
        return failTime;
    }

    // A restored page starts with no danmaku, like a new one.
    private Object readResolve() {
        talkInfoList = new ArrayList<>();
        return this;
    }
}
