/*
 * Wraps a ready list of feedback entries as a PagedData page.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UserFeedbackNoCountResult implements PagedData<UserFeedback> {
    private List<UserFeedback> list;
    private int count;

    public UserFeedbackNoCountResult(List<UserFeedback> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE instead of reading the count field, which the constructor
        // never sets.
        return Integer.MAX_VALUE;
    }

    @Override
    public List<UserFeedback> getDataList(int loadPage) {
        return list;
    }
}
