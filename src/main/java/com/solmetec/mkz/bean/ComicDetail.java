/*
 * Extends ComicBean with detail fields such as notice, content, score, plays and votes, all kept
 * as strings and parsed in the getters with 0 as the SafeParser default. CombinComicDetailCount
 * copies a ComicDetailCount into this bean. It writes both this class's fields and the
 * package-private count fields inherited from ComicBean, so the inherited getters then return the
 * new statistics too.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

import java.io.Serializable;

@Keep
public class ComicDetail extends ComicBean implements Serializable {
    private String commmentCount;
    private String notice;
    private String start_time;
    private String content;
    private String play;
    private String score;
    private String score_count;
    private String number;
    private String vote;    //投票次数
    private String author_id;

    public String getAuthorId() {
        return author_id;
    }

    public String getNotice() {
        return notice;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return SafeParser.parseInt(score, 0);
    }

    public int getNumber() {
        return SafeParser.parseInt(number, 0);
    }

    public long getStartTime() {
        return SafeParser.parseLong(start_time, 0);
    }

    public int getScoreCount() {
        return SafeParser.parseInt(score_count, 0);
    }

    public int getVoteCount() {
        return SafeParser.parseInt(vote, 0);
    }

    public int getPlayCount() {
        return SafeParser.parseInt(play, 0);
    }

    public int getCommmentCount() {
        return SafeParser.parseInt(commmentCount, 0);
    }

    /**
     * Overwrites every statistic unconditionally, so a null in the count object clears the value
     * here and the getter then parses null with its default. changeTime goes from long back to
     * text, for example 1500 becomes "1500". A null argument throws NullPointerException.
     */
    public void CombinComicDetailCount(ComicDetailCount comicDetailCount) {
        score = comicDetailCount.getScore();
        vote = comicDetailCount.getVote();
        play = comicDetailCount.getPlay();
        readCount = comicDetailCount.getReadCount();
        score_count = comicDetailCount.getScoreCount();
        collectionNum = comicDetailCount.getCollectionNum();
        changeTime = String.valueOf(comicDetailCount.getChangeTime());
        commmentCount = comicDetailCount.getCommentNum();
    }
}
