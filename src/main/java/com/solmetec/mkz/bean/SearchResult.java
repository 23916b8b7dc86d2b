/*
 * Paged search reply holding the matching comics in list, a fallback set in latest, and the total
 * count.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.ListUtils;

import java.util.List;

@Keep
public class SearchResult implements PagedData<ComicBean> {
    private int count;
    private List<ComicBean> latest;
    private List<ComicBean> list;

    public List<ComicBean> getRecommendList() {
        return latest;
    }

    public void setList(List<ComicBean> latest) {
        this.latest = latest;
    }

    public List<ComicBean> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<ComicBean> getDataList(int loadPage) {
        // Falls back to latest only on page 1 with a null or empty list. Page 1 with no matches
        // returns latest, while page 2 returns list as it is.
        return (loadPage == 1 && ListUtils.isNullOrEmpty(list)) ? latest : list;
    }

}
