/*
 * Generic page wrapper parsed from JSON with count and list fields. getDataList returns the parsed
 * list whatever page number is passed.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public final class PageDataList<T> implements PagedData<T>{
    private int count;
    private List<T> list;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public List<T> getDataList(int loadPage) {
        return list;
    }
}
