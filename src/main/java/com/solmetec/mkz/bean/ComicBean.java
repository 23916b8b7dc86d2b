/*
 * Holds one comic as the server sends it, with most fields kept as raw strings and converted in
 * the getters. Gson fills the fields, and the SerializedName alternates let the same class read
 * payloads that use either key, such as title or comic_title. Numeric getters parse through
 * SafeParser with a default, and flag getters compare against fixed strings. The reading-progress
 * setters update chapter, page and time locally. Equality and hashing use comic_id alone, so a
 * bean needs a non-null id before it is compared or put in a hash collection.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.SafeParser;

import java.io.Serializable;

/**
 * 完整的漫画数据
 */

@Keep
public class ComicBean implements Serializable {
    public static final String TYPE_AUDIENCE_BOY = "1";
    public static final String TYPE_AUDIENCE_GIRL = "2";


    private String comic_id;// 漫画Id
    /**
     * Gson reads either "title" or "comic_title" into this field, and writes "title".
     */
    @SerializedName(value = "title", alternate = "comic_title")
    private String comicName;//漫画名字
    private String recom_cover;//推荐图片
    @SerializedName(value = "cover", alternate = "comic_cover")
    private String cover;
    @SerializedName("cover_lateral")
    private String coverLateral;
    private String feature;
    private String author_title; //作者名字
    @SerializedName(value = "chapter_num", alternate = "chapter_number")
    private String chapter_num;
    @SerializedName(value = "chapter_title", alternate = "read_chapter_title")
    private String chapter_title;
    /**
     * Package-private, like collectionNum and changeTime, so ComicDetail in the same package can
     * overwrite it from live statistics.
     */
    @SerializedName(value = "read_count", alternate = "chapter_read_count")
    String readCount;
    @SerializedName("amount")
    private String ticketNum;
    @SerializedName("collection_count")
    String collectionNum;
    private String theme_id;//标签
    private String type;
    private String status;
    private String is_update;
    private String is_vip;
    private String description;
    private String frequency;
    private String finish;
    private String price;
    @SerializedName(value = "read_chapter_num", alternate = "read_chapter_number")
    private String lastReadChapterNum;//最后阅读到的章节
    @SerializedName(value = "chapter_id", alternate = "read_chapter_id")
    private String lastReadChapterId;//最后阅读到的章节id
    @SerializedName("page_id")
    private String lastPageId;//最后阅读到的page_id
    /**
     * Held as a number, unlike most fields, and changed locally through setReadTime.
     */
    @SerializedName("read_time")
    private long read_time;
    @SerializedName("latest_chapter_title")
    private String latestChapterTitle;

    private int copyright;

    @SerializedName("change_time")
    String changeTime;

    /**
     * Numeric finish states; isFinish compares the raw finish string with "2", the value of
     * TYPE_FINISH_END, rather than using these constants.
     */
    public static final int TYPE_FINISH_DEFAULT = 0;
    public static final int TYPE_FINISH_SERIALIZE = 1;
    public static final int TYPE_FINISH_END = 2;


    public static final String DEFAULT_PAGE_ID = "0";

    @Override
    public int hashCode() {
        return comic_id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans are equal when their comic ids match, whatever their other fields hold, and
        // each such comparison is logged at debug level. Any other object falls to identity, which
        // is false here.
        if(obj instanceof ComicBean) {
            LogUtils.debug("更新的漫画：" + comic_id + "==" + ((ComicBean) obj).comic_id);
            return this.comic_id.equals(((ComicBean) obj).comic_id);
        }
        return super.equals(obj);
    }

    public String getComicId() {
        return comic_id;
    }

    public void setComicId(String comic_id) {
        this.comic_id = comic_id;
    }

    public String getComicName() {
        return comicName;
    }

    public String getRecommendCover() {
        return recom_cover;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverLateral() {
        return coverLateral;
    }

    public String getFeature() {
        return feature;
    }

    public String getAuthorName() {
        return author_title;
    }

    public String getChapterNum() {
        return chapter_num;
    }

    public String getLastChapterTitle() {
        return latestChapterTitle;
    }

    public void setLastChapterTitle(String title) {
        this.latestChapterTitle = title;
    }

    public String getPrice() {
        // A null or empty price comes back as "-1", so callers always get a string.
        return TextUtils.isEmpty(price) ? "-1" : price;
    }

    public void setChapterNum(String num) {
        chapter_num = num;
    }

    public String getChapterTitle() {
        return chapter_title;
    }

    public void setChapterTitle(String title) {
        chapter_title = title;
    }

    public long getReadCount() {
        // 0 is the default handed to SafeParser for a missing count; ticket and collection counts
        // follow the same pattern.
        return SafeParser.parseLong(readCount, 0);
    }

    public int getTicketNum() {
        return SafeParser.parseInt(ticketNum, 0);
    }

    public int getCollectionNum() {
        return SafeParser.parseInt(collectionNum, 0);
    }

    public String getLabel() {
        return theme_id;
    }

    public int getType() {
        return SafeParser.parseInt(type, 0);
    }

    public int getStatus() {
        // Unlike the other numeric getters, status uses 1 as its default.
        return SafeParser.parseInt(status, 1);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isFinish() {
        // Only the exact string "2" counts as finished; null or "1" give false.
        return "2".equals(finish);
    }

    public boolean canShowPage() {
        // True only for type "2" or "3"; TextUtils.equals lets a null type give false.
        if (TextUtils.equals(type, "2")) {
            return true;
        }

        if (TextUtils.equals(type, "3")) {
            return true;
        }

        return false;
    }

    public void setLastReadChapter(String chapter) {
        lastReadChapterNum = chapter;
    }

    public String getLastReadChapter() {
        return lastReadChapterNum;
    }

    public void setLastReadChapterId(String chapterId){
        lastReadChapterId=chapterId;
    }

    public String getLastReadChapterId(){
        return lastReadChapterId;
    }

    public void setLastPageId(String pageId) {
        this.lastPageId = pageId;
    }

    public String getLastPageId() {
        // Yields the shared "0" constant when the stored id equals it, otherwise the stored value,
        // so a null id stays null.
        return DEFAULT_PAGE_ID.equals(lastPageId) ? DEFAULT_PAGE_ID : lastPageId;
    }

    public long getReadTime() {
        return read_time;
    }

    public void setReadTime(long readTime) {
        this.read_time = readTime;
    }

    public long getChangeTime() {
        return SafeParser.parseLong(changeTime, 0);
    }

    public boolean hasUpdate() {
        // Only "1" means updated; resetHasUpdate writes "0", so this returns false afterwards.
        return TextUtils.equals(is_update, "1");
    }

    public void resetHasUpdate() {
        is_update = "0";
    }

    public boolean isVip() {
        // Null or empty is false; otherwise only "1" is true.
        return TextUtils.isEmpty(is_vip) ? false : "1".equals(is_vip);
    }

    public int getCopyright() {
        return copyright;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }
}
