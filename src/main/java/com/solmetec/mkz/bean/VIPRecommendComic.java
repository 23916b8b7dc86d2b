/*
 * Holds sort and style strings and an advert list named records, exposed by getters only; nothing
 * in this class assigns them.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VIPRecommendComic {
    private String sort;
    private String style;
    private List<Advert> records;

    public String getSort() {
        return sort;
    }

    public String getStyle() {
        return style;
    }

    public List<Advert> getRecords() {
        return records;
    }
}
