/*
 * Copies a comic's id, author name and title out of a ComicBean when constructed. The fields are
 * private and have no setters, so a suggestion keeps those values afterwards.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

@Keep
public class SearchSuggest {
    private String comic_id;
    private String author_title;
    private String title;

    public SearchSuggest(ComicBean comicBean){
        this.comic_id = comicBean.getComicId();
        this.author_title = comicBean.getAuthorName();
        this.title = comicBean.getComicName();
    }

    public String getComicId() {
        return comic_id;
    }

    public String getAuthorName() {
        return author_title;
    }

    public String getComicName() {
        return title;
    }
}
