/*
 * Paged list of activity events parsed from JSON. getCount returns the parsed total, and
 * getDataList returns the list whatever page is asked for.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UserActiveEventList implements PagedData<UserActiveEvent> {

    private int count;
    private List<UserActiveEvent> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<UserActiveEvent> getDataList(int loadPage) {
        return list;
    }


}
