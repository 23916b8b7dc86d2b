/*
 * Groups one comic's detail, its chapter list and a list of related comics, all passed to the
 * constructor. The related comics can be replaced later, and new chapters are attached only
 * through their setter. Java serialization of an instance also needs the stored element types to
 * be serializable.
 */
package com.solmetec.mkz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 *     desc   : 漫画详情数据包括漫画详情、 漫画章节列表，相关漫画
 * </pre>
 */

public class ComicBundle implements Serializable {
    private ComicDetail comicDetail;
    private List<ChapterInfo> chapters;
    private List<ComicBean> comics;
    /**
     * The constructor leaves this null until setNewChapters is called.
     */
    private List<ChapterInfo> newChapters;

    public ComicBundle(ComicDetail comicDetail, List<ChapterInfo> chapters, List<ComicBean> comics) {
        this.comicDetail = comicDetail;
        this.chapters = chapters;
        this.comics = comics;
    }

    public void setComics(List<ComicBean> comics) {
        this.comics = comics;
    }

    public ComicDetail getComicDetail() {
        return comicDetail;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public List<ComicBean> getComics() {
        return comics;
    }

    public List<ChapterInfo> getNewChapters() {
        return newChapters;
    }

    public void setNewChapters(List<ChapterInfo> newChapters) {
        this.newChapters = newChapters;
    }

}
