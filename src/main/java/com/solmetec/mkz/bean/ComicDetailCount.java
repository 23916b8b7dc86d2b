/*
 * Live statistics for a comic, held as raw strings and handed unparsed to
 * ComicDetail.CombinComicDetailCount; only changeTime is parsed here, with 0 as the SafeParser
 * default.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solmetec.library.util.SafeParser;

/**
 * 漫画实时统计数据
 */
@Keep
public class ComicDetailCount {
    private String score;       //漫画评分
    private String vote;        //投票数
    private String play;        //播放数
    /**
     * Accepts "read_count" or "chapter_read_count", the same keys ComicBean reads, so one payload
     * name fits both classes.
     */
    @SerializedName(value = "read_count", alternate = "chapter_read_count")
    private String readCount;   //阅读量
    private String score_count; //评分数
    private String comment_count; //评论数
    @SerializedName("collection_count")
    private String collectionNum;     //漫画收藏量
    @SerializedName("change_time")
    private String changeTime;  //漫画信息的最后修改时间

    public String getScore() {
        return score;
    }

    public String getVote() {
        return vote;
    }

    public String getPlay() {
        return play;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getScoreCount() {
        return score_count;
    }

    public String getCommentNum() {
        return comment_count;
    }

    public String getCollectionNum() {
        return collectionNum;
    }

    public long getChangeTime() {
        return SafeParser.parseLong(changeTime, 0);
    }
}
