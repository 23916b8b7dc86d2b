/*
 * Wraps an already loaded list of comic fans as PagedData. Every page returns the same list, and
 * the count is Integer.MAX_VALUE, so no total stops paging.
 */
package com.solmetec.mkz;

import com.solmetec.mkz.bean.ComicFans;
import com.solmetec.mkz.bean.PagedData;

import java.util.List;

public class ComicFansListResult2 implements PagedData<ComicFans> {

    private List<ComicFans> items;

    public ComicFansListResult2(List<ComicFans> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public List<ComicFans> getDataList(int page) {
        return items;
    }
}
