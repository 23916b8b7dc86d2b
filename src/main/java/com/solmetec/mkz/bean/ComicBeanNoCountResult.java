/*
 * Wraps a comic list for paged display without a known total: getCount reports Integer.MAX_VALUE
 * rather than the count field. The list comes from a constructor, the setter or Gson, and style
 * travels alongside it.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.ListUtils;

import java.util.List;

@Keep
public class ComicBeanNoCountResult implements PagedData<ComicBean> {

    private List<ComicBean> list;
    private int count;
    private int style;

    public ComicBeanNoCountResult (List<ComicBean> list) {
        this.list = list;
    }

    public ComicBeanNoCountResult() {

    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public List<ComicBean> getDataList(int pageNo) {
        return list;
    }

    public List<ComicBean> getDataList() {
        return list;
    }

    public void setDataList(List<ComicBean> list) {
        this.list = list;
    }

    /**
     * Returns null for a null or empty list, the whole list when endIndex exceeds its size, and
     * otherwise a view of the first endIndex items; for 10 items, endIndex 4 gives items 0 to 3
     * and endIndex 12 gives all 10.
     */
    public List<ComicBean> getDataListSubList(int endIndex) {
        if (ListUtils.isNullOrEmpty(list)) {
            return null;
        }

        if (endIndex > list.size()) {
            return list;
        }
        return list.subList(0, endIndex);
    }

    public int getStyle() {
        return style;
    }

}
