package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 章节在某一画质下的大小 (bytes, as the server sends it).
 */
@Keep
public class ChapterSizeInfo {
    @SerializedName("chapter_id")
    private String chapterId;
    private String size;

    public String getChapterId() {
        return chapterId;
    }

    public String getSize() {
        return size;
    }
}
