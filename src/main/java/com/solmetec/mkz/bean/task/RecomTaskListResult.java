/*
 * Holds a count and one list of recommended tasks for PagedData. getDataList ignores its argument
 * and returns the stored list, and only the list has a setter.
 */
package com.solmetec.mkz.bean.task;

import android.support.annotation.Keep;

import com.solmetec.mkz.bean.PagedData;

import java.util.List;

@Keep
public class RecomTaskListResult implements PagedData<RecomTask> {

    private int count;
    private List<RecomTask> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<RecomTask> getDataList(int i) {
        return list;
    }

    public void setDataList(List<RecomTask> list) {
        this.list = list;
    }
}
