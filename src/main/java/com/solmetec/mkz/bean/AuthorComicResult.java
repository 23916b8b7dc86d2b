package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class AuthorComicResult {
    private int count;
    private List<AuthorComic> list;

    public int getCount() {
        return count;
    }

    public List<AuthorComic> getList() {
        return list;
    }
}
