/*
 * Paged result for bought comics, kept by @Keep from code shrinking. The count is the stored
 * total, and every page returns the same list.
 */
package com.solmetec.mkz;

import android.support.annotation.Keep;

import com.solmetec.mkz.bean.BuyComic;
import com.solmetec.mkz.bean.PagedData;

import java.util.List;

@Keep
public class BuyComicListResult implements PagedData<BuyComic> {
    private int count;
    private List<BuyComic> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<BuyComic> getDataList(int page) {
        return list;
    }
}
