/*
 * Page of comics with a total count, both read by Gson; getDataList returns the same list for
 * every page number.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ComicBeanListResult implements PagedData<ComicBean> {

    private List<ComicBean> list;
    private int count;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<ComicBean> getDataList(int pageNo) {
        return list;
    }

    public void setDataList(List<ComicBean> list) {
        this.list = list;
    }
}
