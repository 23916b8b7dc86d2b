/*
 * Local reading-history record built from ids and a timestamp. No SerializedName is set, so Gson
 * uses the field names as keys, such as comic_title and latest_chapter_id. The constructors set
 * only comic id, chapter id, page id, read time and status; the other fields stay null.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 本地阅读历史漫画数据
 */
@Keep
public class HistoryComicBean {
    private String comic_id;                //漫画id
    private String comic_title;             //漫画名字
    private String comic_cover;             //漫画封面
    private String feature;
    private String author_title;            //漫画作者
    private String latest_chapter_id;       //漫画最新一章id
    private String latest_chapter_title;    //漫画最新一章名字
    private String chapter_id;              //上次阅读的章节id
    private String page_id;                 //上次看到的画面ID
    private String chapter_title;           //上次阅读到的是第几章的名称
    private String read_time;               //阅读时间
    private String status;
    private String is_update;               //是否有更新，0===无更新，1===有更新


    public HistoryComicBean(String comicId, String chapterId, String pageId, long readTime) {
        // Delegates with status 1.
        this(comicId, chapterId, pageId, readTime, 1);
    }

    public HistoryComicBean(String comicId, String chapterId, String pageId, long readTime, int status_) {
        this.comic_id = comicId;
        this.chapter_id = chapterId;
        // String.valueOf on a null pageId stores the text "null" rather than null; a readTime of
        // 1500 becomes "1500".
        this.page_id = String.valueOf(pageId);
        this.read_time = String.valueOf(readTime);
        this.status = String.valueOf(status_);
    }
}
