package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 作者的作品
 */
@Keep
public class AuthorComic {
    private String comic_id;
    private String title;
    private String cover;

    public String getComicId() {
        return comic_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
